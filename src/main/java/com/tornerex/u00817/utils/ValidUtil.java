package com.tornerex.u00817.utils;

public class ValidUtil {

    /**
     * 숫자로만 이루어졌는지
     */
    public static boolean isNum(String str) {
        // Null and empty give false; signs, spaces and non-ASCII digits fail too.
        return str != null && str.matches("[0-9]+");
    }
}
