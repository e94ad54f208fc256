package com.tornerex.u00817;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tornerex.u00817.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Start"): opens the app in Robolectric as a user would, prints what
 * the main screen shows and writes target/start-screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = TestApp.launch();
        // let the server's answers (menus, banners, lists, images) arrive
        TestApp.idle(5000);

        System.out.println("== title: " + ((TextView) main.findViewById(R.id.tvTopTitle)).getText());
        ViewPager pager = main.findViewById(R.id.viewPager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The current tab is shown in brackets.
            tabs.append(i == pager.getCurrentItem() ? "[" + pager.getAdapter().getPageTitle(i) + "]" : pager.getAdapter().getPageTitle(i)).append("  ");
        }
        System.out.println("== tabs: " + tabs);
        System.out.println("== on screen:");
        printTexts(main.getWindow().getDecorView());

        View decor = main.getWindow().getDecorView();
        // Uses the laid-out decor size; a zero size would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // Relative to the working directory; target must already exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    // every text a user can see (not the closed side menu or the other tabs), in screen order
    private static void printTexts(View v) {
        // Hidden or off-screen views are skipped with their children, which leaves out the closed
        // side menu and the other pages.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText());
        }
        if (v instanceof AdapterView) {
            // Rows laid out against rows in the adapter.
            System.out.println("   (list: " + ((AdapterView<?>) v).getChildCount() + " of " + ((AdapterView<?>) v).getCount() + " rows on screen)");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
