package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.coupon.MyCouponData;

import java.util.ArrayList;

/**
 * 내가 받은 쿠폰 목록 (사용 기간 표시). 줄을 누르면 itemClicked.
 */
public abstract class MyCouponListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MyCouponData> mList;
    private AQuery mAQuery;

    public MyCouponListAdapter(Context context, ArrayList<MyCouponData> list) {
        mContext = context;
        mList = list;
        mAQuery = new AQuery(context);
    }

    public abstract void itemClicked(MyCouponData data);

    /**
     * The list is kept, not copied.
     */
    public void setList(ArrayList<MyCouponData> list) {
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
    public MyCouponData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
        }
        final MyCouponData data = mList.get(position);
        mAQuery.id(view.findViewById(R.id.ivCoupon)).image(data.getImage(), true, true, 0, R.drawable.icon_comingsoon);
        ((TextView) view.findViewById(R.id.tvName)).setText(data.getName());
        TextView tvPeriod = (TextView) view.findViewById(R.id.tvPeriod);
        // The period reads from the exhale date to the expire date through the coupon_period
        // format.
        tvPeriod.setText(mContext.getString(R.string.coupon_period, data.getExhale_date(), data.getExpire_date()));
        // item_coupon is shared with CouponListAdapter, and only this adapter makes the period
        // visible.
        tvPeriod.setVisibility(View.VISIBLE);
        // The listener is rebound every time so a recycled row reports the coupon it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClicked(data);
            }
        });
        return view;
    }
}
