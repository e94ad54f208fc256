package com.tornerex.u00817.utils;

import android.util.Log;

/**
 * 하나의 태그로 남기는 로그
 */
public class LogUtil {

    private static final String TAG = "u00817";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * String.valueOf makes null log as "null" instead of throwing.
     */
    public static void d(Object obj) {
        Log.d(TAG, String.valueOf(obj));
    }

    /**
     * Same as d(String).
     */
    public static void D(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Object obj) {
        Log.e(TAG, String.valueOf(obj));
    }
}
