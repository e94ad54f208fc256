package com.tornerex.u00817.dto.order;

/**
 * 주문 한 건의 머리 정보. 금액은 문자열로 온다.
 */
public class OrderNewData {

    private String idx;
    private String regdate;
    private String status_string;
    /**
     * phone and delivery_address may be null, and nothing here validates them.
     */
    private String phone;
    private String delivery_address;
    private String order_request;
    /**
     * The three amounts are separate strings. This class does not check that total_price equals
     * order_price plus delivery_pay.
     */
    private String order_price;
    private String delivery_pay;
    private String total_price;

    public String getIdx() {
        return idx;
    }

    public String getRegdate() {
        return regdate;
    }

    public String getStatus_string() {
        return status_string;
    }

    public String getPhone() {
        return phone;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public String getOrder_request() {
        return order_request;
    }

    public String getOrder_price() {
        return order_price;
    }

    public String getDelivery_pay() {
        return delivery_pay;
    }

    public String getTotal_price() {
        return total_price;
    }
}
