package com.tornerex.u00817.dto.newbanner;

import java.util.ArrayList;

/**
 * 배너 응답 전체: response.data 의 count 와 resp
 */
public class NewBannerJSON {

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
         * count arrives as a string and nothing here ties it to the size of resp. Iterate resp,
         * after a null check, rather than relying on count.
         */
        private String count;
        private ArrayList<NewBannerData> resp;

        public String getCount() {
            return count;
        }

        public ArrayList<NewBannerData> getResp() {
            return resp;
        }
    }
}
