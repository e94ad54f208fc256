package com.tornerex.u00817.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.tornerex.u00817.TorneRexApplication;

/**
 * 액티비티 공통: 트래커, 키패드 표시/숨김 알림
 */
public class BaseActivity extends AppCompatActivity {

    protected Tracker mTracker;// google analytics.

    private View rootLayout;
    private boolean isKeyboardShown;

    /**
     * content 영역이 화면보다 15% 넘게 가려지면 키패드가 올라온 것으로 본다. 바뀔 때만 알린다.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();
            // The visible frame ends above the keypad, so the gap below it is the keypad height.
            // For example, a 2000 px root with bottom 1200 gives 800, which is over the 300 px
            // threshold.
            int keyboardHeight = screenHeight - r.bottom;
            boolean shown = keyboardHeight > screenHeight * 0.15;
            // Only changes are reported, so each show is followed by one hide and never by a
            // second show.
            if (shown == isKeyboardShown) return;
            isKeyboardShown = shown;
            if (shown) {
                onShowKeyboard(keyboardHeight);
            } else {
                onHideKeyboard();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((TorneRexApplication) getApplication()).getAnaliticsTracker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rootLayout is set only by attachKeyboardListeners, so activities that never call it have
        // nothing to remove.
        if (rootLayout != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    protected Context getThisContext() {
        return this;
    }

    protected void onShowKeyboard(int keyboardHeight) {
    }

    protected void onHideKeyboard() {
    }

    /**
     * setContentView 뒤에 부른다.
     */
    protected void attachKeyboardListeners() {
        // This guard keeps the listener registered once even if the method is called again.
        if (rootLayout != null) return;
        rootLayout = findViewById(android.R.id.content);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }
}
