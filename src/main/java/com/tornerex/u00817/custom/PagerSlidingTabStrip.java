package com.tornerex.u00817.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.listener.OnIndicatorClickListener;

/**
 * 메인 ViewPager 의 탭. 선택된 탭 아래 인디케이터, 전체 밑줄, 탭마다 숫자 뱃지.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnIndicatorClickListener mIndicatorClickListener;
    private final Paint mPaint = new Paint();

    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private boolean mShouldExpand;
    private int mTabPadding;
    private int mUnderlineHeight;
    private int mIndicatorHeight;
    private int mUnderlineColor = 0x1a000000;
    private int mIndicatorColor = 0xff666666;
    private int mTextColor = 0xff666666;
    private int mSelectedTextColor = 0xff666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // Without this, a ViewGroup skips onDraw, and the indicator and underline are never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // These are dp values converted to px: 2dp for the underline and 3dp for the indicator.
        mUnderlineHeight = (int) (density * 2);
        mIndicatorHeight = (int) (density * 3);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        mTabsContainer.removeAllViews();
        // The pager must already have an adapter. Tabs are built only here, so a change in page
        // count needs another setViewPager call.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_strip, mTabsContainer, false);
            ((TextView) tab.findViewById(R.id.tvTabTitle)).setText(pager.getAdapter().getPageTitle(i));
            // Padding and shouldExpand are read here, so their setters must be called before
            // setViewPager.
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 리스너가 먼저: 이미 선택된 탭인지 판단할 수 있도록
                    if (mIndicatorClickListener != null) mIndicatorClickListener.OnIndicatorClick(position);
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // The initial page gets no onPageSelected callback, so the colours are set here.
        mCurrentPosition = pager.getCurrentItem();
        updateTextColors();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        mIndicatorClickListener = listener;
    }

    /**
     * index 번째 탭의 숫자 뱃지 표시/숨김
     */
    public void setNewIcon(int index, boolean visible, String num) {
        // The index must be an existing tab, so setViewPager must run first.
        TextView badge = (TextView) mTabsContainer.getChildAt(index).findViewById(R.id.tvTabBadge);
        badge.setText(num);
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        mUnderlineColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTextColors();
    }

    public void setTabSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTextColors();
    }

    private void updateTextColors() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i).findViewById(R.id.tvTabTitle))
                    .setTextColor(i == mCurrentPosition ? mSelectedTextColor : mTextColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This returns before tabs exist, when getChildAt would return null.
        if (mTabsContainer.getChildCount() == 0) return;
        int height = getHeight();

        // 선택 탭 아래 인디케이터 (스크롤 중이면 다음 탭 쪽으로 보간)
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // For example, a tab at 0..100 and the next at 100..250 with offset 0.4 put the indicator
        // at 40..160.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);

        // The underline is drawn after the indicator, so it paints over the indicator's bottom 2dp
        // by default.
        mPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab container, including tabs scrolled out of view.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the left page of the pair being scrolled. Together with the offset
            // it places the indicator.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            // The delegate is called after this strip's own state is updated.
            if (mDelegatePageListener != null)
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            updateTextColors();
            View tab = mTabsContainer.getChildAt(position);
            // This centers the selected tab. For example, view width 400 and a 100-wide tab at
            // left 500 scroll to 350, while a negative target stops at the left edge.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            invalidate();
            if (mDelegatePageListener != null) mDelegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) mDelegatePageListener.onPageScrollStateChanged(state);
        }
    };
}
