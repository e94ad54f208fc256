package com.tornerex.u00817.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.fragment.CategoryDepth2Fragment;
import com.tornerex.u00817.fragment.EventFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The side menu's top menus as the user taps them in MainActivity: an ordinary one opens the
 * 2-depth list, the event one (status "10") the event list. Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Test
    public void topMenusOpenTheirLists() throws Exception {
        MainActivity main = TestApp.launch();
        ViewGroup menuFrame = main.findViewById(R.id.menuCategoryFrame);
        TestApp.idleUntil(() -> menuFrame.getChildCount() > 0);

        row(menuFrame, "신선식품").performClick(); // seed top menu 10, status 20
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof CategoryDepth2Fragment);

        row(menuFrame, "이벤트").performClick(); // seed top menu 12, status 10
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EventFragment);
    }

    private View row(ViewGroup menuFrame, String title) {
        ViewGroup rows = menuFrame.findViewById(R.id.categoryFrame);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) return row;
        }
        throw new AssertionError("no side menu row " + title);
    }
}
