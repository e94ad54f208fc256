package com.tornerex.u00817.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.fcm.RegistrationIntentService;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.JsonUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 시작 화면: 앱 설정을 받아 저장하고 메인으로 넘어간다. 푸시, 배너, 위젯에서 올 때의 extra 는 메인에 그대로 넘긴다.
 */
public class IntroActivity extends BaseActivity implements NetworkBridge {

    // 설정 키 - 앱 설정(code 11) 필드
    private static final String[][] PREF_STRINGS = {
            {"PREF_APP_NAME", "app_name"},
            {"PREF_APP_LOGO", "app_logo"},
            {"PREF_PRODUCT", "product_idx"},
            {"PREF_NOTICE_IDX", "notice_idx"},
            {"PREF_EVENT_CATEGORY", "event_category"},
            {"PREF_EVENT_TITLE", "event_title"},
            {"PREF_ORDER_AREA", "order_area"},
            {"PREF_ORDER_FREE_PAY", "order_free_pay"},
            {"PREF_ORDER_MIN_PAY", "order_min_pay"},
            {"PREF_ORDER_POST_PAY", "order_post_pay"},
            {"PREF_ORDER_START_TIME", "order_start_time"},
            {"PREF_ORDER_END_TIME", "order_end_time"},
            {"PREF_ORDER_NOTICE", "order_notice"}};
    // 설정 키 - "Y"/"N" 필드
    private static final String[][] PREF_SWITCHES = {
            {"PREF_USE_CART", "use_cart"},
            {"PREF_USE_COUPON", "use_coupon"},
            {"PREF_USE_QUICK", "use_quick"},
            {"PREF_USE_PUSH_BANNER", "use_push_banner"},
            {"PREF_APPROVE_CUSTOMER", "approve_customer"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        requestAppData();
    }

    private void requestAppData() {
        HashMap<String, Object> params = new HashMap<>();
        LogUtil.w("GET_APP_DATA");
        new NetworkMgr(this, TR_ID.GET_APP_DATA, params, this);
    }

    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject json) {
        // 실패하면 NetworkMgr 가 띄운 토스트만 남기고 끝낸다.
        if (!isSuccess) {
            finish();
            return;
        }
        LogUtil.e("  " + trId + "  :  " + json);
        try {
            // A missing level in response.data.app ends startup here, before the phone or last-run
            // time is saved.
            saveAppData(json.getJSONObject("response").getJSONObject("data").getJSONObject("app"));
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        savePhone();
        // 런처 뱃지는 마지막 실행 뒤에 온 푸시만 센다 (FcmListenerService)
        PreferUtil.setPreferenceslong(this, "PREF_LAST_PLAY", System.currentTimeMillis());
        startService(new Intent(this, RegistrationIntentService.class));

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent()); // fromPush, idx, category, fromBanner, bannerdata
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from main does not return to
        // it.
        finish();
    }

    private void saveAppData(JSONObject app) {
        // Each pair is {preference key, JSON field}, and string fields are stored exactly as read.
        for (String[] key : PREF_STRINGS) {
            PreferUtil.setPreferences(this, key[0], JsonUtil.getJsonString(app, key[1]));
        }
        for (String[] key : PREF_SWITCHES) {
            // Only exactly "Y" turns a switch on; any other result stores false.
            PreferUtil.setPreferencesBoolean(this, key[0], "Y".equals(JsonUtil.getJsonString(app, key[1])));
        }
        // barcode_type picks how BarcodeViewActivity trims the stored phone number: 1 or 2 trims
        // it, and other values leave it whole.
        PreferUtil.setPreferencesInt(this, "PREF_BARCODE_TYPE", Integer.parseInt(JsonUtil.getJsonString(app, "barcode_type")));
    }

    /**
     * 기기 전화번호. 국가번호(+82)로 오면 0 으로 시작하는 번호로 바꾼다 (포인트카드 바코드가 010... 을 자른다).
     */
    private void savePhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phone = tm.getLine1Number();
        if (Common.isNotNullString(phone)) {
            // For example, +821012345678 becomes 01012345678. When no number passes the check, the
            // previously saved value stays.
            PreferUtil.setPreferences(this, "PREF_PHONE", phone.replace("+82", "0"));
        }
    }
}
