package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.store.StoreData;

import java.util.ArrayList;

/**
 * 입점사 업종 목록 (업종은 idx, name, image 만 쓴다)
 */
public class StoreSectorAdapter extends BaseAdapter {

    /**
     * The list starts empty so getCount works before setList is called.
     */
    private ArrayList<StoreData> mList = new ArrayList<>();
    private AQuery mAQuery;
    /**
     * The inflater is created once, from the constructor's context.
     */
    private LayoutInflater mLayoutInflater;

    public StoreSectorAdapter(Context context) {
        mAQuery = new AQuery(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setList(ArrayList<StoreData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public StoreData getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_store_sector, viewGroup, false);
        }
        StoreData data = mList.get(i);
        // Target width is 0 here, unlike 300 in StoreD2Adapter, so no down-sampling width is
        // given.
        mAQuery.id((ImageView) view.findViewById(R.id.imageView)).image(data.getImage(), true, true, 0, R.drawable.icon_comingsoon);
        ((TextView) view.findViewById(R.id.tvName)).setText(data.getName());
        return view;
    }
}
