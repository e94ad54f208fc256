package com.tornerex.u00817.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class SystemUtil {

    /**
     * 설치마다 고정된 기기 id. ANDROID_ID 가 없으면 한 번 만든 UUID 를 설정에 두고 쓴다.
     */
    public static String getDeviceId(Context context) {
        // The UUID fallback is stored under PREF_DEVICE_ID, so later calls return that same id.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PreferUtil.getPreferences(context, "PREF_DEVICE_ID");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferUtil.setPreferences(context, "PREF_DEVICE_ID", id);
            }
        }
        return id;
    }

    /**
     * Raw pixels, not dp.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
