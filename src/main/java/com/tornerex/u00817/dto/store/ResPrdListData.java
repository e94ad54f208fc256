/*
 * Wraps a list of PrdData under lc_products; the getter hands back the same list that was set.
 */
package com.tornerex.u00817.dto.store;

import java.util.ArrayList;

public class ResPrdListData {

    private ArrayList<PrdData> lc_products;

    public ArrayList<PrdData> getLc_products() {
        return lc_products;
    }

    public void setLc_products(ArrayList<PrdData> lc_products) {
        this.lc_products = lc_products;
    }

}
