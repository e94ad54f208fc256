/*
 * Shows the list of today's special categories. Once the view exists, it builds the adapter, sends
 * a SPECIAL_CATEGORY request with an empty body, and fills the adapter from the parsed reply in
 * onReceived. Tapping a row whose feed code matches one of two best-product codes tells the main
 * screen to set up that fragment and then moves its pager there. An empty reply shows an alert;
 * closing it removes the stored push category preference and goes back.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.MainSpecialAdapter;
import com.tornerex.u00817.common.Constants;
import com.tornerex.u00817.dto.ResponseCategory;
import com.tornerex.u00817.dto.category.CategoryData;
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
 * 오늘의 특가
 */
public class SpecialFragment extends BaseFragment implements NetworkBridge {

    //region components
    private ListView listView;
    private MainSpecialAdapter adapter;
    //endregion

    //region listeners
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores a tap that comes before onViewCreated has built the adapter.
            if (adapter != null) {
                CategoryData data = adapter.getItem(position);
                String code = data.getFeed_code();
                // Feed codes other than the two best-product constants fall through, so tapping
                // those rows does nothing.
                switch (code) {
                    case Constants.API_CODE_BEST_PRD_LIST_01:
                        // The target fragment is set on the main screen before the pager moves, so
                        // page 2 already holds the first best-product list when it appears.
                        getMain().setBestPrd01Fragment();
                        getMain().setViewPagerPosition(2);
                        break;
                    case Constants.API_CODE_BEST_PRD_LIST_02:
                        getMain().setBestPrd02Fragment();
                        getMain().setViewPagerPosition(3);
                        break;
                }
            }
        }
    };
    //endregion

    public static SpecialFragment newInstance() {
        return new SpecialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mainevent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        // The adapter is created before the request goes out because onReceived adds items to it
        // without a null check.
        adapter = new MainSpecialAdapter(getActivity());
        requestCategoryData();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 카테고리 목록 요청
     */
    private void requestCategoryData() {
        HashMap<String, Object> body = new HashMap<>();

        LogUtil.w("SPECIAL_CATEGORY");

        // Passing this fragment as the NetworkBridge routes the reply to onReceived, where it is
        // handled under the SPECIAL_CATEGORY case.
        new NetworkMgr(getActivity(), TR_ID.SPECIAL_CATEGORY, body, this, false);
    }


    //region network callback
    @Override
    public void onReceived(boolean result, TR_ID trId, JSONObject response) {
        // A failed call is ignored: the list stays empty and no alert is shown.
        if (result) {
            LogUtil.e("  " + trId + "  :  " + response);
            ArrayList<CategoryData> responseData = null;

            switch (trId) {
                case SPECIAL_CATEGORY:
                    Gson gson = new Gson();
                    // Gson maps the whole response text onto ResponseCategory, and the categories
                    // are read by stepping through response, then data, then categorys.
                    ResponseCategory responseCategory = gson.fromJson(response.toString(), ResponseCategory.class);
                    responseData = responseCategory.getResponse().getData().getCategorys();
                    HashMap<String, CategoryData> data = new HashMap<>();
                    for (CategoryData item : responseData) {
                        // Each item's full image URL is copied into its article image field before
                        // its row is added.
                        item.setArticle_image(item.getImg_full_url());
                        adapter.addItem(item);
                        // The map is keyed by idx, so an item with a repeated idx replaces the
                        // earlier entry, while both rows stay in the adapter.
                        data.put(item.getIdx(), item);
                    }

                    // 오늘의 특가가 비어있으면 처리
                    if (responseData.size() == 0) {
                        // The check runs after the loop, so it fires only when the reply held zero
                        // categories; the alert is given 0 for its title.
                        PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_ready_prod, new PopupDialog.OnPopupCloseListener() {
                            @Override
                            public void OnClose(int result) {
                                // 푸시 카테고리 값 제거 후 뒤로 이동
                                PreferUtil.removePreferences(getActivity(), "PREF_PUSH_CATEGORY");
                                getMain().onBackPressed();
                            }
                        });
                    }
                    break;
            }
        }
    }
    //endregion
}
