package com.tornerex.u00817.dto.coupon;

import java.io.Serializable;

/**
 * 받을 수 있는 쿠폰. cp 는 "mt"(본사) 또는 "st"(입점사).
 */
public class CouponData implements Serializable {

    private String cp;
    private String image;
    private String image_info;
    private String name;

    public String getCp() {
        return cp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_info() {
        return image_info;
    }

    public void setImage_info(String image_info) {
        this.image_info = image_info;
    }

    public String getName() {
        return name;
    }
}
