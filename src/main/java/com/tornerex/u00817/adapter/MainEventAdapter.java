package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.category.CategoryData;
import com.tornerex.u00817.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 행사(이벤트) 카테고리 목록: 이미지, 제목, 기간
 */
public class MainEventAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CategoryData> mList = new ArrayList<>();
    private AQuery mAQuery;

    public MainEventAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);
    }

    /**
     * Items are only appended, and each add redraws the list.
     */
    public void addItem(CategoryData data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CategoryData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_main_event, parent, false);
        }
        CategoryData data = mList.get(position);
        mAQuery.id(view.findViewById(R.id.imageView)).image(data.getArticle_image(), true, true, 0, R.drawable.icon_comingsoon);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(data.getTitle());
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        // Both dates go through TimeUtils.changeDateFormat and are joined as "start ~ end".
        tvDate.setText(TimeUtils.changeDateFormat(data.getStart_date()) + " ~ " + TimeUtils.changeDateFormat(data.getEnd_date()));
        // The row layout is shared with MainSpecialAdapter, which never sets a date, so the date
        // is shown explicitly here.
        tvDate.setVisibility(View.VISIBLE);
        return view;
    }
}
