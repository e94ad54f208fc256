/*
 * Wraps a list of StoreData under lc_stores; the getter hands back the same list that was set.
 */
package com.tornerex.u00817.dto.store;

import java.util.ArrayList;

public class ResStoreListData {

    private ArrayList<StoreData> lc_stores;

    public ArrayList<StoreData> getLc_stores() {
        return lc_stores;
    }

    public void setLc_stores(ArrayList<StoreData> lc_stores) {
        this.lc_stores = lc_stores;
    }
}
