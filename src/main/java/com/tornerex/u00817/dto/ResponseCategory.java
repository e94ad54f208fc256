package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.category.CategoryData;

import java.util.ArrayList;

/**
 * 카테고리 목록 응답 (response.data.categorys)
 */
public class ResponseCategory {

    /**
     * Any level may be null when its key is absent, so check response, data and categorys in turn.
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
        private ArrayList<CategoryData> categorys;

        public ArrayList<CategoryData> getCategorys() {
            return categorys;
        }
    }
}
