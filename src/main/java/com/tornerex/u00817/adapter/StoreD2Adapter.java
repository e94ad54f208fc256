package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.store.StoreData;

import java.util.ArrayList;

/**
 * 매장 목록: 이미지, 이름, 주소. 줄을 누르면 onClicked.
 */
public abstract class StoreD2Adapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<StoreData> mList = new ArrayList<>();
    private AQuery mAQuery;

    public StoreD2Adapter(Context context) {
        mContext = context;
        // One AQuery is shared by all rows.
        mAQuery = new AQuery(context);
    }

    /**
     * The subclass decides what a row tap does.
     */
    public abstract void onClicked(StoreData info);

    public void setList(ArrayList<StoreData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public StoreData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_store_d2, parent, false);
        }
        final StoreData data = mList.get(position);
        // The arguments are memory cache, file cache, target width 300 and a fallback icon. The
        // image is set on every bind because rows are recycled.
        mAQuery.id(view.findViewById(R.id.imageView)).image(data.getImage(), true, true, 300, R.drawable.icon_comingsoon);
        ((TextView) view.findViewById(R.id.tvName)).setText(data.getName());
        ((TextView) view.findViewById(R.id.tvAddress)).setText(data.getAddress());
        // The listener is reattached on every bind, so a recycled row reports its current item and
        // not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked(data);
            }
        });
        return view;
    }
}
