package com.tornerex.u00817.network;

import android.content.Context;

import org.json.JSONObject;

/**
 * 요청한 Context 와 함께 성공 응답만 받는 쪽.
 */
public interface NetworkContextBridge {
    /**
     * ctx is the Context the request was made with.
     */
    void onReceived(Context ctx, boolean success, TR_ID trId, JSONObject json);
}
