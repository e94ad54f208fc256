package com.tornerex.u00817.smallbangutil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * 반응형 좋아요: 뷰 둘레로 색 점들이 퍼지며 사라진다. 액티비티 창 전체에 붙는 투명 뷰.
 */
public class SmallBang extends View {

    /**
     * Dots cycle through these colors by index, and each color's own alpha is faded as the
     * animation runs.
     */
    private int[] mColors = {0xffdf4288, 0xffcd8bf8, 0xff2b88f0, 0xff27d7b4};
    private int mDotNumber = 16;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mCenterX, mCenterY, mRadius, mProgress;
    private boolean mShowing;

    public SmallBang(Context context) {
        super(context);
    }

    /**
     * Covers the whole window. Every call adds another view to the decor view, and nothing here
     * removes it.
     */
    public static SmallBang attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        SmallBang smallBang = new SmallBang(activity);
        root.addView(smallBang, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    /**
     * Must not be empty: onDraw takes the index modulo its length.
     */
    public void setColors(int[] colors) {
        mColors = colors;
    }

    public void setDotNumber(int dotNumber) {
        mDotNumber = dotNumber;
    }

    public void bang(View view) {
        // -1 picks the automatic radius.
        bang(view, -1, null);
    }

    /**
     * radius 가 0 이하면 뷰 크기(최소 20dp)로 정한다
     */
    public void bang(View view, float radius, final SmallBangListener listener) {
        int[] target = new int[2];
        int[] self = new int[2];
        view.getLocationOnScreen(target);
        getLocationOnScreen(self);
        // Converts to this view's coordinates. For example, a target at screen x 100 and 40 wide,
        // with this view at x 0, gives a centre of 120.
        mCenterX = target[0] - self[0] + view.getWidth() / 2f;
        mCenterY = target[1] - self[1] + view.getHeight() / 2f;
        // For example, a 30x30 px view at density 2 gives max(15, 40) = 40 px.
        mRadius = radius > 0 ? radius
                : Math.max(Math.max(view.getWidth(), view.getHeight()) / 2f, 20 * getResources().getDisplayMetrics().density);

        // Progress runs from 0 to 1 over 700 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mShowing = true;
                if (listener != null) listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Redraws after clearing the flag so the last frame of dots is wiped.
                mShowing = false;
                invalidate();
                if (listener != null) listener.onAnimationEnd();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mShowing) return;
        // With radius 40, dots move out from 32 to 60 and shrink from 5 to 0.
        float distance = mRadius * (0.8f + 0.7f * mProgress);
        float dotRadius = mRadius / 8f * (1f - mProgress);
        for (int i = 0; i < mDotNumber; i++) {
            // 16 dots sit 22.5 degrees apart. With 0 dots nothing is drawn.
            double angle = 2 * Math.PI * i / mDotNumber;
            int color = mColors[i % mColors.length];
            mPaint.setColor(color);
            // Scales the color's own alpha. For example, 255 at progress 0.5 gives 127.
            mPaint.setAlpha((int) ((color >>> 24) * (1f - mProgress)));
            canvas.drawCircle(mCenterX + (float) (distance * Math.cos(angle)),
                    mCenterY + (float) (distance * Math.sin(angle)), dotRadius, mPaint);
        }
    }
}
