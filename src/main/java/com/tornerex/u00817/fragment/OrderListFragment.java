/*
 * Shows the user's orders in a list and lets each one be opened or cancelled. When the view is
 * created, the views are bound, the adapter is attached and a GET_ORDER_LIST_NEW request is sent.
 * onReceived parses "$.response.data" into OrderNewData items and hands them to the adapter. While
 * the fragment is resumed, a local "ORDER_CANCEL" broadcast carrying an "idx" extra sends an
 * ORDER_CANCEL request, and a successful cancel reloads the whole list. Tapping a row asks
 * MainActivity to open the detail screen for that order's idx.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.adapter.OrderNewListAdapter;
import com.tornerex.u00817.dto.order.OrderNewData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.TypeRef;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements NetworkBridge {
    private ListView listView;
    private TextView tvEmpty;

    /**
     * Holds the last parsed list; here it is only read to test for an empty result.
     */
    private ArrayList<OrderNewData> datas;
    private OrderNewListAdapter adapter;

    private AQuery mAQuery;

    public static OrderListFragment newInstance() {
        return new OrderListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setComponent, because listView and tvEmpty are not assigned anywhere
        // else in this class and setComponent uses listView at once.
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());

        setComponent();
        // The list is fetched on every onViewCreated, so a view rebuilt from the back stack shows
        // fresh data.
        requestList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so cancel broadcasts are acted on only while
        // this fragment is in the foreground, and each registration is paired with exactly one
        // removal.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("ORDER_CANCEL"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    private void setComponent() {
        setTop(R.string.title_order_list);
        adapter = new OrderNewListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void requestList() {
        HashMap<String, Object> params = new HashMap<>();
        LogUtil.w("GET_ORDER_LIST_NEW");
        new NetworkMgr(getActivity(), TR_ID.GET_ORDER_LIST_NEW, params, this);
    }

    @Override
    public void onReceived(boolean result, TR_ID trId, JSONObject jsonObject) {
        // A failed response is dropped with no message, and the list keeps whatever it showed
        // before.
        if (result == false) return;
        LogUtil.e("  " + trId + "  :  " + jsonObject);
        if (trId == TR_ID.GET_ORDER_LIST_NEW) {
            // The anonymous subclass keeps the generic element type at runtime, so the Gson-backed
            // read builds OrderNewData objects rather than plain maps.
            TypeRef<ArrayList<OrderNewData>> typeRef = new TypeRef<ArrayList<OrderNewData>>() {};
            ArrayList<OrderNewData> list = JsonPath.using(JsonPathUtil.getGsonConf()).parse(jsonObject.toString()).read("$.response.data", typeRef);
            datas = list;

            adapter.setList(list);

            // An empty data array, for example "data": [], gives size 0 and shows the empty-order
            // text.
            if (datas.size() == 0) {
                tvEmpty.setText(R.string.empty_order);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        } else if (trId == TR_ID.ORDER_CANCEL) {
            ToastUtil.shortToast(getActivity(), R.string.order_cancel_msg);
            // After a cancel the list is requested again rather than edited locally, so the shown
            // status comes from the server.
            requestList();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter == null) return;
            // The host must be a MainActivity; the cast throws for any other activity.
            OrderNewData data = adapter.getItem(position);
            ((MainActivity)getActivity()).setOrderDetailFragment(data.getIdx());
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, Object> params = new HashMap<>();
            // getStringExtra returns null when the broadcast has no "idx" extra, and that null is
            // sent as the parameter.
            String idx = intent.getStringExtra("idx");
            params.put("idx", idx);
            params.put("status", "1");
            LogUtil.w("ORDER_CANCEL");
            // Passing the outer instance routes the reply to onReceived, which shows the cancel
            // toast and reloads the list.
            new NetworkMgr(getActivity(), TR_ID.ORDER_CANCEL, params, OrderListFragment.this);
        }
    };

}
