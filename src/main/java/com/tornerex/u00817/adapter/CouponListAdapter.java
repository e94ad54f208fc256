package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.coupon.CouponData;

import java.util.ArrayList;

/**
 * 받을 수 있는 쿠폰 목록. 줄을 누르면 itemClicked.
 */
public abstract class CouponListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CouponData> mList;
    private AQuery mAQuery;

    public CouponListAdapter(Context context, ArrayList<CouponData> list) {
        mContext = context;
        mList = list;
        mAQuery = new AQuery(context);
    }

    public abstract void itemClicked(CouponData data);

    /**
     * The list is kept, not copied.
     */
    public void setList(ArrayList<CouponData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void clear() {
        // clear empties the list object the adapter holds, which is the same one the caller passed
        // in.
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CouponData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // There is no holder here, so the child views are looked up on every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
        }
        final CouponData data = mList.get(position);
        mAQuery.id(view.findViewById(R.id.ivCoupon)).image(data.getImage(), true, true, 0, R.drawable.icon_comingsoon);
        ((TextView) view.findViewById(R.id.tvName)).setText(data.getName());
        // The whole row is the click target. It is rebound every time so a recycled row reports
        // the coupon it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicked(data);
            }
        });
        return view;
    }
}
