package com.tornerex.u00817.dto.pointcard;

/**
 * 포인트 카드 상태. "A" 는 승인.
 */
public class PointCardData {

    private String status;

    /**
     * Compare as "A".equals(status) so that a null status reads as not approved.
     */
    public String getStatus() {
        return status;
    }
}
