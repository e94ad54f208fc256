package com.tornerex.u00817.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tornerex.u00817.R;

/**
 * 가운데 버튼 둘레에 메뉴 아이콘을 원형으로 배치하는 퀵메뉴. 첫 아이콘은 맨 위, 시계 방향.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    private OnMenuItemClickListener mListener;
    private ImageView mCenterView;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The center view is always child 0, and onLayout relies on that.
        mCenterView = new ImageView(context);
        mCenterView.setImageResource(R.drawable.btn_quick_center);
        mCenterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.itemCenterClick(v);
            }
        });
        addView(mCenterView);
    }

    /**
     * texts 가 있으면 아이콘 설명으로 쓴다 (null 가능)
     */
    public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
        removeAllViews();
        // The center view is re-added first after removeAllViews so it stays at index 0.
        addView(mCenterView);
        for (int i = 0; i < resIds.length; i++) {
            final int pos = i;
            ImageView item = new ImageView(getContext());
            item.setImageResource(resIds[i]);
            // When texts is not null, it must be at least as long as resIds.
            if (texts != null) item.setContentDescription(texts[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.itemClick(v, pos);
                }
            });
            addView(item);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout is a square of the smaller side, and each child is measured at a quarter of
        // it.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
        int childSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getMeasuredWidth();
        int item = size / 4;
        int center = size / 2;
        mCenterView.layout(center - item / 2, center - item / 2, center + item / 2, center + item / 2);

        // This excludes the center view. With no menu items the loop does nothing and never
        // divides by zero.
        int count = getChildCount() - 1;
        // The radius keeps icons inside the square. For size 400, item is 100, center is 200 and
        // radius is 150, so the first icon spans 150..250 by 0..100.
        float radius = center - item / 2f;
        for (int i = 0; i < count; i++) {
            // Starting at -90 degrees puts the first icon at the top. Because screen y grows
            // downward, increasing angles run clockwise.
            double angle = Math.toRadians(-90 + 360.0 * i / count);
            int x = (int) (center + radius * Math.cos(angle));
            int y = (int) (center + radius * Math.sin(angle));
            getChildAt(i + 1).layout(x - item / 2, y - item / 2, x + item / 2, y + item / 2);
        }
    }
}
