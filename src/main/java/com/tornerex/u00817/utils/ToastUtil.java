package com.tornerex.u00817.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts must be made on a thread with a Looper, normally the main thread.
 */
public class ToastUtil {

    /**
     * resId must name a string resource.
     */
    public static void shortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void shortToastCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
