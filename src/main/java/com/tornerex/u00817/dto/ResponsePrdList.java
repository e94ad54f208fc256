package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.store.ResPrdListData;

/**
 * 입점사 상품 목록 응답 (response.data.lc_products)
 */
public class ResponsePrdList {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * data is ResPrdListData itself, so lc_products is reached through that class.
         */
        private ResPrdListData data;

        public ResPrdListData getData() {
            return data;
        }
    }
}
