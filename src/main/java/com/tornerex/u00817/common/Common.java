package com.tornerex.u00817.common;

import android.content.Context;

/**
 * 문자열 검사와 언어 확인
 */
public class Common {

    /**
     * null 이거나 공백뿐인 문자열이면 true
     */
    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNullString(String str) {
        return !isNullString(str);
    }

    /**
     * 기기 언어가 한국어인지
     */
    public static boolean isKorean(Context context) {
        // Only the language is compared, so any region with "ko" counts as Korean.
        return "ko".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
