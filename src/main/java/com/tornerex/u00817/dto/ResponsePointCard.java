package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.pointcard.ResPointCardData;

/**
 * 포인트 카드 응답 (response.data.customer_card)
 */
public class ResponsePointCard {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * Unlike most responses, data maps straight to ResPointCardData with no local Data
         * wrapper.
         */
        private ResPointCardData data;

        public ResPointCardData getData() {
            return data;
        }
    }
}
