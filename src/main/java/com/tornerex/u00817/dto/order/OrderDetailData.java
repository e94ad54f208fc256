package com.tornerex.u00817.dto.order;

import java.util.ArrayList;

/**
 * 주문 상세: 주문 정보, 사용한 쿠폰(없으면 null), 주문 상품들
 */
public class OrderDetailData {

    private OrderNewData order;
    private Coupon coupon;
    private ArrayList<Product> products;

    public OrderNewData getOrder() {
        return order;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public static class Coupon {
        /**
         * A string amount, so parse it before subtracting it from any total.
         */
        private String discount_amount;

        public String getDiscount_amount() {
            return discount_amount;
        }
    }

    /**
     * 주문 상품 한 줄
     */
    public static class Product {
        private String name;
        private String opt_name;
        /**
         * count and price are strings, so a line total needs both parsed; for example, "2" and
         * "1500" give 3000.
         */
        private String count;
        private String price;

        public String getName() {
            return name;
        }

        public String getOpt_name() {
            return opt_name;
        }

        public String getCount() {
            return count;
        }

        public String getPrice() {
            return price;
        }
    }
}
