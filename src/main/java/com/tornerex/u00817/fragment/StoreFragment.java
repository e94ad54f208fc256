package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.TypeRef;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.StoreSectorAdapter;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 입점사 업종 목록. 업종을 누르면 그 업종의 매장 목록(StoreDepth2Fragment)으로 간다.
 */
public class StoreFragment extends BaseFragment implements NetworkBridge {

    private ListView listView;
    private StoreSectorAdapter adapter;

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView is never assigned in this class, so this call has to fill it from the layout
        // before setAdapter below.
        UIHelper.mappingViews(this);

        adapter = new StoreSectorAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreData sector = adapter.getItem(position);
                // The sector's idx and name go to the main activity, which opens that sector's
                // store list.
                getMain().store1DepthItemClicked(sector.getIdx(), sector.getName());
            }
        });
        // Sent only after the adapter exists, because onReceived writes straight into it.
        requestStoreCategory();
    }

    private void requestStoreCategory() {
        HashMap<String, Object> params = new HashMap<>();
        LogUtil.w("STORE_CATEGORY");
        new NetworkMgr(getActivity(), TR_ID.STORE_CATEGORY, params, this);
    }

    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject json) {
        // A failed request is dropped without a message, and the list keeps what it had (empty on
        // first load). On failure json may be null, so nothing reads it.
        if (!isSuccess) return;
        LogUtil.e("  " + trId + "  :  " + json);
        if (trId == TR_ID.STORE_CATEGORY) {
            TypeRef<ArrayList<StoreData>> typeRef = new TypeRef<ArrayList<StoreData>>() {
            };
            ArrayList<StoreData> sectors = JsonPath.using(JsonPathUtil.getGsonConf()).parse(json.toString()).read("$.response.data.lc_store_categorys", typeRef);
            // 절대경로 설정
            for (StoreData sector : sectors) {
                // The server sends only a file name. For example, idx 3 and image "a.png" become
                // ".../lc_store_category/3/a.png".
                sector.setImage("https://media.example/attach_file/lc_store_category/" + sector.getIdx() + "/" + sector.getImage());
            }
            adapter.setList(sectors);
        }
    }
}
