package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.store.ResPrdInfoData;

/**
 * 입점사 상품 정보 응답 (response.data.lc_product)
 */
public class ResponsePrdInfo {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * data maps directly to ResPrdInfoData and is null if the response carries no data key.
         */
        private ResPrdInfoData data;

        public ResPrdInfoData getData() {
            return data;
        }
    }
}
