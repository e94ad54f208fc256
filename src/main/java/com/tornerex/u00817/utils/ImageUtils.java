package com.tornerex.u00817.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * 백그라운드 스레드에서 부른다. 실패하면 null.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result has the same length as srcs. URLs are fetched one after another, and failed ones
     * stay null.
     */
    public static Bitmap[] getBitmapArrFromURL(String[] srcs) {
        Bitmap[] bitmaps = new Bitmap[srcs.length];
        for (int i = 0; i < srcs.length; i++) {
            bitmaps[i] = getBitmapFromURL(srcs[i]);
        }
        return bitmaps;
    }
}
