package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 받은 푸시 목록: 메시지, 받은 시각, 안 읽은 표시. 줄 선택은 화면의 OnItemClickListener 가 처리한다.
 */
public class PushListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PushData> mList;

    public PushListAdapter(Context context, ArrayList<PushData> list) {
        mContext = context;
        mList = list;
    }

    /**
     * The adapter keeps the caller's list rather than a copy, so removeItem and clearItem also
     * change that list.
     */
    public void setList(ArrayList<PushData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<PushData> getList() {
        return mList;
    }

    public void removeItem(PushData data) {
        mList.remove(data);
        notifyDataSetChanged();
    }

    public void clearItem() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * 범위 밖(헤더 줄 등)이면 null
     */
    @Override
    public PushData getItem(int position) {
        // A position outside the list, whether negative or past the end, returns null instead of
        // throwing. Callers must check for null.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_push, parent, false);
        }
        // A non-blank date must be all digits, because Long.parseLong throws while binding
        // otherwise.
        PushData data = mList.get(position);
        ((TextView) view.findViewById(R.id.tvMsg)).setText(data.getMessage());
        // 기기에서 받은 푸시는 date(ms), 서버 목록은 regdate
        ((TextView) view.findViewById(R.id.tvDate)).setText(Common.isNotNullString(data.getDate())
                ? TimeUtils.getLogTime(Long.parseLong(data.getDate()), 1) : data.getRegdate());
        // Any read value other than "1", including null, shows the new badge.
        view.findViewById(R.id.tvNew).setVisibility("1".equals(data.getRead()) ? View.GONE : View.VISIBLE);
        return view;
    }
}
