package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.store.ResStoreListData;

/**
 * 입점사 목록 응답 (response.data.lc_stores)
 */
public class ResponseStoreList {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * data is ResStoreListData itself, so check it for null before reading lc_stores.
         */
        private ResStoreListData data;

        public ResStoreListData getData() {
            return data;
        }
    }
}
