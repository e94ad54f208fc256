package com.tornerex.u00817.dto.store;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 입점사 상품. selectedOpt 와 count 는 장바구니에 담을 때 정해진다.
 */
public class PrdData implements Serializable {

    private String idx;
    private String store_idx;
    private String name;
    private String price;
    /**
     * Stored as a string, so parse it before multiplying by price.
     */
    private String count;
    private String image_01;
    private String category_idx;
    /**
     * Serializing this class also serializes PrdOptData, which must be Serializable or writing
     * fails.
     */
    private ArrayList<PrdOptData> options;
    /**
     * Null until it is set when adding to the cart. Nothing here ties it to an entry in options.
     */
    private PrdOptData selectedOpt;

    public String getIdx() {
        return idx;
    }

    public String getStore_idx() {
        return store_idx;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getImage_01() {
        return image_01;
    }

    public void setImage_01(String image_01) {
        this.image_01 = image_01;
    }

    public String getCategory_idx() {
        return category_idx;
    }

    public ArrayList<PrdOptData> getOptions() {
        return options;
    }

    public PrdOptData getSelectedOpt() {
        return selectedOpt;
    }

    public void setSelectedOpt(PrdOptData selectedOpt) {
        this.selectedOpt = selectedOpt;
    }
}
