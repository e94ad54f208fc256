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
import com.tornerex.u00817.dto.order.OrderNewData;
import com.tornerex.u00817.utils.StringHandler;

import java.util.ArrayList;

/**
 * 주문 내역: 주문 번호, 일시, 상태, 결제 금액. 접수 상태의 주문만 취소 버튼이 있고,
 * 누르면 ORDER_CANCEL (idx) 을 보낸다 (OrderListFragment 가 서버에 취소 요청).
 */
public class OrderNewListAdapter extends BaseAdapter {

    /**
     * Must match getStatus_string exactly. Any other text, including different spacing, hides the
     * cancel button.
     */
    private static final String STATUS_RECEIVED = "주문접수";

    private Context mContext;
    private ArrayList<OrderNewData> mList = new ArrayList<>();

    public OrderNewListAdapter(Context context) {
        mContext = context;
    }

    public void setList(ArrayList<OrderNewData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OrderNewData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order_new, parent, false);
        }
        final OrderNewData data = mList.get(position);
        ((TextView) view.findViewById(R.id.tvOrderNum)).setText(mContext.getString(R.string.label_order_num) + " " + data.getIdx());
        ((TextView) view.findViewById(R.id.tvOrderTime)).setText(data.getRegdate());
        ((TextView) view.findViewById(R.id.tvOrderStatus)).setText(data.getStatus_string());
        ((TextView) view.findViewById(R.id.tvTotalPrice)).setText(mContext.getString(R.string.prod_price, StringHandler.commaString(data.getTotal_price())));

        View btnCancel = view.findViewById(R.id.btnCancel);
        // Visibility is set both ways on every bind because rows are recycled.
        btnCancel.setVisibility(STATUS_RECEIVED.equals(data.getStatus_string()) ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent through LocalBroadcastManager, so only receivers in this process registered
                // for ORDER_CANCEL get it. The adapter itself leaves the list unchanged.
                Intent intent = new Intent("ORDER_CANCEL");
                intent.putExtra("idx", data.getIdx());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
        return view;
    }
}
