/*
 * Shows the order form for one store's cart, totals the product prices, offers the user's eligible
 * store coupons and sends the order to the server. newInstance packs the store and product list
 * into arguments, onCreate reads them back, and onViewCreated maps the views, fills the form and
 * totals through setComponent, then requests the coupon list. The coupon reply fills ableList and
 * couponArr, and the list dialog picks from them to set selectedCouponData and totalPrice. The
 * order button checks the input, asks for confirmation, then builds a STORE_ORDER request. A
 * successful reply clears the stored cart for the store and returns to the first pager page.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.ResponseMyCouponList;
import com.tornerex.u00817.dto.coupon.MyCouponData;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.CryptoUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.UIHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements NetworkBridge so each NetworkMgr request started here reports back to onReceived,
 * which branches on the TR_ID of the request.
 */
public class StoreOrderFragment extends BaseFragment implements NetworkBridge {

    /******************************************
     * Widgets
     *****************************************/
    private AQuery mAQuery;

    /**
     * These widget fields are assigned nowhere in this class, so they may be used only after
     * UIHelper.mappingViews runs in onViewCreated.
     */
    private TextView tvArea;
    private LinearLayout frameCoupon;
    private TextView tvCouponName;
    private TextView tvCouponOpt;
    private TextView tvCouponPrice;

    private RelativeLayout frameCouponUse;
    private Button btnList;

    private TextView tvOrderPrice;
    private TextView tvTotalPrice;

    private Button btnCancel;
    private Button btnOrder;

    private EditText editAddress;
    private EditText editPhone;
    private EditText editMemo;
    private RadioGroup rgType;
    private RadioGroup rgCash;

    /******************************************
     * Variables
     *****************************************/
    private StoreData store;
    private ArrayList<PrdData> orderList;
    /**
     * Eligible coupons in the same order as couponArr entries 1..n, so dialog index k maps to
     * ableList index k-1.
     */
    private ArrayList<MyCouponData> ableList = new ArrayList<>();
    /**
     * Null means no coupon is applied, and its sn_no is sent with the order.
     */
    private MyCouponData selectedCouponData;

    /**
     * Labels for the coupon dialog: index 0 is the "not selected" entry, and it stays null until a
     * coupon reply yields at least one eligible coupon.
     */
    private String[] couponArr;
    /**
     * Both are whole-cart amounts in int; totalPrice is orderPrice minus the chosen coupon's
     * dc_amt, or equal to orderPrice with no coupon.
     */
    private int orderPrice = 0;
    private int totalPrice = 0;

    /**************************************************************
     * LifeCycle
     */
    public static StoreOrderFragment newInstance(StoreData store, ArrayList<PrdData> orderList) {
        // The keys "store" and "orders" must match the ones onCreate reads, and both objects go in
        // as Serializable so they survive fragment recreation.
        StoreOrderFragment fragment = new StoreOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable("store", store);
        args.putSerializable("orders", orderList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, store and orderList stay null, and setComponent dereferences
            // both.
            store = (StoreData) getArguments().getSerializable("store");
            orderList = (ArrayList<PrdData>) getArguments().getSerializable("orders");
        }
    }

