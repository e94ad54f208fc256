package com.tornerex.u00817.listener;

/**
 * 수량 선택 결과
 */
public interface OnNumPickListener {
    /**
     * num is the picked quantity.
     */
    void onNumPickListener(int num);
}
