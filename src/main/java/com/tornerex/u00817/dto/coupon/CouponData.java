package com.tornerex.u00817.dto.coupon;

import java.io.Serializable;

/**
 * 받을 수 있는 쿠폰. cp 는 "mt"(본사) 또는 "st"(입점사).
 */
public class CouponData implements Serializable {

    /**
     * Serializable with no serialVersionUID, so changing the fields changes the default one and
     * breaks deserializing older copies.
     */
    private String idx;
    private String cp;
    private String image;
    private String image_info;
    private String name;
    private String min_order_amt;
    private String dc_amt;
    private String info;
    private String exhale_date;
    private String expire_date;

    public String getIdx() {
        return idx;
    }

    public String getCp() {
        return cp;
    }

    public String getImage() {
        return image;
    }

    /**
     * image and image_info are the only settable fields, so callers can swap them after parsing;
     * other values stay as received.
     */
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

    public String getMin_order_amt() {
        return min_order_amt;
    }

    public String getDc_amt() {
        return dc_amt;
    }

    public String getInfo() {
        return info;
    }

    public String getExhale_date() {
        return exhale_date;
    }

    public String getExpire_date() {
        return expire_date;
    }
}
