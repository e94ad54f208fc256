/*
 * Wraps one StoreData under lc_store, null until setLc_store is called.
 */
package com.tornerex.u00817.dto.store;

public class ResStoreInfoData {

    private StoreData lc_store;

    public StoreData getLc_store() {
        return lc_store;
    }

    public void setLc_store(StoreData lc_store) {
        this.lc_store = lc_store;
    }
}
