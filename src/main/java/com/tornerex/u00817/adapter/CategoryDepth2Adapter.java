/*
 * Supplies category cells to an AdapterView through BaseAdapter. getView inflates a cell only when
 * there is no view to recycle, keeps its image and text views in a tagged ViewHolder, and fills
 * them from the CategoryData at that position. The list is held by reference, not copied.
 */
package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.custom.SquareImageView4Grid;
import com.tornerex.u00817.dto.category.CategoryData;

import java.util.ArrayList;

/**
 * 카테고리 뎁스2 화면용 어댑터
 */
public class CategoryDepth2Adapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CategoryData> mList;
    private AQuery mAQuery;
    private LayoutInflater mLayoutInflater;

    public CategoryDepth2Adapter(Context context, ArrayList<CategoryData> list) {
        mContext = context;
        mList = list;

        mAQuery = new AQuery(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CategoryData getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the layout root's layout_ attributes are not applied.
            view = mLayoutInflater.inflate(R.layout.item_category_depth2_new, null, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.imageView);
            holder.textView = view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CategoryData data = mList.get(i);

        if (Common.isNotNullString(data.getArticle_image())) {
            // Without an image URL the placeholder drawable is shown directly.
            mAQuery.id(holder.imageView).image(data.getArticle_image(), true, true, 300, R.drawable.icon_comingsoon);
        } else {
            mAQuery.id(holder.imageView).image(R.drawable.icon_comingsoon);
        }
        // The label is the title followed by the article count in parentheses: title Shoes and
        // count 12 give Shoes(12).
        holder.textView.setText(String.format("%s(%s)", data.getTitle(), data.getArticle_cnt()));
        return view;
    }

    /**
     * Holds the views found once per inflated cell so that recycled cells skip the lookups.
     */
    private class ViewHolder {
        public SquareImageView4Grid imageView;
        public TextView textView;
    }

}
