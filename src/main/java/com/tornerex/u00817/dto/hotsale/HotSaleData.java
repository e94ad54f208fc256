package com.tornerex.u00817.dto.hotsale;

/**
 * 상태바 알림의 핫세일 상품
 */
public class HotSaleData {

    private String image;
    /**
     * Kept as a string, so formatting or sums need parsing first.
     */
    private String price;

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
}
