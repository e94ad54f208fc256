/*
 * Builds and sends one HTTP request per instance for a transaction id, then hands the decrypted
 * JSON reply to a listener. Each constructor stores the context, listener, id and the caller's
 * parameter map, may create a non-cancelable loading dialog, and ends by calling setUrl, so
 * creating the object is what sends the request. setUrl chooses the endpoint, the per-id
 * parameters and GET or POST; setParameter then adds the device uuid and sends through AQuery. The
 * shared ajaxCallback checks the HTTP status, decrypts the body with NativeKey, parses JSON, reads
 * response.error.code and reports the outcome to whichever bridge was supplied.
 */
package com.tornerex.u00817.network;

import android.app.Dialog;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Constants;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.popup.PopupLoading;
import com.tornerex.u00817.utils.CryptoUtil;
import com.tornerex.u00817.utils.JsonUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.SystemUtil;
import com.tornerex.u00817.utils.ToastUtil;

import tornerex.com.keylibrary.NativeKey;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback reads mTrId, mParamMap and the bridges when the reply arrives, so each reply is
 * reported against the values set at construction.
 */
public class NetworkMgr {


    /**
     * Starts empty and is overwritten by setUrl; GET requests later append the encoded map to it,
     * so after sending it holds the full request URL.
     */
    private String mUrl = "";
    private TR_ID mTrId;
    /**
     * Stays null when setUrl matches no branch; setParameter then sends nothing and no callback
     * ever runs.
     */
    private HTTP_TYPE mHttpType;

    private Context mContext;
    /**
     * Null only when a showLoading constructor got false; both send methods test it to choose
     * between AQuery with and without progress().
     */
    private Dialog mDialog;
    /**
     * The caller's own map, changed in place: setUrl and setParameter put code, os, phone, uuid
     * and similar keys into it, replacing any entry the caller had under the same key.
     */
    private HashMap<String, Object> mParamMap;
    private AQuery mAQuery;
    /**
     * Set by the first three constructors; it is the only listener told about network, parse and
     * server-error failures, and the only one that gets error toasts.
     */
    private NetworkBridge mNetworkBridge;
    /**
     * Set only by the constructor taking a NetworkContextBridge; it receives success results
     * together with the context, never failures.
     */
    private NetworkContextBridge mNetworkcoContextBridge;

    /**
     * setUrl must be the last step because it sends the request, and the callback and send methods
     * need the context, dialog, bridge, id and map already assigned.
     */
    public NetworkMgr(Context mContext, TR_ID mTrId, HashMap<String, Object> mParamMap, NetworkBridge mNetworkBridge) {
        this.mContext = mContext;
        mAQuery = new AQuery(mContext);
        mDialog = new PopupLoading(this.mContext);
        mDialog.setCancelable(false);
        this.mNetworkBridge = mNetworkBridge;
        this.mTrId = mTrId;
        this.mParamMap = mParamMap;
        setUrl();
    }

    /**
     * Builds exactly as the four-argument constructor does, with the non-cancelable loading
     * dialog.
     */
    public NetworkMgr(Context mContext, TR_ID mTrId, HashMap<String, Object> mParamMap, NetworkBridge mNetworkBridge, String msg) {

        this.mContext = mContext;
        mAQuery = new AQuery(mContext);
        mDialog = new PopupLoading(this.mContext);
        mDialog.setCancelable(false);
        this.mNetworkBridge = mNetworkBridge;
        this.mTrId = mTrId;
        this.mParamMap = mParamMap;
        setUrl();
    }

    /**
     * When showLoading is false, mDialog stays null and the request runs with no loading popup.
     * Results go to mNetworkBridge.
     */
    public NetworkMgr(Context mContext, TR_ID mTrId, HashMap<String, Object> mParamMap, NetworkBridge mNetworkBridge, boolean showLoading) {

        this.mContext = mContext;
        mAQuery = new AQuery(mContext);
        if (showLoading) {
            mDialog = new PopupLoading(this.mContext);
            mDialog.setCancelable(false);
        }
        this.mNetworkBridge = mNetworkBridge;
        this.mTrId = mTrId;
        this.mParamMap = mParamMap;
        setUrl();
    }

