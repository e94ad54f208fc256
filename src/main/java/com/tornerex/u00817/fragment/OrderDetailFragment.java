/*
 * Shows one order's details, identified by the order key passed through the fragment arguments.
 * The factory stores that key in a Bundle, and onCreate reads it back, so the key survives the
 * fragment being recreated. When the view is ready the fields are bound and the phone field gets a
 * formatter. The detail request is then sent, and onReceived fills every text view from the
 * "$.response.data" part of the reply. The product rows are built into orderPrdFrame last.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.order.OrderDetailData;
import com.tornerex.u00817.dto.order.OrderNewData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.OrderPrdViewUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.UIHelper;
import com.jayway.jsonpath.JsonPath;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OrderDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderDetailFragment extends BaseFragment implements NetworkBridge {
    private static final String ARG_PARAM1 = "idx";

    private String idx;

    private AQuery mAQuery;

    //주문 번호
    private TextView tvOrderNum;
    //주문 일시
    private TextView tvOrderTime;
    //주문 상태
    private TextView tvOrderStatus;

    //연락처
    private TextView tvOrderPhone;
    //주소
    private TextView tvOrderAddress;
    //메모
    private TextView tvOrderMemo;

    //상품금액
    private TextView tvOrderPricePrd;
    //배송비
    private TextView tvOrderPricePost;
    //결제금액
    private TextView tvOrderPriceTotal;
    //할인금액
    private TextView tvOrderPriceSale;

    //prod list
    private LinearLayout orderPrdFrame;


    /**
     * Passing the key through setArguments rather than a field keeps it available when the system
     * recreates the fragment from its saved state.
     */
    public static OrderDetailFragment newInstance(String idx) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, idx);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, idx stays null and the request is sent with a null "idx".
            idx = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_detail_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIHelper.mappingViews(this);

        mAQuery = new AQuery(getActivity());

        setComponent();

        requestData();
    }

    private void setComponent() {
        setTop(R.string.title_order_list);

        // The watcher reformats the number whenever the field's text changes, including the
        // setText call made when the response arrives.
        tvOrderPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    private void requestData() {
        //요청값 세팅
        HashMap<String, Object> params = new HashMap<>();
        //주문번호
        params.put("idx", idx);

        //요청
        LogUtil.w("GET_ORDER_DETAIL_NEW");
        new NetworkMgr(getActivity(), TR_ID.GET_ORDER_DETAIL_NEW, params, this);
    }

    @Override
    public void onReceived(boolean success, TR_ID trId, JSONObject jsonObject) {
        if (success) {
            LogUtil.d("  " + trId + "  :  " + jsonObject);

            if (trId == TR_ID.GET_ORDER_DETAIL_NEW) {
                // JsonPath pulls the "$.response.data" subtree and maps it straight to
                // OrderDetailData using the Gson-backed configuration, so no wrapper response
                // class is needed.
                OrderDetailData orderDetail = JsonPath.using(JsonPathUtil.getGsonConf())
                        .parse(jsonObject.toString())
                        .read("$.response.data", OrderDetailData.class);
                OrderNewData order = orderDetail.getOrder();

                // The displayed order number is the first ten characters of regdate with dashes
                // removed, followed by idx. For example, "YYYY-MM-DD hh:mm" with idx 57 becomes
                // "YYYYMMDD57". This requires regdate to be at least ten characters long.
                tvOrderNum.setText(order.getRegdate().substring(0,10).replace("-", "") + order.getIdx());
                tvOrderTime.setText(order.getRegdate());
                tvOrderStatus.setText(order.getStatus_string());
                tvOrderPhone.setText(order.getPhone());
                tvOrderAddress.setText(order.getDelivery_address());
                tvOrderMemo.setText(order.getOrder_request());

                // Each amount is comma-grouped by StringHandler and then placed into the shared
                // prod_price format string.
                tvOrderPricePrd.setText(getString(R.string.prod_price, StringHandler.commaString(order.getOrder_price())));
                tvOrderPricePost.setText(getString(R.string.prod_price, StringHandler.commaString(order.getDelivery_pay())));
                tvOrderPriceTotal.setText(getString(R.string.prod_price, StringHandler.commaString(order.getTotal_price())));

                // With no coupon in the response, the discount row still shows a formatted zero
                // rather than being left blank.
                if (orderDetail.getCoupon() != null) {
                    tvOrderPriceSale.setText(getString(R.string.prod_price, StringHandler.commaString(orderDetail.getCoupon().getDiscount_amount())));
                } else {
                    tvOrderPriceSale.setText(getString(R.string.prod_price, "0"));
                }

                // The product views are built into orderPrdFrame from the products list taken from
                // the same response.
                OrderPrdViewUtil.getPrdView(getActivity(), orderPrdFrame, orderDetail.getProducts());
            }
        }
    }
}
