/*
 * Shows the push messages stored in the local database as a list, hiding rows whose state is "D"
 * and showing an empty-message header when none remain. Tapping a row marks it read, opens a
 * detail dialog whose buttons either claim a coupon over the network or switch the main screen's
 * pager page. A long press soft-deletes one row or every listed row. Each change is followed by a
 * local "NOTI" broadcast, and while resumed this fragment's own receiver answers it by reloading
 * the list from the database through requestList.
 */
package com.tornerex.u00817.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.PushListAdapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.ResponsePushList;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PushListFragment extends BaseFragment implements NetworkBridge {

    /**
     * Holds the empty-message header so a later reload can remove it once rows exist; stays null
     * until the list is first found empty.
     */
    private View headerView;

    public static PushListFragment newInstance() {

        return new PushListFragment();
    }

    private ListView listView;
    private PushListAdapter adapter;
    private AQuery mAQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setComponent and requestList, which both dereference listView right
        // away.
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());
        setComponent();
        // Initial load from the database; later reloads come only through the "NOTI" receiver.
        requestList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause, so broadcasts sent while paused
        // trigger no reload.
        IntentFilter filter = new IntentFilter("NOTI");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);

    }

    private void setComponent(){
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        try {
            // Guards against stacking a second footer if setComponent runs again on the same
            // ListView.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(getFooterView());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void requestList(){

        // getState is dereferenced on every row, so each stored row needs a non-null state.
        ArrayList<PushData> pushDatas = SqlDbMgr.getInstance(getActivity()).selectPushDatas();
        ArrayList<PushData> delDatas = new ArrayList<>();
        for (PushData del : pushDatas){
            if (del.getState().equals("D")) {
                delDatas.add(del);
            }
        }
        // Removing after the loop avoids changing the list while it is iterated; for example
        // states "N","D","N" leave two rows.
        pushDatas.removeAll(delDatas);

        if (pushDatas.size() != 0) {
            if (headerView != null) {
                listView.removeHeaderView(headerView);
            }
        } else {
            // Repeated reloads of an empty list reuse the existing header instead of adding
            // another.
            if (listView.getHeaderViewsCount() == 0) {
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_msg, null, false);
                try {
                    listView.addHeaderView(headerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Each reload builds a fresh adapter rather than updating the old one.
        adapter = new PushListAdapter(getActivity(), pushDatas);
        listView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null){
                PushData pushData = adapter.getItem(position);
                if (pushData != null) {
                    // Sets the flag in memory so the row redraws at once, before the database is
                    // touched.
                    pushData.setRead("1");
                    adapter.notifyDataSetChanged();
                    showPushPopup(pushData);
                    // The database row is located by its date value, not its idx; this runs before
                    // sendBrod so the reload it triggers reads the updated row.
                    SqlDbMgr.getInstance(getActivity()).updateReadPushData(pushData.getDate());
                    sendBrod();

                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Header and footer rows yield null and open no popup
            PushData push = (PushData) parent.getItemAtPosition(position);
            if (push != null) showDeletePopup(push);
            // Returning true consumes the long press so a normal click does not also fire.
            return true;
        }
    };

    /**
     * Reaches this fragment's own receiver, which reloads the list, and any other "NOTI" receiver
     * in the app.
     */
    private void sendBrod(){
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("NOTI"));
    }

    private View getFooterView(){
        return LayoutInflater.from(getActivity()).inflate(R.layout.item_footer_empty, null);

    }

    private void showDeletePopup(final PushData data){
        // The chosen index matches the position in list_option: 0 deletes this row, 1 deletes
        // every row in the adapter, any other result does nothing.
        String[] items = getResources().getStringArray(R.array.list_option);
        PopupDialog.showList(getActivity(), "", items, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int result) {
                if (result == 0) {
                    // The row stays in the database and is only flagged; requestList later skips
                    // rows whose state is "D".
                    SqlDbMgr.getInstance(getActivity()).updateStateDelPushData(data.getIdx());
                    adapter.removeItem(data);
                    sendBrod();
                } else if (result == 1) {
                    // Passes the adapter's whole current list, so only rows now shown are flagged.
                    SqlDbMgr.getInstance(getActivity()).updateStateDelPushData(adapter.getList());
                    adapter.clearItem();
                    sendBrod();
                }


            }
        });
    }

    /**
     * NetworkBridge callback for requests started with this fragment as the bridge, such as the
     * coupon request.
     */
    @Override
    public void onReceived(boolean success, TR_ID trId, JSONObject result) {
        if (success){
            LogUtil.d("  " + trId + "  :  " + result);
            if (trId == TR_ID.GET_PUSH_LIST){
                Gson gson = new Gson();
                ResponsePushList responsePushList = gson.fromJson(result.toString(), ResponsePushList.class);
                // Server rows go straight into a new adapter, without the "D" filter or the
                // empty-header handling of requestList.
                ArrayList<PushData> pushDatas = responsePushList.getResponse().getData().getPushs();
                adapter = new PushListAdapter(getActivity(), pushDatas);
                listView.setAdapter(adapter);
            } else if (trId == TR_ID.COUPON_GET){
                PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_get_coupon, null);
            }
        } else {
            if (trId == TR_ID.COUPON_GET) {
                PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_get_coupon_fail, null);
            }
        }

        // Sent whether or not the request succeeded; while resumed it triggers requestList, which
        // then replaces the list with the database rows.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("NOTI"));
    }

    /**
     * Kept as a field so the image and text click listeners can dismiss it; replaced on each
     * showPushPopup call.
     */
    private AlertDialog dialog;
    private void showPushPopup(final PushData pushData){

        AQuery aquery = new AQuery(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_push, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.tvMsg);

        if (Common.isNotNullString(pushData.getFull_image_url())) {
            // AQuery loads the image with memory and file caching and shows icon_comingsoon if
            // loading fails.
            aquery.id(imageView).image(pushData.getFull_image_url(), true, true, 0, R.drawable.icon_comingsoon);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(pushData.getMessage());
        int resId = R.string.button_see_goo;
        // Any type containing "coupon", e.g. "x_coupon", switches the positive button to the
        // coupon label; the same test is repeated when the button is clicked.
        if (!TextUtils.isEmpty(pushData.getType()) && pushData.getType().contains("coupon")) {
            resId = R.string.button_coupon_receive;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                goBestPrd(pushData.getCategory());
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                goBestPrd(pushData.getCategory());
            }
        });
        builder.setNegativeButton(R.string.button_close, null);
        builder.setPositiveButton(resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(pushData.getType()) && pushData.getType().contains("coupon")) {
                    requestReceiveCoupon(pushData);
                } else {
                    goBestPrd(pushData.getCategory());
                }
            }
        });
        builder.setView(view);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(PreferUtil.getPreferences(getActivity(), "PREF_APP_NAME"));
        dialog = builder.create();
        // Dialog buttons exist only once the dialog is shown, so their text size is set in the
        // show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positiveButton.setTextSize(17);
                negativeButton.setTextSize(17);

            }
        });
        dialog.show();
        // Window attributes are applied after show() to stretch the dialog to full width while
        // keeping its height fitted to content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

    }

    private void goBestPrd(String category){
        // Closes the current screen before switching the pager page. With the cart preference on,
        // category "0" goes to page 0 and any other value, null included, to page 3; with it off,
        // page 2 is chosen regardless of category.
        getMain().onBackPressed();

        if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")){
            // 장바구니 있는경우

            if ("0".equals(category)){
                LogUtil.d("홈화면..");
                getMain().setViewPagerPosition(0);
            } else {
                LogUtil.d("전단상.");
                getMain().setViewPagerPosition(3);
            }

        } else {
            // 장바구니가 없는 경우
            LogUtil.d("인기상품");
            getMain().setViewPagerPosition(2);
        }
    }

    private void requestReceiveCoupon(PushData data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pushIdx", data.getIdx());
        map.put("cnf_idx", data.getUseIdx());
        // Strips the suffix from the type, e.g. "x_coupon" gives "x"; the caller has already
        // checked that the type is non-empty.
        map.put("cp", data.getType().replace("_coupon", ""));
        LogUtil.w("COUPON_GET");
        // The instance is not kept; the response arrives in onReceived under TR_ID.COUPON_GET.
        new NetworkMgr(this.getActivity(), TR_ID.COUPON_GET, map, this, false);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the database, rebuilding the adapter and the header state.
            requestList();
        }
    };
}
