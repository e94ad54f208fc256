package com.tornerex.u00817.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.CartBeforeListAdapter;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;

/**
 * @file CartBeforeFragment.java
 * @brief 장바구니 전: 지난 주문 상품(OrderFragment 가 저장)을 다시 장바구니에 담는다.
 * 메인 탭이면서 MainActivity.cartBrfore() 로도 열린다.
 */
public class CartBeforeFragment extends BaseFragment {

    private ListView listView;
    private CartBeforeListAdapter adapter;

    /**
     * DELETE_BEFORE: 상단 전체삭제 버튼, ORDER: 주문 완료로 목록이 바뀜
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other registered action, which here can only be ORDER, just reloads the list.
            if ("DELETE_BEFORE".equals(intent.getAction())) {
                allDelete();
            } else {
                setData();
            }
        }
    };

    public static CartBeforeFragment newInstance() {
        return new CartBeforeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        adapter = new CartBeforeListAdapter(getActivity()) {
            @Override
            public void onAddCart(CategoryDetailData data) {
                // Copies the past item into the current cart. The past-order list itself is left
                // unchanged and is not reloaded.
                SqlDbMgr.getInstance(getActivity()).insertCartData(data);
                refreshCart();
                ToastUtil.shortToast(getActivity(), R.string.msg_add_cart);
            }
        };
        listView.setAdapter(adapter);
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("DELETE_BEFORE");
        filter.addAction("ORDER");
        // Registered in onResume and removed in onPause, so broadcasts sent while this tab is
        // paused are not received. The setData call in onViewCreated covers the first load.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    private void setData() {
        adapter.setList(SqlDbMgr.getInstance(getActivity()).selectCartBeforeDatas());
    }

    private void allDelete() {
        // Uses the list the adapter holds, not the database, to choose between the confirm popup
        // and the empty alert.
        if (adapter.getList().size() > 0) {
            PopupDialog.showConfirm(getActivity(), 0, R.string.dialog_msg_delete_cart_before, new PopupDialog.OnPopupCloseListener() {
                @Override
                public void OnClose(int result) {
                    // 1 means the user confirmed. Any other result leaves the past orders
                    // untouched.
                    if (result == 1) {
                        SqlDbMgr.getInstance(getActivity()).clearCartBeforeDatas();
                        // Reloads from the database so the view shows the cleared list.
                        setData();
                    }
                }
            });
        } else {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_empty_prod, null);
        }
    }
}
