package com.tornerex.u00817.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.messaging.RemoteMessage;
import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.fcm.FcmListenerService;
import com.tornerex.u00817.utils.PreferUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * NetworkMgr's own paths through the stub server, with requests as the screens send
 * them: success, a failure code, an HTTP error, "03" for the push list, COUPON_GET's clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMgrTest {

    /**
     * Null means no answer yet; the bridge sets it and send() clears it before each request.
     */
    private Activity activity;
    private Boolean success;
    private JSONObject json;

    private final NetworkBridge bridge = new NetworkBridge() {
        @Override
        public void onReceived(boolean isSuccess, TR_ID trId, JSONObject result) {
            success = isSuccess;
            json = result;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Resets the stub server to its seed, so one test's pushes, orders or forced failures
        // never reach the next.
        TestApp.server("POST", "/admin/reset", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stored before any request, so every test runs with the same phone number.
        PreferUtil.setPreferences(activity, "PREF_PHONE", TestApp.PHONE);
    }

    @Test
    public void successGoesToTheBridgeWithTheJson() throws Exception {
        send(TR_ID.GET_APP_DATA, new HashMap<>()); // IntroActivity's request
        assertTrue(success);
        assertEquals("우리마트", json.getJSONObject("response").getJSONObject("data").getJSONObject("app").getString("app_name"));
        // A success shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failureCodeIsToastedAndPassedOnAsFalseWithTheJson() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idx", "9999"); // BannerAction's product detail, for an article the server lacks
        send(TR_ID.GET_NOTICE_DETAIL, params);
        assertFalse(success);
        JSONObject error = json.getJSONObject("response").getJSONObject("error");
        assertEquals("01", error.getString("code"));
        // The toast shows the server's own msg, not a fixed app string.
        assertEquals(error.getString("msg"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorIsPassedOnAsFalseWithoutJson() throws Exception {
        send(TR_ID.GET_BANNER_LIST, new HashMap<>()); // MainActivity.requestBannerData: code 22, not served (404)
        assertFalse(success);
        // With no JSON to read, the bridge gets null and the toast falls back to the error_network
        // string.
        assertNull(json);
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void code03IsSuccessForThePushListOnly() throws Exception {
        send(TR_ID.GET_PUSH_LIST, new HashMap<>()); // this device has no pushes: "03"
        assertTrue(success);
        assertEquals("03", json.getJSONObject("response").getJSONObject("error").getString("code"));
        assertNull(ShadowToast.getLatestToast());

        // The stub answers the next request with code 03. For anything but the push list, that
        // counts as a failure and is toasted.
        TestApp.server("POST", "/admin/fail", "code=03&msg=no+data");
        HashMap<String, Object> params = new HashMap<>();
        params.put("idx", "600");
        send(TR_ID.GET_NOTICE_LIST, params);
        assertFalse(success);
        assertEquals("no data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponGetClearsItsStoredPushEvenWhenRefused() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("msg", "쿠폰");
        data.put("img", "");
        data.put("full_image_url", "");
        data.put("category", "0");
        data.put("cnf_idx", "55");
        data.put("idx", "706"); // an expired coupon
        data.put("type", "mt_coupon");
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender", data, null));
        assertEquals(1, SqlDbMgr.getInstance(activity).selectPushDatas().size());

        HashMap<String, Object> params = new HashMap<>(); // as MainActivity.requestReceiveCoupon
        // The push's cnf_idx goes in as pushIdx and its idx as cnf_idx, crossed.
        params.put("pushIdx", "55");
        params.put("cnf_idx", "706");
        params.put("cp", "mt");
        success = null;
        new NetworkMgr(activity, TR_ID.COUPON_GET, params, bridge, false);
        TestApp.idleUntil(() -> success != null);
        assertFalse(success);
        // The stored push is gone although the server refused the coupon.
        assertEquals(0, SqlDbMgr.getInstance(activity).selectPushDatas().size());
    }

    private void send(TR_ID trId, HashMap<String, Object> params) {
        // Cleared first, so an answer left from an earlier request can't end the wait.
        success = null;
        new NetworkMgr(activity, trId, params, bridge);
        assertTrue("no answer", TestApp.idleUntil(() -> success != null));
    }
}