    @Override    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_order, container, false);
    }

    /**************************************************************
     * Override
     */

    @Override    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setComponent, which writes to the mapped widgets.
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());
        setComponent();
        // Requested after setComponent because the reply filters coupons against the orderPrice
        // computed there.
        requestMyCouponList();
    }

    /**************************************************************
     * Private Method
     */

    private void setComponent() {
        setTop(R.string.title_order);

        // The coupon frame is shown here only when this preference is set, but a coupon reply with
        // eligible coupons also shows it.
        if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_COUPON")) {
            frameCoupon.setVisibility(View.VISIBLE);
        }

        String lastLocation = PreferUtil.getPreferences(getActivity(), "PREF_LAST_LOCATION");
        String lastPhone = PreferUtil.getPreferences(getActivity(), "PREF_LAST_PHONE");
        String phone = PreferUtil.getPreferences(getActivity(), "PREF_PHONE");

        // The address is prefilled from the last order, and the phone falls back to PREF_PHONE
        // when no last phone was saved.
        if (!Common.isNullString(lastLocation)) {
            editAddress.setText(lastLocation);
        }
        if (!Common.isNullString(lastPhone)) {
            editPhone.setText(lastPhone);
        } else {
            editPhone.setText(phone);
        }
        tvArea.setText(store.getDelivery_area());

        // orderPrice is summed anew for each view here, and is the base for every later coupon
        // discount. For example, a 5,000 item with a 1,000 option and count 2 adds 12,000.
        // A count or price that is not numeric throws NumberFormatException.
        orderPrice = 0;
        for (PrdData data : orderList) {
            int cnt = Integer.valueOf(data.getCount());
            int prdPrice = Integer.valueOf(data.getPrice());
            int optPrice = 0;
            if (data.getSelectedOpt() != null) {
                // An option whose idx is "-1" adds no option price, matching order(), which sends
                // option index "0" for it.
                if (!"-1".equals(data.getSelectedOpt().getIdx())) {
                    optPrice = Integer.parseInt(data.getSelectedOpt().getPrice());
                }
            }

            orderPrice += (prdPrice + optPrice) * cnt;
        }
        // Until a coupon is chosen, the payable total equals the order sum.
        totalPrice = orderPrice;
        tvOrderPrice.setText(getString(R.string.prod_price, StringHandler.commaString(orderPrice)));
        tvTotalPrice.setText(getString(R.string.prod_price, StringHandler.commaString(totalPrice)));

        // The cash-receipt choices are visible only while cash is checked, and order() reads
        // rgCash only in that case.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbCash) {
                    rgCash.setVisibility(View.VISIBLE);
                } else {
                    rgCash.setVisibility(View.GONE);
                }
            }
        });

        btnCancel.setOnClickListener(clickListener);
        btnOrder.setOnClickListener(clickListener);
        btnList.setOnClickListener(clickListener);
    }

    private void requestMyCouponList() {
        HashMap<String, Object> input = new HashMap<>();
        LogUtil.w("COUPON_MY_LIST");
        // The request has no parameters, and its reply reaches onReceived as COUPON_MY_LIST.
        new NetworkMgr(getActivity(), TR_ID.COUPON_MY_LIST, input, this, false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnList :
                    showCouponList();
                    break;
                case R.id.btnOrder :
                    orderAction();
                    break;
                case R.id.btnCancel :
                    ((MainActivity)getActivity()).onBackPressed();
                    break;
            }
        }
    };

    private void orderAction() {
        String phone = editPhone.getText().toString();
        String address = editAddress.getText().toString();

        // The order is sent only when the input passes chkParams and the confirm dialog closes
        // with result 1.
        if (chkParams(phone, address)) {
            PopupDialog.showConfirm(getActivity(), 0, R.string.dialog_msg_order,
                    new PopupDialog.OnPopupCloseListener() {
                        @Override        public void OnClose(int result) {
                            if (result == 1) {
                                order();
                            }
                        }
                    });
        }
    }

    private void order() {
        String name = "";
        // Dashes are stripped before the phone is saved and sent, so the next prefill shows the
        // dash-free number.
        String phone = editPhone.getText().toString().replace("-", "");
        String address = editAddress.getText().toString();
        String memo = editMemo.getText().toString();

        // Saved before the request is sent, so these values are kept even when the order fails.
        PreferUtil.setPreferences(getActivity(), "PREF_LAST_LOCATION", address);
        PreferUtil.setPreferences(getActivity(), "PREF_LAST_PHONE", phone);

        HashMap<String, Object> input = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        // Builds "idx:optIdx:cnt" entries joined by "|". For example, product 12 with no option
        // and count 2, then product 15 with option 7 and count 1, give "12:0:2|15:7:1".
        for (int i = 0; i < orderList.size(); i++) {
            PrdData data = orderList.get(i);
            String idx = data.getIdx();
            String cnt = data.getCount();
            String optIdx = "0";
            if (data.getSelectedOpt() != null) {
                if ("-1".equals(data.getSelectedOpt().getIdx()) == false) {
                    optIdx = data.getSelectedOpt().getIdx();
                }
            }

            if (i==0) {
                sb.append(idx).append(":").append(optIdx).append(":").append(cnt);
            } else {
                sb.append("|").append(idx).append(":").append(optIdx).append(":").append(cnt);
            }
        }

        String receipt = "";
        // Card orders send an empty receipt. Cash orders send "deduction" or "proof" for the two
        // receipt buttons, or "none" if neither is checked.
        if (rgType.getCheckedRadioButtonId() == R.id.rbCash) {
            if (rgCash.getCheckedRadioButtonId() == R.id.rbCashType1) {
                receipt = "deduction";
            } else if (rgCash.getCheckedRadioButtonId() == R.id.rbCashType2) {
                receipt = "proof";
            } else {
                receipt = "none";
            }
        }

        input.put("store_idx", store.getIdx());
        input.put("name", name);
        // Phone and address are encrypted with CryptoUtil.encryptoPBE before going into the
        // request, while the memo is sent as typed.
        String encPhone = CryptoUtil.encryptoPBE(phone);
        LogUtil.w(" phone :  " + encPhone);
        input.put("phone", encPhone);
        String encAddress = CryptoUtil.encryptoPBE(address);
        LogUtil.e("address2 : " + encAddress);
        input.put("delivery_address", encAddress);
        input.put("delivery_time", "");
        input.put("delivery_memo", memo);
        input.put("payment_method", rgType.getCheckedRadioButtonId() == R.id.rbCash ? "cash" : "card");
        // With no coupon applied, sn_no is an empty string.
        input.put("sn_no", selectedCouponData != null ? selectedCouponData.getSn_no() : "");
        input.put("products", sb.toString());
        input.put("receipt", receipt);

        LogUtil.w("STORE_ORDER");
        // The reply reaches onReceived as STORE_ORDER.
        new NetworkMgr(getActivity(), TR_ID.STORE_ORDER, input, this);
    }

    /**
     * Checks phone, then address, then payment type, using Common.isNullString for the text
     * fields. The first failure shows its own alert and returns false, so only one message appears
     * per tap.
     */
    private boolean chkParams(String phone, String address) {
        if (Common.isNullString(phone)) {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_contact, null);
            return false;
        }
        if (Common.isNullString(address)) {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_address, null);
            return false;
        }

        // Fails when neither the cash nor the card button is checked.
        if (rgType.getCheckedRadioButtonId() != R.id.rbCash && rgType.getCheckedRadioButtonId() != R.id.rbCard) {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_bill_type, null);
            return false;
        }

        return true;
    }

    /**
     * A result of 0 clears the coupon and a result k > 0 applies ableList[k-1]. A negative result
     * leaves the current choice unchanged.
     */
    private void showCouponList() {
        PopupDialog.showList(getActivity(), getString(R.string.dialog_title_coupon_list), couponArr,
                new PopupDialog.OnPopupCloseListener() {
                    @Override                    public void OnClose(int result) {
                        if (result == 0) {
                            selectedCoupon(null);
                        } else if (result > 0) {
                            selectedCoupon(ableList.get(result -1));
                        }
                    }
                });
    }

    /**
     * Applying a coupon shows its name, terms and discount, stores it as the name view's tag and
     * recomputes the total. A null argument hides those views and restores the full order sum.
     */
    private void selectedCoupon(MyCouponData coupon) {
        if (coupon != null) {
            tvCouponName.setVisibility(View.VISIBLE);
            tvCouponOpt.setVisibility(View.VISIBLE);
            frameCouponUse.setVisibility(View.VISIBLE);

            tvCouponName.setText(coupon.getName());
            tvCouponName.setTag(coupon);
            int minOrderAmt = Integer.parseInt(coupon.getMin_order_amt());
            int dcAmt = Integer.parseInt(coupon.getDc_amt());
            tvCouponOpt.setText(getString(R.string.coupon_content, StringHandler.commaString(minOrderAmt), StringHandler.commaString(dcAmt)));
            tvCouponPrice.setText("-" + getString(R.string.prod_price, StringHandler.commaString(coupon.getDc_amt())));

            // The discount is taken from orderPrice rather than the previous total, so switching
            // coupons never stacks discounts. For example, an order of 12,000 with dc_amt 2,000
            // gives 10,000.
            totalPrice = orderPrice - dcAmt;
            tvTotalPrice.setText(getString(R.string.prod_price, StringHandler.commaString(totalPrice)));

            selectedCouponData = coupon;

        } else {
            tvCouponName.setTag(null);
            tvCouponName.setVisibility(View.GONE);
            tvCouponOpt.setVisibility(View.GONE);
            frameCouponUse.setVisibility(View.GONE);

            totalPrice = orderPrice;
            tvTotalPrice.setText(getString(R.string.prod_price, StringHandler.commaString(totalPrice)));

            selectedCouponData = null;
        }

    }

    /**************************************************************
     * NetworkBridge Implement
     */

    @Override    public void onReceived(boolean success, TR_ID trId, JSONObject json) {
        // Failed replies are ignored, so no branch below runs for them.
        if (success) {
            LogUtil.d("  " + trId + "  :  " + json);
            if (trId == TR_ID.STORE_ORDER) {
                // After a successful order, the locally stored cart for this store is cleared.
                SqlDbMgr.getInstance(getActivity()).clearStoreDatas(store.getIdx());

                PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_order_complete, new PopupDialog.OnPopupCloseListener() {
                    @Override
                    public void OnClose(int result) {
                        getMain().allRemoveFragment(); // 홈 탭에서 주문했으면 페이지가 바뀌지 않아 주문 화면이 남는다
                        // Navigation waits until the completion alert closes.
                        getMain().setViewPagerPosition(0);
                    }
                });

            } else if (trId == TR_ID.COUPON_MY_LIST) {
                Gson gson = new Gson();
                // Gson maps the whole reply onto ResponseMyCouponList, and the coupon list is read
                // from response.data.coupons.
                ResponseMyCouponList dto = gson.fromJson(json.toString(), ResponseMyCouponList.class);
                ArrayList<MyCouponData> ary = dto.getResponse().getData().getCoupons();
                if (ary != null && ary.size() > 0) {
                    // The list is rebuilt only when the reply has coupons, so an empty reply keeps
                    // any earlier entries.
                    ableList.clear();
                    for (MyCouponData data : ary) {
                        // 다운받은 쿠폰. ( 가맹점용, 사용중 )
                        if ("st".equals(data.getCp()) && "on".equals(data.getType())) {
                            // A coupon is kept only if it belongs to this store and the order
                            // meets its minimum. For example, min_order_amt 10,000 with orderPrice
                            // 12,000 passes, but 15,000 would not.
                            if (store.getIdx().equals(data.getStore_idx())) {
                                int minOrderAmt = Integer.parseInt(data.getMin_order_amt());
                                if (orderPrice >= minOrderAmt) {
                                    ableList.add(data);
                                }
                            }
                        }
                    }

                    if (ableList.size() > 0) {
                        DecimalFormat df = new DecimalFormat("#,###");

                        frameCoupon.setVisibility(View.VISIBLE);
                        // One slot more than ableList, for the leading "not selected" entry.
                        couponArr = new String[ableList.size() + 1];
                        couponArr[0] = getString(R.string.not_select);
                        for (int i = 1; i < ableList.size() + 1; i++) {
                            MyCouponData data = ableList.get(i - 1);
                            int minOrderAmt = Integer.parseInt(data.getMin_order_amt());
                            int dcAmt = Integer.parseInt(data.getDc_amt());
                            couponArr[i] = getString(R.string.store_opt2, data.getName(), df.format(minOrderAmt), df.format(dcAmt));
                        }
                    }

                } else {
                    // A null or empty coupon list hides the coupon frame, even when the preference
                    // in setComponent had shown it.
                    frameCoupon.setVisibility(View.GONE);
                }

            } else if (trId == TR_ID.COUPON_USE) {
                // A COUPON_USE reply leads straight to sending the order through order().
                order();
            }
        }
    }

}
