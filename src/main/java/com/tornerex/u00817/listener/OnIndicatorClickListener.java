package com.tornerex.u00817.listener;

/**
 * 탭 인디케이터 클릭
 */
public interface OnIndicatorClickListener {
    /**
     * position is the index of the clicked indicator.
     */
    void OnIndicatorClick(int position);
}
