package com.tornerex.u00817.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.dto.store.PrdOptData;
import com.tornerex.u00817.utils.StringHandler;

import java.util.ArrayList;

/**
 * 매장 장바구니: 상품, 옵션, 금액, 수량 -/+ 와 삭제. 바꿀 때마다 DB 의 장바구니 줄을 고치고
 * STORE_CHANGE 를 보낸다 (StoreCartFragment, StoreD3Fragment 가 합계를 다시 읽는다).
 */
public class StoreCartListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list starts empty so getCount works before setList is called.
     */
    private ArrayList<PrdData> mList = new ArrayList<>();

    public StoreCartListAdapter(Context context) {
        mContext = context;
    }

    public void setList(ArrayList<PrdData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<PrdData> getList() {
        return mList;
    }

    /**
     * This clears only the in-memory list. The store_cart rows in the DB stay.
     */
    public void deleteAll() {
        mList.clear();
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_store_cart, parent, false);
        }
        final PrdData data = mList.get(position);
        // This is read when the row is bound. Clicks use this value, and changed() rebinds the
        // rows, so the next click sees the new count.
        final int count = Integer.parseInt(data.getCount());
        // 단가 = 상품가 + 옵션가 (옵션 idx "-1" 은 옵션 없음), DB 와 같은 계산
        int price = Integer.parseInt(data.getPrice());
        PrdOptData opt = data.getSelectedOpt();
        boolean hasOpt = opt != null && !"-1".equals(opt.getIdx());
        // For example, price "3000" with option "500" and count 2 shows 7000 before comma
        // formatting.
        if (hasOpt) price += Integer.parseInt(opt.getPrice());

        ((TextView) view.findViewById(R.id.tvName)).setText(data.getName());
        TextView tvOpt = (TextView) view.findViewById(R.id.tvOpt);
        tvOpt.setText(hasOpt ? opt.getName() : "");
        tvOpt.setVisibility(hasOpt ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tvPrice)).setText(mContext.getString(R.string.prod_price, StringHandler.commaString(price * count)));
        ((TextView) view.findViewById(R.id.tvCnt)).setText(data.getCount());

        view.findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 1. Removing a row is only done with btnDelete.
                if (count > 1) {
                    data.setCount(String.valueOf(count - 1));
                    // The DB row is found by store_idx, prd_idx and option idx, so the selected
                    // option must be the one it was inserted with.
                    SqlDbMgr.getInstance(mContext).updateStoreData(data.getStore_idx(), data);
                    changed();
                }
            }
        });
        view.findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setCount(String.valueOf(count + 1));
                SqlDbMgr.getInstance(mContext).updateStoreData(data.getStore_idx(), data);
                changed();
            }
        });
        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DB row is deleted before the list changes, and changed() runs after both.
                SqlDbMgr.getInstance(mContext).deleteStoreData(data.getStore_idx(), data);
                mList.remove(data);
                changed();
            }
        });
        return view;
    }

    private void changed() {
        notifyDataSetChanged();
        // Receivers re-read totals from the DB, so every DB write must come before this broadcast.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("STORE_CHANGE"));
    }
}
