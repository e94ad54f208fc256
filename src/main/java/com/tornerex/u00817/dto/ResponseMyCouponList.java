package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.coupon.MyCouponData;

import java.util.ArrayList;

/**
 * 내 쿠폰 목록 응답 (response.data.coupons, 없으면 null)
 */
public class ResponseMyCouponList {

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
        private ArrayList<MyCouponData> coupons;

        public ArrayList<MyCouponData> getCoupons() {
            // Returns the same list instance on each call. Null means no coupons were sent, so
            // guard it before iterating.
            return coupons;
        }
    }
}
