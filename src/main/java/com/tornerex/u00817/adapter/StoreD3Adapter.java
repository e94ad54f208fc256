package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.utils.StringHandler;

import java.util.ArrayList;

/**
 * 매장 상품 목록 (이미지 없는 상품): 이름, 가격, 모바일 주문 매장이면 담기 버튼 -> onItemClick
 */
public abstract class StoreD3Adapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is fixed at construction, so changing it needs a new adapter.
     */
    private boolean isAbleOnline;
    private ArrayList<PrdData> mList = new ArrayList<>();

    public StoreD3Adapter(Context context, boolean isAbleOnline) {
        mContext = context;
        this.isAbleOnline = isAbleOnline;
    }

    public abstract void onItemClick(PrdData data);

    public void setList(ArrayList<PrdData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PrdData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_store_prd, parent, false);
        }
        final PrdData data = mList.get(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(data.getName());
        ((TextView) view.findViewById(R.id.tvPrice)).setText(mContext.getString(R.string.prod_price, StringHandler.commaString(data.getPrice())));
        View tvAdd = view.findViewById(R.id.tvAdd);
        // Visibility is set on every bind because a recycled row may come from either state.
        tvAdd.setVisibility(isAbleOnline ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is GONE. A GONE view gets no clicks.
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(data);
            }
        });
        return view;
    }
}
