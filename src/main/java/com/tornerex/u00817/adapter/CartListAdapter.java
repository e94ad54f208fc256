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
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.utils.StringHandler;

import java.util.ArrayList;

/**
 * 장바구니 목록: 수량 -/+ 와 삭제. 저장은 받는 쪽(CartFragment)이 한다.
 */
public abstract class CartListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CategoryDetailData> mList = new ArrayList<>();
    private AQuery mAQuery;
    private LayoutInflater mLayoutInflater;

    public CartListAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied, so count changes made here are visible through getList.
     */
    public void setList(ArrayList<CategoryDetailData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<CategoryDetailData> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CategoryDetailData getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Row views are looked up once and kept in the tag, so recycled rows skip
            // findViewById.
            view = mLayoutInflater.inflate(R.layout.item_cart, viewGroup, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.imageView);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvPrice = view.findViewById(R.id.tvPrice);
            holder.tvMinus = view.findViewById(R.id.tvMinus);
            holder.tvCnt = view.findViewById(R.id.tvCnt);
            holder.tvPlus = view.findViewById(R.id.tvPlus);
            holder.tvDelete = view.findViewById(R.id.tvDelete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CategoryDetailData data = mList.get(i);
        mAQuery.id(holder.imageView).image(data.getImage_tn(), true, true, 0, R.drawable.icon_comingsoon);
        holder.tvTitle.setText(data.getTitle());
        holder.tvPrice.setText(String.format(mContext.getString(R.string.prod_price), StringHandler.commaString(data.getPrice())));
        // The count is held as a string and parsed again in changeCount.
        holder.tvCnt.setText(data.getCount());

        // All three listeners are rebound on every bind so a recycled row acts on its current
        // item.
        holder.tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(data, -1);
            }
        });
        holder.tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(data, 1);
            }
        });
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete(data);
            }
        });
        return view;
    }

    // 수량은 1 ~ 100 (상품 목록의 수량 선택과 같은 범위)
    private void changeCount(CategoryDetailData data, int diff) {
        // For example, 100 with +1 gives 101 and 1 with -1 gives 0; both are ignored, and nothing
        // is redrawn or reported.
        int cnt = Integer.parseInt(data.getCount()) + diff;
        if (cnt < 1 || cnt > 100) return;
        // The item is changed in place before onCountChanged runs, so the listener sees the new
        // count.
        data.setCount(String.valueOf(cnt));
        notifyDataSetChanged();
        onCountChanged(data);
    }

    public abstract void onCountChanged(CategoryDetailData data);

    /**
     * Removing the item from the list and refreshing are left to the subclass.
     */
    public abstract void onDelete(CategoryDetailData data);

    private class ViewHolder {
        public ImageView imageView;
        public TextView tvTitle, tvPrice, tvMinus, tvCnt, tvPlus, tvDelete;
    }
}
