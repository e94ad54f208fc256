/*
 * Lists the stores of one sector. It reads the sector idx and title from its arguments and
 * attaches an adapter, then sends a STORE_LIST request with the idx as sector_idx. The response's
 * stores get absolute image URLs before going to the adapter. A store tap is handed to the hosting
 * activity's storeD2ItemClicked.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.StoreD2Adapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.ResponseStoreList;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StoreDepth2Fragment extends BaseFragment implements NetworkBridge {

    private String parentIdx;
    private String title;
    private ListView listView;
    private StoreD2Adapter storeD2Adapter;

    /**
     * Stores both values as Bundle strings; onCreate reads them back under the same keys.
     */
    public static StoreDepth2Fragment newInstance(String parentIdx, String title) {

        StoreDepth2Fragment fragment = new StoreDepth2Fragment();
        Bundle args = new Bundle();
        args.putString("parentIdx", parentIdx);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentIdx = getArguments().getString("parentIdx");
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);

        setComponent();
        requestStoreList();
    }

    /**
     * The adapter is attached before the request goes out, so the response only has to hand it a
     * list. The top title is set only when the title is not null or empty.
     */
    private void setComponent() {

        storeD2Adapter = new StoreD2Adapter(getActivity()) {
            @Override
            public void onClicked(StoreData info) {
                getMain().storeD2ItemClicked(info);

            }
        };

        listView.setAdapter(storeD2Adapter);
        if(Common.isNotNullString(title)) {
            setTop(title);
        }

    }

    /**
     * The parent idx is sent as sector_idx. A null parentIdx is still put into the params.
     */
    private void requestStoreList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sector_idx", parentIdx);
        LogUtil.w("STORE_LIST");
        new NetworkMgr(getActivity(), TR_ID.STORE_LIST, params, this);
    }

    /**
     * Only a successful STORE_LIST response changes the screen. Failures leave the list empty,
     * with no message.
     */
    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject json) {
        if (isSuccess) {
            LogUtil.e("  " + trId + "  :  " + json);

            // 가맹점 List
            if (trId == TR_ID.STORE_LIST) {
                // 초기 데이터 세팅
                ResponseStoreList responseData = new Gson().fromJson(json.toString(), ResponseStoreList.class);
                ArrayList<StoreData> datas = responseData.getResponse().getData().getLc_stores();

                // 절대경로 설정
                for (StoreData storeData : datas) {
                    // Every store's image is rewritten to an absolute URL from its idx and file
                    // name. There is no check for an empty name here, so a store without an image
                    // still gets a URL ending in "/".
                    storeData.setImage("https://media.example/attach_file/lc_store/"
                            + storeData.getIdx() + "/" + storeData.getImage());
                }

                storeD2Adapter.setList(datas);

            }

        }
    }
}
