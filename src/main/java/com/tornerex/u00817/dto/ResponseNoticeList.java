package com.tornerex.u00817.dto;

import com.tornerex.u00817.dto.notice.NoticeData;

import java.util.ArrayList;

/**
 * 공지 목록 응답 (response.data.articles)
 */
public class ResponseNoticeList {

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

    /**
     * Names mirror response.data.articles, so keep them spelled as the keys. articles may be null,
     * so guard it before looping.
     */
    public static class Data {
        private ArrayList<NoticeData> articles;

        public ArrayList<NoticeData> getArticles() {
            return articles;
        }
    }
}
