package com.tornerex.u00817.network;

import org.json.JSONObject;

/**
 * NetworkMgr 의 응답을 받는 쪽. 실패하면 json 은 null 일 수 있다.
 */
public interface NetworkBridge {
    /**
     * Check success before reading json, since json can be null on failure.
     */
    void onReceived(boolean success, TR_ID trId, JSONObject json);
}
