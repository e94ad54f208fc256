package com.tornerex.u00817.utils;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.tornerex.u00817.common.Constants;

import java.util.HashMap;

/**
 * 자체 통계: 설치, 방문, 장바구니 담기, 주문을 분석 서버에 보낸다 (응답은 보지 않는다)
 */
public class LogCollect {

    public static void sendInstall(Context context) {
        send(context, "install", new HashMap<String, Object>());
    }

    public static void sendVisit(Context context) {
        send(context, "visit", new HashMap<String, Object>());
    }

    public static void sendAddPrd(Context context, String title) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        send(context, "add_prd", params);
    }

    public static void sendOrder(Context context, String json) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", json);
        send(context, "order", params);
    }

    private static void send(Context context, String type, HashMap<String, Object> params) {
        // When off, nothing is sent and the params map is left untouched.
        if (!Constants.RUN_MY_ANALYTICS) return;
        // Common fields overwrite any caller key with the same name, and are written into the
        // caller's map.
        params.put("type", type);
        params.put("uuid", SystemUtil.getDeviceId(context));
        params.put("app_id", Constants.APP_ID);
        params.put("os", "android");
        // The callback is empty, so both the response and any error are ignored.
        new AQuery(context).ajax(Constants.URL_ANALYTICS, params, String.class, new AjaxCallback<String>() {
        });
    }
}
