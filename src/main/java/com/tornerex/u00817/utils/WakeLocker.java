package com.tornerex.u00817.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 푸시가 왔을 때 화면을 켜 두는 wake lock
 */
public class WakeLocker {

    /**
     * Only one lock is held at a time; acquire drops the previous one first.
     */
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "u00817:WakeLock");
        // No timeout: the screen stays on until release or off is called.
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    /**
     * 화면을 다시 꺼질 수 있게 둔다.
     */
    public static void off(Context context) {
        release();
    }
}
