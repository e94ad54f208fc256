package com.tornerex.u00817.dto.category;

/**
 * 카탈로그 카테고리/이벤트 항목
 */
public class CategoryData {

    /**
     * Not Serializable, unlike CategoryDetailData. All values arrive as strings, including
     * article_cnt, so parse before counting.
     */
    private String idx;
    private String parent_idx;
    private String title;
    private String start_date;
    private String end_date;
    private String article_image;
    private String img_full_url;
    private String feed_code;
    private String status;
    private String article_cnt;

    public String getIdx() {
        return idx;
    }

    public String getParent_idx() {
        return parent_idx;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getArticle_image() {
        return article_image;
    }

    /**
     * article_image is the only field with a setter; every other value stays as parsed.
     */
    public void setArticle_image(String article_image) {
        this.article_image = article_image;
    }

    public String getImg_full_url() {
        return img_full_url;
    }

    public String getFeed_code() {
        return feed_code;
    }

    public String getStatus() {
        return status;
    }

    public String getArticle_cnt() {
        return article_cnt;
    }
}