    /**
     * Same flow as the boolean constructor above, but mNetworkBridge stays null, so the callback
     * shows no error toasts and reports only successful replies.
     */
    public NetworkMgr(Context mContext, TR_ID mTrId, HashMap<String, Object> mParamMap, NetworkContextBridge mNetworkcoContextBridge, boolean showLoading) {

        this.mContext = mContext;
        mAQuery = new AQuery(mContext);
        if (showLoading) {
            mDialog = new PopupLoading(this.mContext);
            mDialog.setCancelable(false);
        }
        this.mNetworkcoContextBridge = mNetworkcoContextBridge;
        this.mTrId = mTrId;
        this.mParamMap = mParamMap;
        setUrl();
    }


    /**
     * Picks endpoint and method by mTrId. GET branches put code into the map so it is appended as
     * query text later; many POST branches instead write code, and often uuid and os, into the URL
     * and leave the map as the form body. Branches that never assign mUrl keep the default base
     * set first.
     */
    private void setUrl() {
        mUrl = "https://api.shopfeed.example/api/feed/817";

        // REGIST_APP is a GET, so its code and os entries end up in the query string appended by
        // sendGetRequest.
        if ( mTrId == TR_ID.REGIST_APP ) {
            mHttpType = HTTP_TYPE.GET;

            mParamMap.put("code", Constants.API_CODE_REG_APP);
            mParamMap.put("os", "Android");

        } else if ( mTrId == TR_ID.REGIST_PUSH ) {
            // Push 유무 등록 및 업데이트
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_REG_GCM + "&os=Android";
            // The receive flag mirrors the stored push preference: PREF_PUSH_ON true gives
            // receive=Y, false gives N.
            if (PreferUtil.getPreferencesBoolean(mContext, "PREF_PUSH_ON")) {
                mParamMap.put("receive", "Y");
            } else {
                mParamMap.put("receive", "N");
            }
            mParamMap.put("os", "Android");
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.CALLBACK_PUSH ) {
            // PUSH callback
            mUrl = mUrl + "?code=" + Constants.API_CODE_PUSH_CALLBACK;
            // The token body value is the stored PREF_GCM_ID; NEW_ORDER and ORDER send it the same
            // way.
            mParamMap.put("token", PreferUtil.getPreferences(mContext, "PREF_GCM_ID"));
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.SEND_NUM ) {
            // 전화번호 전송
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_SEND_NUM + "&os=Android";
            // The stored phone number goes into the POST body only after CryptoUtil.encryptoPBE;
            // the order-list, coupon, gift, point and marketing branches repeat this.
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            LogUtil.w(" phone :  "+ phone);
            LogUtil.w(" phone :  "+ phone);
            LogUtil.w(" phone :  "+ phone);
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GET_APP_DATA ) {
            // APP 정보 가져오기
            mParamMap.put("code", Constants.API_CODE_APP_DATA);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_CATEGORY_DATA ) {
            // 스마트 카탈로그 리스트 정보 가져오기
            mParamMap.put("code", Constants.API_CODE_CATEGORY);
            mParamMap.put("with_image", "true");
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_CATEGORY_DETAIL_DATA ) {
            // 스마트 카탈로그 상세정보 가져오기
            mParamMap.put("code", Constants.API_CODE_CATEGORY_DETAIL);
            mParamMap.put("with_image", "true");
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_CATEGORY_ALL ) {
            // 스마트 카탈로그 전체 정보 가져오기
            mParamMap.put("code", Constants.API_CODE_ALL_CATEGORY);
            mParamMap.put("with_image", "true");
            // idx is read from the stored PREF_PRODUCT value, the same key
            // CATEGORY_DETAIL_DATA_SYNC writes into board_idx.
            mParamMap.put("idx", PreferUtil.getPreferences(mContext, "PREF_PRODUCT"));
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.ORDER ) {
            // 상품 구매
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_ORDER_REGIST + "&os=Android";
            mParamMap.put("os", "Android");
            mParamMap.put("token", PreferUtil.getPreferences(mContext, "PREF_GCM_ID"));
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.NEW_ORDER ) {
            // 상품 구매 new code
            mUrl = "https://api.shopfeed.example/api_v2/feed/817?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_ORDER_REGIST_NEW + "&os=Android";
            // Unlike ORDER, this uses a separate v2 base URL and adds no os entry to the body; os
            // travels only in the query.
            mParamMap.put("token", PreferUtil.getPreferences(mContext, "PREF_GCM_ID"));
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GET_ORDER_LIST ) {
            // 구매 리스트
            mParamMap.put("code", Constants.API_CODE_ORDER_LIST);
            mParamMap.put("os", "Android");
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_ORDER_LIST_NEW ) {
            // 구매 리스트
            mUrl = "https://api.shopfeed.example/api_v2/feed/817?code=" + Constants.API_CODE_ORDER_LIST_NEW;
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GET_ORDER_DETAIL ) {
            // 구매상세 정보
            mParamMap.put("code", Constants.API_CODE_ORDER_DETAIL);
            mParamMap.put("os", "Android");
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_ORDER_DETAIL_NEW ) {
            // 구매상세 정보
            mUrl = "https://api.shopfeed.example/api_v2/feed/817?code=" + Constants.API_CODE_ORDER_DETAIL_NEW;
            // Adds no entries, so the body holds only what the caller passed plus the uuid from
            // setParameter.
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GET_COMPANY_DATA ) {
            // 회사 정보 가져오기
            mParamMap.put("code", Constants.API_CODE_COMPANY);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_NOTICE_LIST ) {
            // 뉴스 리스트 정보 가져오기
            mParamMap.put("code", Constants.API_CODE_NOTICE);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_NOTICE_DETAIL ) {
            // 뉴스 상세정보 가져오기
            mParamMap.put("code", Constants.API_CODE_NOTICE_DETAIL);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_PUSH_LIST ) {
            // PUSH 리스트 정보 가져오기
            mParamMap.put("os", "Android");
            mParamMap.put("code", Constants.API_CODE_PUSH_LIST);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.GET_BANNER_LIST ) {
            // 배너 리스트 정보 가져오기
            mParamMap.put("os", "Android");
            mParamMap.put("code", Constants.API_CODE_BANNER);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.COUPON_LIST ) {
            // 쿠폰 리스트 정보 가져오기
            mUrl = "https://api.shopfeed.example/api_coupon/feed/817";
            // The coupon ids switch to their own base URL; list, get and use are POSTs with code
            // and uuid in the query and the encrypted phone in the body.
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_COUPON_LIST;
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.COUPON_DETAIL ) {
            // 쿠폰 상세정보 가져오기
            mUrl = "https://api.shopfeed.example/api_coupon/feed/817";
            // COUPON_DETAIL and COUPON_MY_DETAIL stay GET, so code and uuid reach the server
            // through the appended query text.
            mParamMap.put("code", Constants.API_CODE_COUPON_DETAIL);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.COUPON_MY_LIST ) {
            // 내 쿠폰 리스트 정보 가져오기
            mUrl = "https://api.shopfeed.example/api_coupon/feed/817";
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_COUPON_MY_LIST;
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.COUPON_MY_DETAIL ) {
            // 내 쿠폰 상세정보 가져오기
            mUrl = "https://api.shopfeed.example/api_coupon/feed/817";
            mParamMap.put("code", Constants.API_CODE_COUPON_MY_DETAIL);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.COUPON_GET ) {
            // 쿠폰 받기
            mUrl = "https://api.shopfeed.example/api_coupon/feed/817";
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_COUPON_GET;
            mParamMap.put("os", "Android");
            // This uuid is replaced with the same value by setParameter; the caller may also add
            // pushIdx, which the callback uses after a COUPON_GET reply.
            mParamMap.put("uuid", SystemUtil.getDeviceId(mContext));
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.COUPON_USE ) {
            // 쿠폰 사용 처리
            mUrl = "https://api.shopfeed.example/api_coupon/feed/817";
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_COUPON_USE;
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.STORE_CATEGORY ) {
            // 입점사 카테고리 리스트
            mUrl = "https://api.shopfeed.example/api_lc_store/feed/817";
            mParamMap.put("os", "Android");
            // The store ids use their own base URL and are all GETs except STORE_ORDER.
            mParamMap.put("code", Constants.API_CODE_STORE_CATEGORY);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.STORE_LIST ) {
            // 입점사 리스트 정보 가져오기
            mUrl = "https://api.shopfeed.example/api_lc_store/feed/817";
            mParamMap.put("code", Constants.API_CODE_STORE_LIST);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.STORE_INFO ) {
            // 입점사 상세정보 가져오기
            mUrl = "https://api.shopfeed.example/api_lc_store/feed/817";
            mParamMap.put("code", Constants.API_CODE_STORE_INFO);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.STORE_PRD_LIST ) {
            // 입점사 상품 리스트 정보 가져오기
            mUrl = "https://api.shopfeed.example/api_lc_store/feed/817";
            mParamMap.put("code", Constants.API_CODE_STORE_PRD_LIST);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.STORE_PRD_INFO ) {
            // 입점사 상품 정보 가져오기
            mUrl = "https://api.shopfeed.example/api_lc_store/feed/817";
            mParamMap.put("code", Constants.API_CODE_STORE_PRD_INFO);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.STORE_ORDER ) {
            // 입점사 상품 주문
            mUrl = "https://api.shopfeed.example/api_lc_store/feed/817";
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_STORE_ORDER;
            // STORE_ORDER adds nothing to the body; only caller entries and uuid are posted.
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GIFT_STATE ) {
            // 상품권 상태 / 등록
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_GIFT;
            // GIFT_STATE and GIFT_RECEIVE share URL and code; check=1 is the only difference this
            // code adds, and POINT_STATE and POINT_REQUEST split the same way.
            mParamMap.put("check", "1");
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GIFT_RECEIVE ) {
            // 상품권 등록
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_GIFT;
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.POINT_STATE ) {
            // 포인트 상태 / 백업
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_POINT;
            mParamMap.put("check", "1");
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.POINT_REQUEST ) {
            // 포인트 등록
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_POINT;
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.MARKETING_FLAG ) {
            // 마케팅 flag
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_MARKETING_FLAG;
            String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(mContext, "PREF_PHONE"));
            LogUtil.w(" phone :  "+ phone);
            mParamMap.put("phone", phone);
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.CATEGORY_DETAIL_DATA_SYNC ) {
            // Everything except the body's uuid and caller entries is put in the query string,
            // with q left empty and board_idx taken from PREF_PRODUCT.
            mUrl = mUrl + "?uuid=" + SystemUtil.getDeviceId(mContext) + "&code=" + Constants.API_CODE_CATEGORY_DETAIL + "&board_idx=" + PreferUtil.getPreferences(mContext, "PREF_PRODUCT") + "&w=title&with_image=true&q=";
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.HOT_SALE ) {
            // Hot sale
            mParamMap.put("code", Constants.API_CODE_HOT_SALE);
            mParamMap.put("os", "Android");
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.SPECIAL_CATEGORY ) {
            mUrl = "https://api.shopfeed.example/api_v2/feed/817";

            mParamMap.put("code", Constants.API_CODE_SPECIAL_CATEGORY);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.BEST_PRD_LIST_01 ) {
            mUrl = "https://api.shopfeed.example/api_v2/feed/817";

            mParamMap.put("code", Constants.API_CODE_BEST_PRD_LIST_01);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.BEST_PRD_LIST_02 ) {
            mUrl = "https://api.shopfeed.example/api_v2/feed/817";

            mParamMap.put("code", Constants.API_CODE_BEST_PRD_LIST_02);
            mHttpType = HTTP_TYPE.GET;

        } else if ( mTrId == TR_ID.ORDER_CANCEL ) {
            mUrl = "https://api.shopfeed.example/api_v2/feed/817?code=" + Constants.API_CODE_ORDER_CANCEL;
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.LEAFLET ) {
            mUrl = "https://api.shopfeed.example/leaflet/api/inven";

            mParamMap.put("idx", Constants.APP_ID);
            mParamMap.put("os", "Android");
            mParamMap.put("uuid", SystemUtil.getDeviceId(mContext));
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GET_NEW_BANNER_LIST ) {
            mUrl = "https://api.shopfeed.example/banner/api/inven";

            // LEAFLET and the two banner ids post the same idx=APP_ID, os and uuid body and differ
            // only in URL path.
            mParamMap.put("idx", Constants.APP_ID);
            mParamMap.put("os", "Android");
            mParamMap.put("uuid", SystemUtil.getDeviceId(mContext));
            mHttpType = HTTP_TYPE.POST;

        } else if ( mTrId == TR_ID.GET_NEW_BANNER_CLICK ) {
            mUrl = "https://api.shopfeed.example/banner/api/click";

            mParamMap.put("idx", Constants.APP_ID);
            mParamMap.put("os", "Android");
            mParamMap.put("uuid", SystemUtil.getDeviceId(mContext));
            mHttpType = HTTP_TYPE.POST;
        }

