package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.push.ResPushListData;

/**
 * 푸시 목록 응답 (response.data.pushs)
 */
public class ResponsePushList {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * There is no wrapper class here; data is ResPushListData and may be null.
         */
        private ResPushListData data;

        public ResPushListData getData() {
            return data;
        }
    }
}
