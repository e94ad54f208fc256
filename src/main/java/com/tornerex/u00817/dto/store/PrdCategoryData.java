package com.tornerex.u00817.dto.store;

import java.io.Serializable;

/**
 * 입점사 상품 카테고리
 */
public class PrdCategoryData implements Serializable {

    /**
     * Both values are strings, so compare idx with equals, not ==.
     */
    private String idx;
    private String name;

    public String getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }
}
