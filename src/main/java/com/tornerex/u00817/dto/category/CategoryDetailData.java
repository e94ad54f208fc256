package com.tornerex.u00817.dto.category;

import java.io.Serializable;

/**
 * 카탈로그 상품. 장바구니에 담을 때 count 를 함께 쓴다.
 */
public class CategoryDetailData implements Serializable {

    /**
     * No serialVersionUID is declared, so adding or removing fields changes the default one and
     * breaks reading back older serialized copies.
     */
    private String idx;
    private String title;
    private String price;
    private String bd_price;
    private String count;
    private String image;
    private String image_tn;
    private String badge;
    private String start_date;
    private String end_date;

    public String getIdx() {
        return idx;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getBd_price() {
        return bd_price;
    }

    public String getCount() {
        return count;
    }

    /**
     * count may be replaced when the item goes into the cart. Because it is a string, it needs
     * parsing before any arithmetic.
     */
    public void setCount(String count) {
        this.count = count;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_tn() {
        return image_tn;
    }

    public void setImage_tn(String image_tn) {
        this.image_tn = image_tn;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }
}
