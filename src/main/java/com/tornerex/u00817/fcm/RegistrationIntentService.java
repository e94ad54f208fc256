/*
 * Fetches the current Firebase token on the IntentService worker thread and saves it as
 * PREF_GCM_ID. It then hands the token to NetworkMgr under REGIST_PUSH, with this service as the
 * callback bridge.
 */
package com.tornerex.u00817.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements NetworkBridge {

    private static final String TAG = "bear";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Locks on the TAG string constant, so any code synchronizing on the same literal waits
        // until the token is saved and handed off.
        synchronized (TAG) {
            String gcmId = FirebaseInstanceId.getInstance().getToken();
            PreferUtil.setPreferences(this, "PREF_GCM_ID", gcmId);
            HashMap<String, Object> map = new HashMap<>();
            map.put("token", gcmId);
            LogUtil.w("REGIST_PUSH");

            new NetworkMgr(this, TR_ID.REGIST_PUSH, map, this, false);
        }
    }

    @Override
    public void onReceived(boolean success, TR_ID id, JSONObject payload) {

    }
}
