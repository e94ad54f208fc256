package com.tornerex.u00817.utils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JsonUtil {

    /**
     * GET 파라미터 "?k=v&k2=v2" (값은 URL 인코딩)
     */
    public static String getHttpMethodGetParamsFromMap(HashMap<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // For example, {a=1, b="x y"} gives "?a=1&b=x+y". Order follows HashMap iteration,
                // keys are not encoded, a null value becomes "null", and an empty map gives "".
                sb.append(sb.length() == 0 ? "?" : "&");
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 값이 없으면 ""
     */
    public static String getJsonString(JSONObject json, String key) {
        // Catches both a missing key and JSON null. Without it, optString would return the text
        // "null".
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
