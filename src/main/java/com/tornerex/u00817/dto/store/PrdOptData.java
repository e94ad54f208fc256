package com.tornerex.u00817.dto.store;

import java.io.Serializable;

/**
 * 상품 옵션. idx "-1" 은 옵션 없음, price 는 "-500" 처럼 부호가 붙을 수 있다.
 */
public class PrdOptData implements Serializable {

    private String idx;
    private String name;
    /**
     * Kept as a string so a signed amount such as "-500" arrives unchanged; callers must parse it
     * before doing arithmetic.
     */
    private String price;

    public String getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
