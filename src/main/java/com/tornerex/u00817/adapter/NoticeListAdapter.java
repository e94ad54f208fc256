package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.notice.NoticeData;
import com.tornerex.u00817.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 공지 목록: 제목, 등록일
 */
public class NoticeListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NoticeData> mList;

    public NoticeListAdapter(Context context, ArrayList<NoticeData> list) {
        mContext = context;
        // The list is held, not copied, so caller changes show after notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NoticeData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false);
        }
        NoticeData data = mList.get(position);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(data.getTitle());
        ((TextView) view.findViewById(R.id.tvDate)).setText(TimeUtils.changeDateFormat(data.getRegdate()));
        return view;
    }
}
