package com.tornerex.u00817.dto.notice;

import java.io.Serializable;

/**
 * 공지 글
 */
public class NoticeData implements Serializable {

    /**
     * All fields are raw strings, so regdate needs parsing before any date comparison.
     */
    private String regdate;
    private String title;
    private String content;
    private String image;

    public String getRegdate() {
        return regdate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
