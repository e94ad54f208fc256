package com.tornerex.u00817.dto;

/**
 * 상품권 응답 (response.data.gift_receive.regdate)
 */
public class ResponseGift {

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
        private GiftReceive gift_receive;

        public GiftReceive getGift_receive() {
            return gift_receive;
        }
    }

    public static class GiftReceive {
        /**
         * Kept as the raw string from the response, so parse it before comparing dates. It is
         * unreachable if any enclosing level is null.
         */
        private String regdate;

        public String getRegdate() {
            return regdate;
        }
    }
}
