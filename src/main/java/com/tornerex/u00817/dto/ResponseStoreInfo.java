package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.store.ResStoreInfoData;

/**
 * 입점사 정보 응답 (response.data.lc_store)
 */
public class ResponseStoreInfo {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * This has the same shape as the other store responses: data holds ResStoreInfoData
         * directly and may be null.
         */
        private ResStoreInfoData data;

        public ResStoreInfoData getData() {
            return data;
        }
    }
}
