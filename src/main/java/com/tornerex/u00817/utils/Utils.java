package com.tornerex.u00817.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Random;

public class Utils {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Empty string when the package is not found.
            return "";
        }
    }

    /**
     * min 이상 max 이하의 난수
     */
    public static int getRangeRandomInt(int max, int min) {
        // max must be at least min and max - min + 1 must stay positive, or nextInt throws; (6, 3)
        // gives 3 to 6.
        return min + new Random().nextInt(max - min + 1);
    }

    /**
     * 포커스를 가진 view 가 없으면(null) 아무것도 하지 않는다.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
