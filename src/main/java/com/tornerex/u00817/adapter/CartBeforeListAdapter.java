package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.utils.StringHandler;

import java.util.ArrayList;

/**
 * 장바구니 전(지난 주문) 목록: 줄마다 장바구니에 다시 담기.
 */
public abstract class CartBeforeListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CategoryDetailData> mList = new ArrayList<>();
    private AQuery mAQuery;
    private LayoutInflater mLayoutInflater;

    public CartBeforeListAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The given list is kept, not copied, and getList returns that same object.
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
        // Row views are looked up once and kept in the tag, so recycled rows skip findViewById.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_cart_before, viewGroup, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.imageView);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvPrice = view.findViewById(R.id.tvPrice);
            holder.tvCnt = view.findViewById(R.id.tvCnt);
            holder.btnCart = view.findViewById(R.id.btnCart);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CategoryDetailData data = mList.get(i);
        // The flags turn on AQuery's memory and file caches, width 0 keeps the full size, and
        // icon_comingsoon is shown when loading fails.
        mAQuery.id(holder.imageView).image(data.getImage_tn(), true, true, 0, R.drawable.icon_comingsoon);
        holder.tvTitle.setText(data.getTitle());
        holder.tvPrice.setText(String.format(mContext.getString(R.string.prod_price), StringHandler.commaString(data.getPrice())));
        holder.tvCnt.setText(String.format(mContext.getString(R.string.cart_count), data.getCount()));
        // The listener is set again on every bind, so a recycled row adds the item it shows now,
        // not the one it showed before.
        holder.btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCart(data);
            }
        });
        return view;
    }

    /**
     * Subclasses decide how the chosen item goes into the cart.
     */
    public abstract void onAddCart(CategoryDetailData data);

    private class ViewHolder {
        public ImageView imageView;
        public TextView tvTitle, tvPrice, tvCnt;
        public Button btnCart;
    }
}
