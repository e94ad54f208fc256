/*
 * Shows one store's cart, read from the local SQL database by the store's idx, with a running
 * total and an order button. newInstance puts the StoreData in the arguments, onCreate reads it
 * back, and onViewCreated then loads the cart rows and the total, so data must be set before the
 * view is built. While the fragment is resumed, a local STORE_CHANGE broadcast recomputes the
 * total from the database. Ordering needs a non-empty cart, the current time inside the store's
 * hours, and a total of at least the store's minimum delivery amount; it then hands the store and
 * rows to the main screen.
 */
package com.tornerex.u00817.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.StoreCartListAdapter;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;

/**
 * @file StoreCartFragment.java
 * @brief 스토어 장바구니
 */
public class StoreCartFragment extends BaseFragment {

    //region components
    private ListView listView;
    private TextView tvTotalPrice;
    private Button btnOrder;
    private StoreCartListAdapter adapter;
    //endregion

    //region attributes
    private StoreData data;
    /**
     * Rows loaded from the database for this store; allDelete clears this list together with the
     * adapter.
     */
    private ArrayList<PrdData> cartList = null;
    /**
     * Last total read from the database by setPrice; orderAction compares it with the minimum
     * delivery amount.
     */
    private int totalPrice;
    //endregion

    //region listener
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btnOrder:
                    orderAction();
                    break;
            }
        }
    };

    /**
     * The intent's contents are not read; any STORE_CHANGE just reloads the total.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPrice();
        }
    };
    //endregion

    public static StoreCartFragment newInstance(StoreData data) {
        StoreCartFragment fragment = new StoreCartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = (StoreData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        setData();
        setComponent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause, so totals refresh only
        // while the fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("STORE_CHANGE"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * 선택된 상품 데이터 읽어오기
     */
    private void setData() {
        // Relies on data from the arguments; a fragment not built through newInstance has null
        // data at this point.
        cartList = SqlDbMgr.getInstance(getActivity()).selectStoreDatas(data.getIdx());
    }

    private void setComponent() {
        btnOrder.setOnClickListener(clickListener);
        // The total is computed before the list is filled, so totalPrice is ready for the first
        // order tap.
        setPrice();
        // The footer is added before setAdapter, which is the order older ListView versions
        // require.
        listView.addFooterView(getFooterView());
        adapter = new StoreCartListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setList(cartList);
    }

    /**
     * 가격을 계산
     */
    private void setPrice() {
        // The total is taken from the database rather than summed from the adapter rows.
        totalPrice = SqlDbMgr.getInstance(getActivity()).selectStorePrdTotalPrice(data.getIdx());
        tvTotalPrice.setText(StringHandler.commaString(totalPrice));
    }

    /**
     * 리스트 푸터뷰
     */
    private View getFooterView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.item_footer_empty_60, null);
    }

    /**
     * 전체 삭제
     */
    private void allDelete() {
        if (adapter.getList().size() > 0) {
            PopupDialog.showConfirm(getActivity(), 0, R.string.dialog_msg_delete_cart, new PopupDialog.OnPopupCloseListener() {
                @Override
                public void OnClose(int result) {
                    if (result == 1) {
                        // Only result 1 deletes. The database rows are removed first, then the
                        // adapter and the local list, and setPrice reloads the cleared total.
                        SqlDbMgr.getInstance(getActivity()).clearStoreDatas(data.getIdx());
                        adapter.deleteAll();
                        cartList.clear();
                        setPrice();
                    }
                }
            });
        } else {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_empty_prod, null);
        }
    }

    /**
     * 주문 페이지로 이동하기
     */
    private void orderAction() {
        ArrayList<PrdData> order = adapter.getList();

        // Checks run in order (empty cart, opening hours, minimum amount), and the first one that
        // fails shows its alert and stops.
        if (order.size() > 0) {
            // 주문 가능 시간을 먼저 확인한 뒤 최소 주문 금액을 확인
            if (!checkOrderTime()) {
                PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_store_not_work_time, null);
                return;
            }
            // min_delivery is parsed as an int, so a non-numeric value throws
            // NumberFormatException. With a minimum of 15000, a total of 15000 passes because the
            // test is >=, while 14900 shows the minimum-order alert.
            int check_min = Integer.valueOf(data.getMin_delivery());
            if (totalPrice >= check_min) {
                getMain().storeOrderFragment(data, order);
            } else {
                PopupDialog.showAlert(getActivity(), "", getString(R.string.dialog_msg_min_price_order, StringHandler.commaString(check_min)), null);
            }
        } else {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_empty_cart, null);
        }
    }

    // 현재 시각이 오늘의 영업 시간 안인지 확인
    private boolean checkOrderTime() {
        String start = data.getOpen_time();
        String end = data.getClose_time();
        // Today's date is joined with the open and close times. A close time before the open time
        // is past midnight: open from today's open time on, or until today's close time.
        String yyyyMMdd = TimeUtils.getLogTime(System.currentTimeMillis(), 3);
        // Times are compared as strings, which orders them correctly only for values of the same
        // width, such as 09:30 and 22:00. For open 22:00 and close 02:00, the close time sorts
        // first, so the store counts as open from 22:00 today or until 02:00 today.
        if (end.compareTo(start) < 0) {
            return TimeUtils.isInDate(yyyyMMdd + " " + start, null) || TimeUtils.isInDate(null, yyyyMMdd + " " + end);
        }
        // Equal open and close times compare as 0 and take this same-day range.
        return TimeUtils.isInDate(yyyyMMdd + " " + start, yyyyMMdd + " " + end);
    }
}
