/*
 * Shows a list of notices fetched from the server and opens a notice's detail when a row is
 * tapped. Once the view exists, the view fields are bound, the title and click listener are set,
 * and the list request is sent with this fragment as the callback. The response handler builds the
 * adapter, and the click listener reads items back from that same adapter, so taps do nothing
 * until a successful response has arrived.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.adapter.NoticeListAdapter;
import com.tornerex.u00817.dto.ResponseNoticeList;
import com.tornerex.u00817.dto.notice.NoticeData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NoticeListFragment extends BaseFragment implements NetworkBridge {

    private ListView listView;

    private TextView tvEmpty;

    private NoticeListAdapter adapter;

    private AQuery mAQuery;

    public static NoticeListFragment newInstance() {
        return new NoticeListFragment();
    }

    public NoticeListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setComponent, which dereferences listView, a field this class never
        // assigns itself.
        UIHelper.mappingViews(this);

        mAQuery = new AQuery(getActivity());

        setComponent();

        requestList();
    }

    private void setComponent() {
        setTop(R.string.title_notice);

        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The request's only parameter comes from the stored "PREF_NOTICE_IDX" preference, so the
     * server is told which notice position the app last recorded.
     */
    private void requestList() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("idx", PreferUtil.getPreferences(getActivity(), "PREF_NOTICE_IDX"));

        LogUtil.w("GET_NOTICE_LIST");
        new NetworkMgr(getActivity(), TR_ID.GET_NOTICE_LIST, param, this);
    }

    @Override
    public void onReceived(boolean success, TR_ID trId, JSONObject jsonObject) {
        // Failed responses are ignored, which leaves the list empty and the empty-message hidden.
        if (success) {
            LogUtil.e("  " + trId + "  :  " + jsonObject);

            if (trId == TR_ID.GET_NOTICE_LIST) {
                Gson gson = new Gson();

                ResponseNoticeList noticeList = gson.fromJson(jsonObject.toString(), ResponseNoticeList.class);
                // Each successful response replaces the adapter wholesale rather than appending to
                // the old one.
                ArrayList<NoticeData> list = noticeList.getResponse().getData().getArticles();

                adapter = new NoticeListAdapter(getActivity(), list);
                listView.setAdapter(adapter);

                // The empty message is only ever shown, never hidden again, because this fragment
                // makes a single request.
                if (list.size() == 0) {
                    tvEmpty.setText(R.string.empty_notice);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The adapter stays null until the first successful response, so taps made before then
            // are skipped. The cast below assumes the hosting activity is MainActivity.
            if (adapter != null) {
                NoticeData notice = adapter.getItem(i);
                ((MainActivity) getActivity()).setNoticeDetailFragment(notice);
            }
        }
    };

}
