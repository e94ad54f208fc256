package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.category.CategoryDetailData;

/**
 * 상품 하나 응답 (response.data.article)
 */
public class ResponseCategoryOne {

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
        /**
         * A single article rather than a list. It stays null when the response has no article, so
         * check it before use.
         */
        private CategoryDetailData article;

        public CategoryDetailData getArticle() {
            return article;
        }
    }
}
