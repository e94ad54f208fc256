package com.tornerex.u00817.listener;

/**
 * 리스트 위/아래 끝을 넘어 스크롤할 때
 */
public interface OnListOverScrollListener {
    /**
     * Both flags may be false when the scroll stays inside the list.
     */
    void OnOverScrollEvent(int deltaX, int deltaY, boolean isOverTop, boolean isOverBottom);
}
