package com.tornerex.u00817.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정 저장소. 없는 값은 "", false, 0 으로 읽힌다.
 */
public class PreferUtil {

    private static final String PREF_NAME = "u00817_pref";

    private static SharedPreferences getPref(Context context) {
        // Every key lives in one private file. apply() writes in the background, but reads in this
        // process see the new value at once.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferences(Context context, String key) {
        // A missing key and a stored "" read the same.
        return getPref(context).getString(key, "");
    }

    public static void setPreferences(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key stored as another type throws ClassCastException.
     */
    public static boolean getPreferencesBoolean(Context context, String key) {
        return getPref(context).getBoolean(key, false);
    }

    public static void setPreferencesBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    public static int getPreferencesInt(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static void setPreferencesInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    /**
     * Unlike the other getters, the caller chooses the default.
     */
    public static long getPreferenceslong(Context context, String key, long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    public static void setPreferenceslong(Context context, String key, long value) {
        getPref(context).edit().putLong(key, value).apply();
    }

    public static void removePreferences(Context context, String key) {
        getPref(context).edit().remove(key).apply();
    }
}
