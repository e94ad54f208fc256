/*
 * Runs the checkout screen for a cart list handed in through newInstance. setComponent sums the
 * item prices, applies the free-delivery threshold and fills the form from saved preferences.
 * requestMyCouponList then fetches the user's coupons, and onReceived keeps the usable ones and
 * preselects the first. The fields orderPrice, postPrice, totalPrice and selectedCoupon are shared
 * by the price display, the coupon picker and the order request. The order button goes through
 * orderAction, which validates the form and checks the ordering hours before newOrder builds a
 * NEW_ORDER request; onReceived handles each network reply by its TR_ID.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.common.Constants;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.ResponseMyCouponList;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.coupon.MyCouponData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.CryptoUtil;
import com.tornerex.u00817.utils.ImageUtils;
import com.tornerex.u00817.utils.LogCollect;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.SystemUtil;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.UIHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link OrderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderFragment extends BaseFragment implements NetworkBridge {

    /**
     * Bundle key for the order list; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Coupons that passed the filter in onReceived. Entry i here is shown as couponArr[i + 1],
     * because slot 0 of the picker is the "not selected" choice.
     */
    private ArrayList<MyCouponData> ableList = new ArrayList<MyCouponData>();
    /**
     * Coupon currently applied to totalPrice, or null; newOrder reads its sn_no and idx when the
     * coupon row is visible.
     */
    private MyCouponData selectedCoupon;

    private ScrollView scrollView;
    private RelativeLayout frameCouponUse;
    private LinearLayout frameType, frameCoupon, framePhone, framePostNotice;
    private EditText editMemo, editTime;
    private EditText editAddress, editPoint, editPhone;
    private Button btnCancel, btnList, btnOrder;

    private RadioGroup short_YN;

    private TextView tvArea, tvTime, tvPostNotice;
    private TextView tvTotalPrice, tvCouponName, tvCouponOpt, tvCouponPrice;
    private TextView tvOrderPrice, tvPostPrice, tvMemoTitle, tvCashTypeGuide;
    private TextView tvchkYN, tvTimeTerm;

    /**
     * Picker labels built from ableList; stays null until a coupon reply yields at least one
     * usable coupon.
     */
    private String[] couponArr;
    private Spinner rgType, rgCash;

    private int orderPrice = 0; //주문 총금액
    private int totalPrice = 0; //실제 결제 금액( 주문금액 + 배달금액 - 쿠폰할인 금액)
    /**
     * Starts from PREF_ORDER_POST_PAY and is set to 0 in setComponent once orderPrice reaches the
     * free-delivery threshold.
     */
    private int postPrice; //배달금액

    /**
     * setComponent and newOrder iterate this without a null check, so the fragment needs the
     * arguments set by newInstance.
     */
    private ArrayList<CategoryDetailData> orderList; // 주문정보
    private AQuery mAQuery;
    /**
     * Built once per view creation and sent with NEW_ORDER, so repeated order attempts on the same
     * screen reuse one code.
     */
    private String orderCode;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OrderFragment.
     */
    public static OrderFragment newInstance(ArrayList<CategoryDetailData> orderList) {
        // The list is stored as a Serializable argument so it comes back when the system recreates
        // the fragment.
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, orderList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i("결제VIEW:onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast; the value is whatever newInstance stored under ARG_PARAM1.
            orderList = (ArrayList<CategoryDetailData>) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("결제VIEW:onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.i("결제VIEW:onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());
        // Format is ORDER_, app id, device id and current epoch milliseconds joined by
        // underscores.
        orderCode = "ORDER_" + Constants.APP_ID + "_" + SystemUtil.getDeviceId(getActivity()) + "_" + System.currentTimeMillis();

        LogUtil.i("결제VIEW:onViewCreated setComponent");
        // Must run before requestMyCouponList, because the coupon filter in onReceived compares
        // each coupon's minimum amount with the orderPrice computed here.
        setComponent();

        LogUtil.i("결제VIEW:onViewCreated requestMyCouponList");
        //Coupon list 조회
        requestMyCouponList();

        // This starts the self-rescheduling loop. The handler only re-posts message 0 every 10000
        // ms and does nothing else on each tick; onDestroyView stops it.
        mHandler.sendEmptyMessage(0);
        LogUtil.i("결제VIEW:onViewCreated END");
    }

    @Override
    public void onDestroyView() {
        // Removes the pending tick; without it the handler would keep re-posting itself after the
        // view is gone.
        mHandler.removeMessages(0);
        super.onDestroyView();
    }

    // 결제 화면 구성
    private void setComponent() {
        setTop(R.string.title_order);
        String[] billTypes = {getString(R.string.bill_type_cash), getString(R.string.bill_type_card)};
        String[] cashReceiptTypes = {getString(R.string.bill_type_cash1), getString(R.string.bill_type_cash2), getString(R.string.bill_type_cash3)};
        final ArrayAdapter billTypeAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, billTypes);
        final ArrayAdapter cashReceiptAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, cashReceiptTypes);
        rgType.setAdapter(billTypeAdapter); //영수증 결제 Spinner 초기화
        // Index 1 of billTypes is the card entry, so card is preselected and the receipt spinner
        // is hidden by the listener below; rgCash defaults to its third option.
        rgType.setSelection(1);
        rgCash.setAdapter(cashReceiptAdapter);
        rgCash.setSelection(2);

        // The coupon row is shown from this flag, but the coupon reply can hide it again when no
        // usable coupon is found.
        if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_COUPON")) {
            frameCoupon.setVisibility(View.VISIBLE);
        }

        framePhone.setVisibility(View.GONE);

        tvMemoTitle.setText(R.string.add_prod);
        editMemo.setHint(R.string.hint_add_prod);
        tvCashTypeGuide.setVisibility(View.VISIBLE);

        String lastLocation = PreferUtil.getPreferences(getActivity(), "PREF_LAST_LOCATION");
        String lastPoint = PreferUtil.getPreferences(getActivity(), "PREF_LAST_POINT");
        String lastPhone = PreferUtil.getPreferences(getActivity(), "PREF_LAST_PHONE");
        String phone = PreferUtil.getPreferences(getActivity(), "PREF_PHONE");

        // Prefills the form from the plain-text values newOrder saved for the last order; point
        // and phone fall back to PREF_PHONE when nothing was saved.
        if (!Common.isNullString(lastLocation))
            editAddress.setText(lastLocation);
        if (Common.isNullString(lastPoint))
            editPoint.setText(phone);
        else
            editPoint.setText(lastPoint);
        if (Common.isNullString(lastPhone))
            editPhone.setText(phone);
        else
            editPhone.setText(lastPhone);

        // 배달지역 세팅
        tvArea.setText(PreferUtil.getPreferences(getActivity(), "PREF_ORDER_AREA"));

        // 배달시간 세팅
        tvTime.setText(PreferUtil.getPreferences(getActivity(), "PREF_ORDER_START_TIME") + "~" + PreferUtil.getPreferences(getActivity(), "PREF_ORDER_END_TIME"));

        // 배달금액 세팅.. 할인금액 제외
        int noChargePrice = Integer.valueOf(PreferUtil.getPreferences(getActivity(), "PREF_ORDER_FREE_PAY"));
        // Both preference values must hold integer strings; an empty or non-numeric value makes
        // Integer.valueOf throw NumberFormatException here.
        postPrice = Integer.valueOf(PreferUtil.getPreferences(getActivity(), "PREF_ORDER_POST_PAY")); //기본 배달금액 셋팅

        // Adds count × price for each item onto the orderPrice field, e.g. 2 × 3000 + 1 × 5000 =
        // 11000.
        for (CategoryDetailData item : orderList) {
            int count = Integer.valueOf(item.getCount());
            int price = Integer.valueOf(item.getPrice());
            orderPrice += count * price;
        }

        tvOrderPrice.setText(getString(R.string.prod_price, StringHandler.commaString(orderPrice)));
        // A threshold of 0 means delivery is never free. Otherwise, with a threshold of 15000, an
        // order of 11000 keeps the fee and an order of 16000 sets postPrice to 0.
        if (noChargePrice == 0) {

        } else {
            if (orderPrice < noChargePrice) {

            } else {
                postPrice = 0; //무료배달 적용
            }
        }
        tvPostPrice.setText(getString(R.string.prod_price, StringHandler.commaString(postPrice)));

        // Total before any coupon; selectedCoupon recomputes it from the same two parts.
        totalPrice = orderPrice + postPrice; // totalPrice 는 실제 결제금액..
        tvTotalPrice.setText(getString(R.string.prod_price, StringHandler.commaString(totalPrice)));

        // 영수증 결제 Spinner 셋팅
        rgType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Shows the cash-receipt spinner only when the displayed text of the selected entry
            // equals the cash label.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (rgType.getSelectedItem().toString().equals(getString(R.string.bill_type_cash))) {
                    rgCash.setVisibility(View.VISIBLE);
                } else {
                    rgCash.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 각 버튼들 클릭 이벤트 등록
        btnCancel.setOnClickListener(clickListener);
        btnOrder.setOnClickListener(clickListener);
        btnList.setOnClickListener(clickListener);

        // Lets the memo field scroll its own text inside the ScrollView by blocking the parent
        // from stealing the gesture until the finger lifts.
        editMemo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (view.getId() == R.id.editMemo) {
                    // Disallow the touch request for parent scroll on touch of child view
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK strips the pointer index bits so ACTION_UP is
                    // matched for any pointer.
                    if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        // Allow the touch request for parent scroll on touch of child view
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the event to the EditText for normal cursor and focus
                // handling.
                return false;
            }
        });

        // 주의사항
        if (Common.isNotNullString(PreferUtil.getPreferences(getActivity(), "PREF_ORDER_NOTICE"))) {
            framePostNotice.setVisibility(View.VISIBLE);
            tvPostNotice.setText(PreferUtil.getPreferences(getActivity(), "PREF_ORDER_NOTICE"));
        }

        // The phone number comes only from preferences; the field is disabled and dimmed so it
        // cannot be edited.
        editPhone.setEnabled(false);
        ImageUtils.setAlpha(editPhone,0.7f);
    }

    // 10초 간격으로 자신을 다시 예약함
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mHandler.sendEmptyMessageDelayed(0, 10000);
        }
    };

    /**
     * One listener shared by the three buttons, dispatching on view id. Analytics events are sent
     * only when mTracker is non-null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnCancel: // 취소하기 버튼 클릭
                    ((MainActivity) getActivity()).onBackPressed();
                    if(mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("주문")
                                .setAction("취소")
                                .build());
                    }
                    break;
                case R.id.btnOrder: // 주문하기 버튼 클릭
                    LogUtil.e("주문하기 버튼 클릭.");
                    // The order event is tracked on every click, whether or not validation later
                    // stops the order.
                    orderAction();
                    if(mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("주문")
                                .setAction("주문하기")
                                .build());
                    }
                    break;
                case R.id.btnList: // 쿠폰 버튼 클릭
                    showCouponList();
                    break;

                default:
                    break;
            }
        }
    };

    private void requestMyCouponList() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        LogUtil.w("COUPON_MY_LIST");
        // The reply is handled in onReceived under COUPON_MY_LIST.
        new NetworkMgr(getActivity(), TR_ID.COUPON_MY_LIST, param, this, false);
    }

    private void requestUseCoupon() {
        // Reads the coupon stored as the tag by selectedCoupon; the tag is null when no coupon is
        // chosen, so this is only valid with a coupon selected. A successful COUPON_USE reply
        // leads to newOrder.
        MyCouponData data = (MyCouponData) tvCouponName.getTag();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("sn_no", data.getSn_no());
        param.put("cp", data.getCp());
        LogUtil.w("COUPON_USE");
        new NetworkMgr(getActivity(), TR_ID.COUPON_USE, param, this, false);


    }

    //주문 유효성검사
    private void orderAction() {
        // 파라미터 체크
        String phone = editPhone.getText().toString();
        String point = editPoint.getText().toString();
        String address = editAddress.getText().toString();
        // Read only so the values can be passed to chkParams; newOrder reads the fields again.
        String time = editTime.getText().toString(); //텍스트폼

        // 파라미터 유효성 검사
        if (!chkParams(phone, point, address, time)) {
        } else {
            LogUtil.e("주문팝업 .. ");
            //주문가능시간 확인
            if (checkOrderTime()) {
                // Inside the ordering hours the order is sent at once; outside them the user must
                // confirm first.
                newOrder();
            } else {
                //주문가능시간 안내
                String start = PreferUtil.getPreferences(getActivity(), "PREF_ORDER_START_TIME");
                String end = PreferUtil.getPreferences(getActivity(), "PREF_ORDER_END_TIME");
                LogUtil.e(" 배송시간 지남으로 인한 다음 날 배송 팝업");
                LogUtil.e(" startTime " + start);
                LogUtil.e(" endTime " + end);
                long now = System.currentTimeMillis();
                Date currentDate = new Date(now);
                SimpleDateFormat dayHourMinuteFormat = new SimpleDateFormat("HHmm");
                String hhmm = dayHourMinuteFormat.format(currentDate);
                LogUtil.e(" hhmm " + hhmm);

                String message = getString(R.string.dialog_msg_order_success2); // 다음 날 배달 안내

                // Compares HHmm numbers. For start "10:00", now 0930 gives 1000 > 930, so the
                // before-opening message is used; at 2300 the next-day message stays.
                if (Integer.parseInt(start.replace(":", "")) > Integer.parseInt(hhmm)) {
                    message = getString(R.string.dialog_msg_order_success3); // 영업 시작 전이면 당일 배달 안내
                }

                // The chosen message resource needs a format placeholder that receives the start
                // time.
                message = String.format(message, start);

                PopupDialog.showConfirm(getActivity(), "", message, new PopupDialog.OnPopupCloseListener() {

                    @Override
                    public void OnClose(int closeId) {
                        // Only close id 1 (confirm) places the order; any other choice drops it.
                        if (closeId == 1)
                            newOrder();
                    }
                });
            }
        }
    }


    // 신규 주문 이쪽에서 처리함.
    private void newOrder() {
        String phone = editPhone.getText().toString();
        String point = editPoint.getText().toString();
        String address = editAddress.getText().toString();
        String time = editTime.getText().toString();
        String memo = editMemo.getText().toString();

        LogUtil.e("주문시작 .. ");

        // Saved before encryption, so setComponent prefills plain text on the next order.
        PreferUtil.setPreferences(getActivity(), "PREF_LAST_LOCATION", address);
        PreferUtil.setPreferences(getActivity(), "PREF_LAST_POINT", point);
        PreferUtil.setPreferences(getActivity(), "PREF_LAST_PHONE", phone);

        HashMap<String, Object> param = new HashMap<String, Object>();

        // 주문상품 리스트
        JSONArray jarr = new JSONArray();
        JSONObject info;

        try {
            info = new JSONObject();
            for (CategoryDetailData item : orderList) {
                info.put(item.getIdx(), item.getCount());
            }
            jarr.put(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.e("phone2222222 :" + phone);
        LogUtil.e("phone2222222 :" + phone);
        LogUtil.e("phone2222222 :" + phone);
        LogUtil.e("phone2222222 :" + phone);
        LogUtil.e("phone2222222 :" + phone);
        LogUtil.e("phone2222222 :" + phone);
        // Phone, address and point are passed through encryptoPBE before being sent; memo and
        // delivery time go as typed.
        phone = CryptoUtil.encryptoPBE(phone);

        LogUtil.w(" phone :  " + phone);


        param.put("phone", phone);
        param.put("order_product", jarr.toString());
        // All prices are sent as strings; totalPrice already includes the coupon discount applied
        // by selectedCoupon.
        param.put("total_price", String.valueOf(totalPrice));// 실제 결제금액
        param.put("order_price", String.valueOf(orderPrice));
        param.put("delivery_pay", String.valueOf(postPrice));
        //shortYN 체크항목.
        int id = short_YN.getCheckedRadioButtonId();
        if (id == R.id.rg_yes)
            param.put("short_YN", "Y");
        else
            param.put("short_YN", "N");

        // Sends 1 when the cash label is selected and 2 otherwise.
        param.put("pay_type", rgType.getSelectedItem().toString().equals(getString(R.string.bill_type_cash)) ? "1" : "2");


        address = CryptoUtil.encryptoPBE(address);

        LogUtil.e("address2 : "+ address);
        param.put("delivery_address", address);

        param.put("order_request", memo);

        point = CryptoUtil.encryptoPBE(point);

        LogUtil.w(" point2 :  " + point);
        LogUtil.w(" point2 :  " + point);
        LogUtil.w(" point2 :  " + point);
        LogUtil.w(" point2 :  " + point);
        LogUtil.w(" point2 :  " + point);
        param.put("point_number", point);
        param.put("delivery_time", time);

        param.put("order_code", orderCode);

        // isShown is true only when the view and all its ancestors are visible. selectedCoupon
        // makes frameCouponUse visible exactly when it also sets selectedCoupon to a non-null
        // coupon.
        if (frameCouponUse.isShown()) {
            param.put("sn_no", selectedCoupon.getSn_no());
            param.put("coupon_idx", selectedCoupon.getIdx());
        }
        LogUtil.w("NEW_ORDER");
        // The reply is handled in onReceived under NEW_ORDER.
        new NetworkMgr(getActivity(), TR_ID.NEW_ORDER, param, this);

    }

    /**
     * Checks phone, point, address and the short_YN choice in that order; the first failure shows
     * its alert and returns false. The time value is not checked.
     */
    private boolean chkParams(String phone, String point, String address, String time) {
        if (Common.isNullString(phone)) {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_contact, null);
            return false;
        }
        if (Common.isNullString(point)) {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_point, null);
            return false;
        }
        if (Common.isNullString(address)) {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_address, null);
            return false;
        }
        int id = short_YN.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        if (id == -1) {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_chkYN, null);
            return false;
        }

        return true;
    }

    private boolean checkOrderTime() {
        //주문가능시간 server에서 넘어오는 시간을 적용함.
        String start = PreferUtil.getPreferences(getActivity(), "PREF_ORDER_START_TIME");
        String end = PreferUtil.getPreferences(getActivity(), "PREF_ORDER_END_TIME");
        long now = System.currentTimeMillis();
        String currentDate = TimeUtils.getLogTime(now, 3);

        // Joins today's date from TimeUtils.getLogTime (format 3) with the stored HH:mm start and
        // end plus ":00", and lets TimeUtils.isInDate decide whether the current time lies between
        // them.
        return TimeUtils.isInDate(currentDate + " " + start + ":00", currentDate + " " + end + ":00");
    }


    private void showCouponList() {
        PopupDialog.showList(getActivity(), getString(R.string.dialog_title_coupon_list), couponArr, new PopupDialog.OnPopupCloseListener() {

            @Override
            public void OnClose(int closeId) {
                // Close id 0 clears the coupon; an id above 0 maps to ableList[closeId - 1], e.g.
                // 2 selects ableList[1]. Negative ids change nothing.
                if (closeId == 0) {// 사용 안 함 선택
                    selectedCoupon(null); //쿠폰사용 없음
                } else if (closeId > 0) {
                    selectedCoupon(ableList.get(closeId - 1));
                }
            }
        });
    }

    /**
     * Recomputes totalPrice from orderPrice + postPrice on every call, so switching coupons never
     * stacks discounts; e.g. 11000 + 3000 - 2000 = 12000.
     */
    private void selectedCoupon(MyCouponData data) {
        if (data != null) {
            tvCouponName.setVisibility(View.VISIBLE);
            tvCouponOpt.setVisibility(View.VISIBLE);
            frameCouponUse.setVisibility(View.VISIBLE);

            tvCouponName.setText(data.getName());
            tvCouponName.setTag(data);
            // Both amounts must be integer strings, or parseInt throws NumberFormatException.
            int minOrderAmt = Integer.parseInt(data.getMin_order_amt());
            int dcAmt = Integer.parseInt(data.getDc_amt());
            tvCouponOpt.setText(getString(R.string.coupon_content, StringHandler.commaString(minOrderAmt), StringHandler.commaString(dcAmt)));
            tvCouponPrice.setText(getString(R.string.prod_price, StringHandler.commaString(data.getDc_amt())));

            totalPrice = orderPrice + postPrice;
            totalPrice = totalPrice - dcAmt;
            tvTotalPrice.setText(getString(R.string.prod_price, StringHandler.commaString(totalPrice)));
            this.selectedCoupon = data;
        } else {
            tvCouponName.setTag(null);
            tvCouponName.setVisibility(View.GONE);
            tvCouponOpt.setVisibility(View.GONE);
            frameCouponUse.setVisibility(View.GONE);
            this.selectedCoupon = null;

            totalPrice = orderPrice + postPrice;
            tvTotalPrice.setText(getString(R.string.prod_price, StringHandler.commaString(totalPrice)));
        }
    }


    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject res) {
        if (isSuccess) {
            LogUtil.d("  " + trId + "  :  " + res);
            if (trId == TR_ID.NEW_ORDER) {
                JSONObject redata;
                try {
                    redata = new JSONObject();
                    // Sends the order code and final total through LogCollect; a JSONException
                    // only skips this report.
                    redata.put("orderCode", orderCode);
                    redata.put("totalPrice", totalPrice);
                    LogCollect.sendOrder(getActivity(), redata.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Removes the ordered items from the cart, stores them as previous-cart data, then
                // refreshes the cart display.
                SqlDbMgr.getInstance(getActivity()).deleteCartDatas(orderList);
                SqlDbMgr.getInstance(getActivity()).putCartBeforeDatas(orderList);
                refreshCart();

                PopupDialog.showConfirm(getActivity(), 0, R.string.dialog_msg_order_complete, new PopupDialog.OnPopupCloseListener() {

                    @Override
                    public void OnClose(int closeId) {
                        // Close id 1 opens the order list; any other choice clears all fragments
                        // and returns the pager to its first page.
                        if (closeId == 1) {
                            getMain().removeOrderFragment();
                            getMain().setOrderListFragment();
                        } else {
                            getMain().allRemoveFragment(); // 홈 탭에서 주문했으면 페이지가 바뀌지 않아 주문 화면이 남는다
                            getMain().setViewPagerPosition(0);
                        }
                    }
                });

                if(mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("주문")
                            .setAction("주문성공")
                            .build());
                }

            } else if (trId == TR_ID.COUPON_MY_LIST) {
                Gson gson = new Gson();
                // Parses the whole reply with Gson and walks response → data → coupons; a missing
                // level along that chain throws NullPointerException.
                ResponseMyCouponList orderCouponList = gson.fromJson(res.toString(), ResponseMyCouponList.class);
                ArrayList<MyCouponData> list = orderCouponList.getResponse().getData().getCoupons();

                if (list != null && list.size() > 0) {

                    for (MyCouponData data : list) {
                        // Keeps a coupon only when cp is "mt", its type is "on" or "onoff", and
                        // orderPrice meets its minimum, e.g. a minimum of 10000 passes with an
                        // order of 11000.
                        if ("mt".equals(data.getCp())) {
                            if ("on".equals(data.getType()) || "onoff".equals(data.getType())) {
                                int chkorderPrice = Integer.parseInt(data.getMin_order_amt()); //사용가능한 쿠폰
                                if (orderPrice >= chkorderPrice) {
                                    ableList.add(data);
                                }
                            }
                        }
                    }

                    if (ableList.size() > 0) {
                        DecimalFormat format = new DecimalFormat("#,###");
                        frameCoupon.setVisibility(View.VISIBLE);
                        // The array has one more slot than ableList because index 0 holds the "not
                        // selected" label.
                        couponArr = new String[ableList.size() + 1];
                        couponArr[0] = getString(R.string.not_select);
                        for (int i = 1; i < ableList.size() + 1; i++) {
                            MyCouponData data = ableList.get(i - 1);
                            int minOrderAmt = Integer.parseInt(data.getMin_order_amt());
                            int dcAmt = Integer.parseInt(data.getDc_amt());
                            couponArr[i] = data.getName() + "\n" + getString(R.string.coupon_content, format.format(minOrderAmt), format.format(dcAmt));
                        }
                        // The first usable coupon is applied automatically, which also lowers
                        // totalPrice.
                        selectedCoupon(ableList.get(0));
                    } else {
                        frameCoupon.setVisibility(View.GONE);
                    }
                } else {
                    frameCoupon.setVisibility(View.GONE);
                }

            } else if (trId == TR_ID.COUPON_USE) {
                // A successful COUPON_USE reply places the order through newOrder.
                newOrder();
            }
        }
    }

    /**
     * Writes the time left until closing to tvTimeTerm by subtracting HHmm numbers. Any parse
     * failure is caught and leaves the text unchanged.
     */
    private void lasttime() {
        try {
            SimpleDateFormat dayHourMinuteFormat = new SimpleDateFormat("HHmm");
            String now = dayHourMinuteFormat.format(new Date());
            String start = PreferUtil.getPreferences(getActivity(), "PREF_ORDER_START_TIME").replaceAll(":", "");
            String end = PreferUtil.getPreferences(getActivity(), "PREF_ORDER_END_TIME").replaceAll(":", "");
            // The window check is inclusive at both ends and uses HHmm numbers, so a span that
            // crosses midnight never matches.
            if (Integer.parseInt(now) >= Integer.parseInt(start) && Integer.parseInt(now) <= Integer.parseInt(end)) {

                int term = Integer.parseInt(end) - Integer.parseInt(now);
                // HHmm 차이에서 시간 자리 내림 보정 (100 - 60)
                if (term % 100 > 59) {
                    // For example, end 2200 and now 2130 give 70; 70 % 100 > 59, so 40 is removed,
                    // giving 30, shown as 0 hours 30 minutes. End 2200 and now 2100 give 100,
                    // shown as 1 hour 0 minutes.
                    term = term - 40;
                }
                tvTimeTerm.setText("(마감까지 " + Integer.toString(term / 100) + "시간 " + Integer.toString(term % 100) + "분 님있습니다.)");

            } else {
                // Outside the window only the reservation-only text is shown.
                tvTimeTerm.setText("(예약 배송만 가능)");
            }
        } catch (Exception e) {

        }
    }
}