        // Runs once after the branch chain, also when no branch matched and mHttpType is still
        // null.
        setParameter();
    }

    private void setParameter() {
        // A null map ends the call with nothing sent and no callback.
        if (null == this.mParamMap) {
            return;
        }

        // Added for every id, so POST ids that already carry uuid in the URL send it in both
        // places.
        this.mParamMap.put("uuid", SystemUtil.getDeviceId(mContext));

        if ( this.mHttpType == HTTP_TYPE.GET ) {	// Get 방식 선언 하고..
            sendGetRequest();
        } else if ( this.mHttpType == HTTP_TYPE.POST ) {	// POST 방식 선언하고..
            sendPostRequest();
        }
    }

    private void setSSL() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            AjaxCallback.setSSF(sf);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("SSL ERROR");
        }
    }

    private void sendGetRequest() {
        // Appends whatever query text JsonUtil builds from the full map, code and uuid included;
        // no GET branch has put a query string in mUrl first.
        this.mUrl += JsonUtil.getHttpMethodGetParamsFromMap(this.mParamMap);

        LogUtil.v("Get 방식 : " + mUrl);
        if (this.mDialog != null) {
            // progress(mDialog) makes AQuery show the dialog while the request runs and dismiss it
            // when the reply arrives.
            mAQuery.progress(this.mDialog).ajax(mUrl, String.class, ajaxCallback);
        } else {
            mAQuery.ajax(mUrl, String.class, ajaxCallback);
        }

    }

    private void sendPostRequest() {
        LogUtil.v("post 방식 : " + mUrl);
        if (this.mDialog != null) {
            // The map is sent as the form body; mUrl is used exactly as setUrl built it, query
            // string included.
            mAQuery.progress(this.mDialog).ajax(mUrl, this.mParamMap, String.class, ajaxCallback);
        } else {
            mAQuery.ajax(mUrl, this.mParamMap, String.class, ajaxCallback);
        }
    }

    /**
     * Created by a field initializer, which Java runs before any constructor body, so it already
     * exists when the constructor's setUrl call sends the request.
     */
    private AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            super.callback(url, object, status);
            String tostCode = "";
            String tostMessage = "";
            LogUtil.v("");
            LogUtil.v("=========================보내는 데이터    :" + String.valueOf(mTrId) + "    ====================================");
            if (mNetworkBridge != null) {
                LogUtil.w("<Request Class > :" + mNetworkBridge.getClass().getSimpleName());
            }
            if (mNetworkcoContextBridge != null) {
                LogUtil.w("<Request Class > :" + mNetworkcoContextBridge.getClass().getSimpleName());
            }
            LogUtil.w("<Request Url>    :" + url);
            LogUtil.w("<Request Params> :" + mParamMap.toString());
            LogUtil.v("===================================================================================");
            LogUtil.v("");

            // Any status other than 200 counts as failure; only NetworkBridge is told, with a
            // generic toast and a null result.
            if (status.getCode() != HttpURLConnection.HTTP_OK) {

                LogUtil.e("<Request Status>" + status.getCode());

                if (mNetworkBridge != null) {
                    ToastUtil.shortToast(mContext, R.string.error_network);
                    LogUtil.d("1111111111111111111111111111111111111111");
                    mNetworkBridge.onReceived(false, mTrId, null);
                }

            } else if (null == object) {
                LogUtil.e("<Request Result>Response NULL");
                if (mNetworkBridge != null) {
                    ToastUtil.shortToast(mContext, R.string.error_network);
                    LogUtil.d("22222222222222222222222222222222222222222");
                    mNetworkBridge.onReceived(false, mTrId, null);
                }

            } else {
                JSONObject jsonObj = null;

                // 응답 데이터는 암호화되어 있어 복호화 후 파싱
                String decryptedObj = "";
                NativeKey nKey;
                nKey = new NativeKey();

                // The raw body is passed through NativeKey.decryptFromNative before parsing; text
                // that is not a JSON object lands in the catch below.
                decryptedObj = nKey.decryptFromNative(object);

                try {
                    jsonObj = new JSONObject(decryptedObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mNetworkBridge != null) {
                        LogUtil.d("JSON 데이터가 없습니다. 333333333333333333333333333333333333333");
                        ToastUtil.shortToast(mContext, R.string.error_network);
                        mNetworkBridge.onReceived(false, mTrId, null);
                    }
                    // Returning here also skips the COUPON_GET step at the end.
                    return;
                }

                try {
                    // Both values come from response.error; if that path is missing the exception
                    // is only printed, code and message keep their initial values, and the reply
                    // is judged by those.
                    tostCode = JsonUtil.getJsonString(jsonObj.getJSONObject("response").getJSONObject("error"), "code");
                    tostMessage = JsonUtil.getJsonString(jsonObj.getJSONObject("response").getJSONObject("error"), "msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On success only one bridge is called: NetworkBridge when present, otherwise the
                // context bridge.
                if (tostCode.equals(Constants.API_RESULT_CODE_SUCCESS)) {
                    if (mNetworkBridge != null) {
                        mNetworkBridge.onReceived(true, mTrId, jsonObj);
                    } else if (mNetworkcoContextBridge != null) {
                        mNetworkcoContextBridge.onReceived(mContext, true, mTrId, jsonObj);
                    }

                } else if ((mTrId == TR_ID.GET_PUSH_LIST) && tostCode.equals("03")) {
                    if (mNetworkBridge != null) {
                        mNetworkBridge.onReceived(true, mTrId, jsonObj);
                    }
                    if (mNetworkcoContextBridge != null) {
                        mNetworkcoContextBridge.onReceived(mContext, true, mTrId, jsonObj);
                    }

                } else {
                    // Any other code shows the server's msg as a toast and gives NetworkBridge the
                    // parsed object with success false, so the listener can still read the error;
                    // the context bridge gets nothing.
                    if (mNetworkBridge != null) {
                        ToastUtil.shortToast(mContext, tostMessage);
                        LogUtil.e(" 토스트  : " + tostMessage);
                        LogUtil.e(" 토스트  : " + tostMessage);
                        LogUtil.e(" 토스트  : " + tostMessage);
                        LogUtil.e(" 토스트  : " + tostMessage);
                        LogUtil.e(" 토스트  : " + tostMessage);
                        LogUtil.e(" 토스트  : " + tostMessage);
                        LogUtil.e(" 토스트  : " + tostMessage);
                        LogUtil.e(" 토스트  : " + jsonObj);
                        mNetworkBridge.onReceived(false, mTrId, jsonObj);

                    }
                }

                // Runs for COUPON_GET after any parsed reply, success or not: if the caller put
                // pushIdx in the map, that push row is updated through
                // SqlDbMgr.updateStateDelPushData.
                if (mTrId == TR_ID.COUPON_GET) {
                    String pushIdx = "";
                    if (mParamMap.containsKey("pushIdx")) {
                        pushIdx = mParamMap.get("pushIdx").toString();
                        SqlDbMgr.getInstance(mContext).updateStateDelPushData(pushIdx);
                    }

                }
            }
        }
    };

    /**
     * Set per id in setUrl; GET sends the map as query text, POST sends it as the form body.
     */
    public enum HTTP_TYPE {
        POST, GET
    }

}
