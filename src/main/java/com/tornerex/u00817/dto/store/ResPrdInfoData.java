/*
 * Wraps one PrdData under lc_product, null until setLc_product is called.
 */
package com.tornerex.u00817.dto.store;

public class ResPrdInfoData {

    private PrdData lc_product;

    public PrdData getLc_product() {
        return lc_product;
    }

    public void setLc_product(PrdData lc_product) {
        this.lc_product = lc_product;
    }
}
