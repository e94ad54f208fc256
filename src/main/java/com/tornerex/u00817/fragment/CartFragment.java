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
import com.tornerex.u00817.adapter.CartListAdapter;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;

/**
 * @file CartFragment.java
 * @brief 장바구니: 수량 변경, 삭제, 전체 삭제(상단 버튼의 DELETE), 주문
 */
public class CartFragment extends BaseFragment {

    //region components
    private ListView listView;
    private TextView tvTotalPrice;
    private Button btnOrder;
    private CartListAdapter adapter;
    //endregion

    private int totalPrice;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnOrder:
                    orderAction();
                    break;
            }
        }
    };

    /**
     * DELETE: 상단 전체삭제 버튼, ORDER: 다른 화면에서 장바구니가 바뀜(주문 완료 등)
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ORDER, or any other registered action, only reloads the items and the total.
            if ("DELETE".equals(intent.getAction())) {
                allDelete();
            } else {
                setData();
            }
        }
    };

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        setComponent();
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("DELETE");
        filter.addAction("ORDER");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    private void setComponent() {
        btnOrder.setOnClickListener(clickListener);
        // An empty footer view adds blank space after the last item.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.item_footer_empty_60, null));
        adapter = new CartListAdapter(getActivity()) {
            @Override
            public void onCountChanged(CategoryDetailData data) {
                // The new count is saved first, because setPrice reads the total back from the
                // database.
                SqlDbMgr.getInstance(getActivity()).updateCartData(data);
                setPrice();
                refreshCart();
            }

            @Override
            public void onDelete(CategoryDetailData data) {
                // deleteCartDatas takes a list, so the single item is wrapped in one.
                ArrayList<CategoryDetailData> list = new ArrayList<>();
                list.add(data);
                SqlDbMgr.getInstance(getActivity()).deleteCartDatas(list);
                // The row is gone, so the whole list is reloaded; setData also recomputes the
                // total.
                setData();
                refreshCart();
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 담긴 상품과 합계를 DB 에서 다시 읽는다.
     */
    private void setData() {
        adapter.setList(SqlDbMgr.getInstance(getActivity()).selectCartDatas());
        setPrice();
    }

    private void setPrice() {
        // The total is kept in a field because orderAction compares it against the minimum order
        // amount.
        totalPrice = SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas();
        tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(totalPrice)));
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
                        // Deletes exactly the rows the adapter currently shows, then reloads from
                        // the database.
                        SqlDbMgr.getInstance(getActivity()).deleteCartDatas(adapter.getList());
                        setData();
                        refreshCart();
                    }
                }
            });
        } else {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_empty_prod, null);
        }
    }

    /**
     * 주문 페이지로 이동하기: 앱 설정의 최소 주문 금액 이상일 때만
     */
    private void orderAction() {
        ArrayList<CategoryDetailData> order = adapter.getList();
        if (order.size() > 0) {
            // PREF_ORDER_MIN_PAY must hold a decimal integer string; otherwise Integer.valueOf
            // throws here.
            int check_min = Integer.valueOf(PreferUtil.getPreferences(getActivity(), "PREF_ORDER_MIN_PAY"));
            // An equal amount counts as enough. With a minimum of 10000, a total of 10000 may
            // order.
            if (totalPrice >= check_min) {
                getMain().setOrderFragment(order);
            } else {
                PopupDialog.showAlert(getActivity(), "", getString(R.string.dialog_msg_min_price_order, StringHandler.commaString(check_min)), null);
            }
        } else {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_empty_cart, null);
        }
    }
}
