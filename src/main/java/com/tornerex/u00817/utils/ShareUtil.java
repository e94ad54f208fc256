package com.tornerex.u00817.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tornerex.u00817.R;

/**
 * 앱 공유: 앱 이름과 스토어 주소를 담은 글을 카톡, 페북, 트윗, 문자, 메일로 보낸다
 */
public class ShareUtil {

    public static void shareKakao(Context context) {
        shareTo(context, "com.kakao.talk");
    }

    public static void shareFacebook(Context context) {
        shareTo(context, "com.facebook.katana");
    }

    public static void shareTwitter(Context context) {
        shareTo(context, "com.twitter.android");
    }

    public static void shareSms(Context context) {
        // An empty smsto: address lets the user choose the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getText(context));
        start(context, intent);
    }

    public static void shareEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getText(context));
        start(context, intent);
    }

    private static String getText(Context context) {
        // The store link comes from the running package name, so it follows the build's
        // application id.
        return context.getString(R.string.share_text, context.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /**
     * 그 앱이 있으면 그 앱으로, 없으면 공유 앱 선택 창
     */
    private static void shareTo(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getText(context));
        try {
            // Throws if the package is missing, which falls back to the chooser below.
            context.getPackageManager().getPackageInfo(packageName, 0);
            intent.setPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            intent = Intent.createChooser(intent, context.getString(R.string.app_name));
        }
        start(context, intent);
    }

    /**
     * With no app to handle the intent, the failure is only logged and the user sees nothing.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("share : " + e);
        }
    }
}
