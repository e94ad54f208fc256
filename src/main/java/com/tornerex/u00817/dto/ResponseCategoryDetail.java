package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.category.CategoryDetailData;

import java.util.ArrayList;

/**
 * 상품 목록 응답 (response.data.articles)
 */
public class ResponseCategoryDetail {

    /**
     * Field names mirror the JSON keys, so keep them spelled as the keys. Check each level for
     * null before reading articles.
     */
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
        private ArrayList<CategoryDetailData> articles;

        public ArrayList<CategoryDetailData> getArticles() {
            return articles;
        }
    }
}
