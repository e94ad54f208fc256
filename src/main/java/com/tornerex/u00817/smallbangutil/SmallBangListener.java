package com.tornerex.u00817.smallbangutil;

/**
 * 반응형 좋아요 리스너
 */

public interface SmallBangListener {

    /**
     * 반응형 좋아요 시작 이벤트
     */
    void onAnimationStart();

    /**
     * 반응형 좋아요 종료 이벤트
     */
    void onAnimationEnd();
}
