package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.CategoryDepth2Adapter;
import com.tornerex.u00817.dto.ResponseCategory;
import com.tornerex.u00817.dto.category.CategoryData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 카테고리 2뎁스: categoryIdx 아래 카테고리 그리드. 누르면 3뎁스(상품 목록)로 간다.
 */
public class CategoryDepth2Fragment extends BaseFragment implements NetworkBridge {

    private GridView gridView;
    private CategoryDepth2Adapter adapter;
    private ArrayList<CategoryData> datas = new ArrayList<>();

    private String idx; // 상품 게시판 idx (PREF_PRODUCT)
    private String categoryIdx;

    /**
     * title 은 MainActivity 가 back stack 제목으로 상단에 건다.
     */
    public static CategoryDepth2Fragment newInstance(String categoryIdx, String title) {
        CategoryDepth2Fragment fragment = new CategoryDepth2Fragment();
        Bundle args = new Bundle();
        args.putString("categoryIdx", categoryIdx);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, categoryIdx stays null and is sent as parent_idx unchanged.
            categoryIdx = getArguments().getString("categoryIdx");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_depth2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        // Read before the click listener and the request use it; both send it as the board idx.
        idx = PreferUtil.getPreferences(getActivity(), "PREF_PRODUCT");

        // The adapter holds this same datas list, so appending to it and calling
        // notifyDataSetChanged is enough to refresh the grid.
        adapter = new CategoryDepth2Adapter(getActivity(), datas);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryData data = adapter.getItem(position);
                getMain().category2DepthItemClicked(idx, data.getIdx(), data.getTitle());
            }
        });
        requestCategoryData();
    }

    private void requestCategoryData() {
        HashMap<String, Object> params = new HashMap<>();
        // idx selects the product board, and parent_idx selects the category whose children are
        // listed.
        params.put("idx", idx);
        params.put("parent_idx", categoryIdx);
        LogUtil.w("GET_CATEGORY_DATA");
        new NetworkMgr(getActivity(), TR_ID.GET_CATEGORY_DATA, params, this);
    }

    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject json) {
        // Failed responses are dropped without a message, and the grid stays as it was.
        if (!isSuccess) return;
        LogUtil.e("  " + trId + "  :  " + json);
        if (trId == TR_ID.GET_CATEGORY_DATA) {
            ResponseCategory response = new Gson().fromJson(json.toString(), ResponseCategory.class);
            for (CategoryData data : response.getResponse().getData().getCategorys()) {
                // The server sends only a file name, which is turned into a full path under this
                // board's folder. For example, board 12 with a.jpg becomes .../article/12/a.jpg.
                data.setArticle_image("https://files.example/attach_file/article/" + idx + "/" + data.getArticle_image());
                datas.add(data);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
