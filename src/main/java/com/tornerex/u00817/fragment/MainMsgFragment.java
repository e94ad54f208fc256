/*
 * Shows the push messages kept in the local database as a list, with an optional category image
 * header above them. onViewCreated wires the list, reads the product index and requests category
 * data. onReceived may add the header, then requestList loads the messages. A click marks a
 * message read and opens a detail popup; a long press offers deleting it or clearing all. Each
 * change is sent as a local NOTI broadcast, and the receiver registered between onResume and
 * onPause reloads the adapter from the database.
 */
package com.tornerex.u00817.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.PushListAdapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.ResponseCategory;
import com.tornerex.u00817.dto.category.CategoryData;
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

/**
 * Passes itself to NetworkMgr as the callback, so the category response arrives in onReceived.
 */
@SuppressWarnings("ALL")
public class MainMsgFragment extends BaseFragment implements NetworkBridge {

    /**
     * Never assigned directly in this class; onViewCreated calls UIHelper.mappingViews before
     * anything touches it.
     */
    private ListView listView;
    /**
     * Stays null until requestList runs after the category response, which is why the click
     * handler and the broadcast receiver check it first.
     */
    private PushListAdapter adapter;
    /**
     * Set only when the database held no messages at load time; the broadcast receiver removes it
     * on the next refresh.
     */
    private View headerView;
    private AQuery mAQuery;

    /**
     * Product index from PREF_PRODUCT, sent as a request parameter and used as a path segment of
     * the category image URL.
     */
    private String idx;
    /**
     * Holds the latest push popup so the image and text click handlers can dismiss it.
     */
    private AlertDialog dialog;

    public static MainMsgFragment newInstance() {
        return new MainMsgFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setComponent, which registers listeners on listView and adds its footer.
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());

        setComponent();
        // Read before requestCategoryData because both the request parameters and the image URL
        // built in onReceived need it.
        idx = PreferUtil.getPreferences(getActivity(), "PREF_PRODUCT");

        // The message list itself loads only once this response comes back, at the end of
        // onReceived.
        requestCategoryData();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("NOTI");
        // Registered only while resumed, so NOTI broadcasts sent while paused are not seen here;
        // onPause unregisters this same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    private void requestCategoryData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idx", idx);
        params.put("parent_idx", "0");

        LogUtil.w("GET_CATEGORY_DATA");
        // The result comes back through onReceived tagged with TR_ID.GET_CATEGORY_DATA.
        new NetworkMgr(getActivity(), TR_ID.GET_CATEGORY_DATA, params, this, false);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                try {
                    // The list may carry header rows ahead of the messages, so the click position
                    // is shifted back by their count to index the adapter.
                    PushData pushData = adapter.getItem(position - listView.getHeaderViewsCount());
                    if (pushData != null) {
                        // The read flag is set in memory and redrawn at once; the database row is
                        // then updated, keyed by the message date.
                        pushData.setRead("1");
                        adapter.notifyDataSetChanged();
                        showPushPopup(pushData);
                        SqlDbMgr.getInstance(getActivity()).updateReadPushData(pushData.getDate());
                        // The broadcast also reaches this fragment's own receiver, which reloads
                        // the list from the database.
                        sendBrod();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Header and footer rows yield null, so only real messages open the popup
            PushData push = (PushData) parent.getItemAtPosition(position);
            // The popup call returns early on a null item, so the cast result needs no check here.
            showDeletePopup(push);
            return true;
        }
    };

    private void setComponent() {
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        try {
            // The guard stops a second empty footer from stacking if setComponent runs again on
            // the same list.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(getFooterView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestList() {
        // With no stored messages, an empty-state header is added above an empty adapter, so a
        // later NOTI refresh can fill that same adapter.
        ArrayList<PushData> pushDataList = SqlDbMgr.getInstance(getActivity()).selectPushDatas();
        if (pushDataList.size() != 0) {
            adapter = new PushListAdapter(getActivity(), pushDataList);
            listView.setAdapter(adapter);
        } else {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_msg, null, false);
            listView.addHeaderView(headerView);

            adapter = new PushListAdapter(getActivity(), new ArrayList<PushData>());
            listView.setAdapter(adapter);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh happens only once requestList has built the adapter; the empty-state
            // header is removed on every refresh, whatever the reload returns.
            if(adapter != null) {
                if (headerView != null) {
                    listView.removeHeaderView(headerView);
                }
                adapter.setList(SqlDbMgr.getInstance(getActivity()).selectPushDatas());
            }
        }
    };

    private void sendBrod() {
        // A local broadcast on NOTI; every receiver registered for that action reacts, including
        // this fragment's own while resumed.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("NOTI"));
    }

