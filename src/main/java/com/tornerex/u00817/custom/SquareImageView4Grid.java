package com.tornerex.u00817.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 그리드용 정사각형 이미지뷰 (높이 = 너비)
 */
public class SquareImageView4Grid extends ImageView {

    public SquareImageView4Grid(Context context) {
        super(context);
    }

    public SquareImageView4Grid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Super runs first so the measured width is known. The height is then forced to equal it,
        // whatever the height spec.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
