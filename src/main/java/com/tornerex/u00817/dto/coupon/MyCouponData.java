package com.tornerex.u00817.dto.coupon;

import java.io.Serializable;

/**
 * 내가 받은 쿠폰. 금액은 문자열로 온다.
 */
public class MyCouponData implements Serializable {

    private String idx;
    private String cp;
    private String image;
    private String image_info;
    private String name;
    private String min_order_amt;
    private String dc_amt;
    private String info;
    private String exhale_date;
    private String expire_date;
    /**
     * The fields from here on are absent in CouponData. The first ten match it name for name, but
     * the two classes share no supertype.
     */
    private String sn_no;
    private String type;
    private String store_idx;

    public String getIdx() {
        return idx;
    }

    public String getCp() {
        return cp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_info() {
        return image_info;
    }

    public void setImage_info(String image_info) {
        this.image_info = image_info;
    }

    public String getName() {
        return name;
    }

    /**
     * Parse these before arithmetic. Integer.parseInt throws NumberFormatException on a null or
     * non-numeric value.
     */
    public String getMin_order_amt() {
        return min_order_amt;
    }

    public String getDc_amt() {
        return dc_amt;
    }

    public String getInfo() {
        return info;
    }

    public String getExhale_date() {
        return exhale_date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getSn_no() {
        return sn_no;
    }

    public String getType() {
        return type;
    }

    public String getStore_idx() {
        return store_idx;
    }
}
