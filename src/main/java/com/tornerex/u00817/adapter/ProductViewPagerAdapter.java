package com.tornerex.u00817.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.utils.StringHandler;

import java.util.ArrayList;

/**
 * 상품 상세 페이저: 상품마다 큰 이미지, 이름, 가격, 할인 전 가격(있을 때만)
 */
public class ProductViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<CategoryDetailData> mList;
    private AQuery mAQuery;

    public ProductViewPagerAdapter(Context context, ArrayList<CategoryDetailData> list) {
        mContext = context;
        mList = list;
        mAQuery = new AQuery(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is inflated fresh, so tvBeforePrice never carries a hidden state or
        // strike-through from another product.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_pager, container, false);
        CategoryDetailData data = mList.get(position);
        mAQuery.id(view.findViewById(R.id.imageView)).image(data.getImage(), true, true, 0, R.drawable.icon_comingsoon);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(data.getTitle());
        ((TextView) view.findViewById(R.id.tvPrice)).setText(mContext.getString(R.string.prod_price, StringHandler.commaString(data.getPrice())));

        TextView tvBeforePrice = (TextView) view.findViewById(R.id.tvBeforePrice);
        // The old price is shown only when bd_price is set and is not "0". For example, price 9000
        // with bd_price 12000 shows 12000 struck through above it.
        if (Common.isNotNullString(data.getBd_price()) && !"0".equals(data.getBd_price())) {
            tvBeforePrice.setText(mContext.getString(R.string.prod_price, StringHandler.commaString(data.getBd_price())));
            tvBeforePrice.setPaintFlags(tvBeforePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tvBeforePrice.setVisibility(View.GONE);
        }
        // The same view is added to the container and returned as the page key, and
        // isViewFromObject depends on that identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
