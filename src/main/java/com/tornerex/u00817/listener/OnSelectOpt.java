package com.tornerex.u00817.listener;

import com.tornerex.u00817.dto.store.PrdData;

/**
 * 상품 옵션 선택 결과. 선택하지 않았으면 data 는 null.
 */
public interface OnSelectOpt {
    /**
     * PopupStoreOpt passes null when a product has options and none was chosen.
     */
    void onResult(PrdData data);
}