    private View getFooterView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.item_footer_empty, null);
    }

    private void showDeletePopup(final PushData push) {
        if(push == null) return;
        // Index 0 of list_option deletes this message and index 1 clears all of them, so the array
        // order must match the switch below.
        String[] selectList = getResources().getStringArray(R.array.list_option);
        PopupDialog.showList(getActivity(), "", selectList, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int which) {
                switch (which) {
                    case 0:
                        try {
                            // The row is deleted from the database by its date first, then from
                            // the adapter, and then the change is announced.
                            SqlDbMgr.getInstance(getActivity()).deletePushData(push.getDate());
                            adapter.removeItem(push);
                            sendBrod();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Clears every stored message, empties the adapter and announces the
                        // change, whichever row was pressed.
                        SqlDbMgr.getInstance(getActivity()).clearPushDatas();
                        adapter.clearItem();
                        sendBrod();
                        break;
                }
            }
        });
    }

    @Override
    public void onReceived(boolean success, TR_ID type, JSONObject json) {
        // A failed response adds no header; the message list is loaded either way.
        if (success) {
            LogUtil.d("  " + type + "  :  " + json);
            if (type == TR_ID.GET_CATEGORY_DATA) {
                // The JSON is re-serialized to a string so Gson can map it onto ResponseCategory.
                ResponseCategory cate = new Gson().fromJson(json.toString(), ResponseCategory.class);
                ArrayList<CategoryData> datas = cate.getResponse().getData().getCategorys();
                for (int i=0; i<datas.size(); i++) {
                    CategoryData categoryData = datas.get(i);
                    // The URL joins the product idx and the category's article image name as path
                    // segments.
                    String url = "https://images.example/attach_file/article/" + idx + "/" + categoryData.getArticle_image();
                    // Only the first category with status "10" becomes a header. The break stops
                    // the loop; with no such category the list has no header.
                    if (categoryData.getStatus().equals("10")) {
                        View categoryHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_category_type_10, null, false);
                        ImageView imageView = (ImageView) categoryHeader.findViewById(R.id.imageView);
                        // AQuery loads the image asynchronously, caching it in memory and on file.
                        mAQuery.id(imageView).image(url, true, true);
                        listView.addHeaderView(categoryHeader);
                        break;
                    }
                }
            }
        }
        requestList();
    }

    private void showPushPopup(PushData pushData) {

        // A separate AQuery bound to the activity loads the popup image.
        AQuery aq = new AQuery(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_push, null);
        dialogView.setFocusable(true);
        dialogView.setFocusableInTouchMode(true);

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.imageView);
        TextView tvMsg = (TextView) dialogView.findViewById(R.id.tvMsg);
        ScrollView sv = (ScrollView) dialogView.findViewById(R.id.scrollViewPopup);

        // When there is a URL, the image loads with icon_comingsoon as the fallback; otherwise
        // that icon is shown directly.
        if (Common.isNotNullString(pushData.getFull_image_url())) {
            aq.id(imageView).image(pushData.getFull_image_url(), true, true, 0, R.drawable.icon_comingsoon);
        } else {
            aq.id(imageView).image(R.drawable.icon_comingsoon);
        }
        tvMsg.setText(pushData.getMessage());

        String category = pushData.getCategory();
        // An empty category or "0" sets no click handlers and no positive button, so the popup
        // then offers only Close.
        if (Common.isNotNullString(category) && !"0".equals(category)) {
            // Stored until Close or cancel removes it; the handlers below do not read it and
            // instead use PREF_EVENT_TITLE and PREF_EVENT_CATEGORY.
            PreferUtil.setPreferences(getActivity(), "PREF_PUSH_CATEGORY", category);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) dialog.dismiss();
                    // Moves the main pager to its first page and, unless PREF_USE_CART is true,
                    // opens the event category with "10" as the second argument.
                    getMain().setViewPagerPosition(0);
                    if(!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {
                        getMain().category1DepthItemClicked(PreferUtil.getPreferences(getActivity(), "PREF_EVENT_TITLE"), "10", PreferUtil.getPreferences(getActivity(), "PREF_EVENT_CATEGORY"));
                    }
                }
            });
            tvMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) dialog.dismiss();
                    getMain().setViewPagerPosition(0);
                    if(!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {
                        getMain().category1DepthItemClicked(PreferUtil.getPreferences(getActivity(), "PREF_EVENT_TITLE"), "10", PreferUtil.getPreferences(getActivity(), "PREF_EVENT_CATEGORY"));
                    }
                }
            });

            // AlertDialog buttons dismiss the dialog themselves, so this handler only navigates;
            // it does not remove PREF_PUSH_CATEGORY as Close and cancel do.
            builder.setPositiveButton(R.string.button_see_goo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getMain().setViewPagerPosition(0);
                    if(!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {
                        getMain().category1DepthItemClicked(PreferUtil.getPreferences(getActivity(), "PREF_EVENT_TITLE"), "10", PreferUtil.getPreferences(getActivity(), "PREF_EVENT_CATEGORY"));
                    }
                }
            });
        }

        builder.setView(dialogView);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(PreferUtil.getPreferences(getActivity(), "PREF_APP_NAME"));
        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Close removes the stored category; the cancel listener below does the same
                    // for the back key or an outside touch.
                    PreferUtil.removePreferences(getActivity(), "PREF_PUSH_CATEGORY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    PreferUtil.removePreferences(getActivity(), "PREF_PUSH_CATEGORY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog is stored in the field before the listeners above can run, since they only
        // fire after show().
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // AlertDialog buttons exist only once the dialog is shown, so their text size is
                // set in the show listener.
                Button pButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                pButton.setTextSize(17);
                nButton.setTextSize(17);
            }
        });
        dialog.show();

        // The window attributes are copied and changed after show(), which stretches the dialog to
        // the full screen width while its height follows the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }
}
