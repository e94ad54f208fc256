package com.tornerex.u00817.utils;

import java.text.DecimalFormat;

/**
 * 금액 표시용 천 단위 콤마
 */
public class StringHandler {

    /**
     * Grouping follows the default locale, e.g. 1234567 -> "1,234,567".
     */
    public static String commaString(int value) {
        return new DecimalFormat("#,###").format(value);
    }

    /**
     * 숫자가 아니면 받은 그대로 돌려준다.
     */
    public static String commaString(String value) {
        // Null, "1,000" and "12.5" all fail parseLong and come back unchanged.
        try {
            return new DecimalFormat("#,###").format(Long.parseLong(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
