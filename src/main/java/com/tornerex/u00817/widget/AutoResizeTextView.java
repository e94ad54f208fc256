package com.tornerex.u00817.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 글자가 maxLines 안에 들어가도록 글자 크기를 줄이는 TextView (xml 에 준 크기가 최대)
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, before any shrinking changes getTextSize(), so it stays the upper bound.
        mMaxTextSize = getTextSize();
        // 10sp in pixels, e.g. 20px at xhdpi with font scale 1.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        mNeedsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if ((changed || mNeedsResize) && width > 0) {
            // Cleared before setTextSize, whose relayout would otherwise run the search again.
            mNeedsResize = false;
            TextPaint paint = new TextPaint(getPaint());
            float size = mMaxTextSize;
            // Steps down 1px; the minimum itself is set without being measured, so max 32 and min
            // 20 try 32 to 21, then set 20 even if it still overflows.
            while (size > mMinTextSize) {
                paint.setTextSize(size);
                StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                        getLineSpacingMultiplier(), getLineSpacingExtra(), true);
                // With no maxLines set, getMaxLines() is Integer.MAX_VALUE and the xml size is
                // kept.
                if (layout.getLineCount() <= getMaxLines()) break;
                size -= 1;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
