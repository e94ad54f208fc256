package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.coupon.CouponData;

import java.util.ArrayList;

/**
 * 받을 수 있는 쿠폰 목록 응답 (response.data.coupon_cnfs, 없으면 null)
 */
public class ResponseCouponList {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private ArrayList<CouponData> coupon_cnfs;

        /**
         * Returns the list itself, not a copy, so changes made through it show in this response.
         */
        public ArrayList<CouponData> getCoupon_cnfs() {
            return coupon_cnfs;
        }
    }
}
