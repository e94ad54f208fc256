package com.tornerex.u00817.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.store.PrdCategoryData;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.utils.StringHandler;

import java.util.ArrayList;

/**
 * 카테고리를 쓰는 매장의 상품 목록: 그룹 = 카테고리 이름, 자식 = 상품 (이름, 가격, 모바일 주문 매장이면
 * 담기 버튼 -> onChildClick). 자식 목록은 그룹 순서대로 하나씩.
 */
public abstract class StoreD3ExAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private boolean isAbleOnline;
    private ArrayList<PrdCategoryData> mPList = new ArrayList<>();
    /**
     * Index i holds the products of mPList index i. The two lists are set separately, so their
     * lengths can differ between the two calls.
     */
    private ArrayList<ArrayList<PrdData>> mCList = new ArrayList<>();

    public StoreD3ExAdapter(Context context, boolean isAbleOnline) {
        mContext = context;
        this.isAbleOnline = isAbleOnline;
    }

    public abstract void onChildClick(PrdData data);

    public void setPList(ArrayList<PrdCategoryData> list) {
        mPList = list;
        notifyDataSetChanged();
    }

    public void setCList(ArrayList<ArrayList<PrdData>> list) {
        mCList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mPList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no child list yet reports 0 children, for example after setPList but before
        // setCList.
        return groupPosition < mCList.size() ? mCList.get(groupPosition).size() : 0;
    }

    @Override
    public PrdCategoryData getGroup(int groupPosition) {
        return mPList.get(groupPosition);
    }

    @Override
    public PrdData getChild(int groupPosition, int childPosition) {
        // This has no bounds guard and is only valid for positions under getChildrenCount.
        return mCList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the child position, so it is unique within one group only.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay stable when the lists change.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_store_group, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvName)).setText(mPList.get(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_store_prd, parent, false);
        }
        final PrdData data = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.tvName)).setText(data.getName());
        ((TextView) view.findViewById(R.id.tvPrice)).setText(mContext.getString(R.string.prod_price, StringHandler.commaString(data.getPrice())));
        View tvAdd = view.findViewById(R.id.tvAdd);
        // This is set on every bind because child rows are recycled.
        tvAdd.setVisibility(isAbleOnline ? View.VISIBLE : View.GONE);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildClick(data);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable. The add button is the only action on a product.
        return false;
    }
}
