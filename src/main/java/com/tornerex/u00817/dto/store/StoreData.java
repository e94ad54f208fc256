package com.tornerex.u00817.dto.store;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 입점사(매장). 시간은 "HH:mm", 최소 배달 금액은 문자열로 온다.
 */
public class StoreData implements Serializable {

    private String idx;
    private String name;
    private String image;
    /**
     * The minimum delivery amount comes as text, so callers must parse it before comparing it with
     * a price.
     */
    private String min_delivery;
    /**
     * Opening and closing times are in "HH:mm" form, exactly as the server sent them.
     */
    private String open_time;
    private String close_time;
    private String mobile_order;
    private String using_category;
    private String address;
    private String delivery_area;
    private String phone;
    private ArrayList<PrdCategoryData> categorys;

    public String getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * This is the only setter, so callers can replace the image value with a rewritten path after
     * parsing.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getMin_delivery() {
        return min_delivery;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public String getMobile_order() {
        return mobile_order;
    }

    public String getUsing_category() {
        return using_category;
    }

    public String getAddress() {
        return address;
    }

    public String getDelivery_area() {
        return delivery_area;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<PrdCategoryData> getCategorys() {
        return categorys;
    }
}
