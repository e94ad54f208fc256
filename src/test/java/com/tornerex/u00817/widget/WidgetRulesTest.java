package com.tornerex.u00817.widget;

import static com.tornerex.u00817.widget.WidgetJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.*;
import com.tornerex.u00817.custom.CircleMenuLayout;
import com.tornerex.u00817.service.TopViewService;
import com.tornerex.u00817.service.WidgetService;
import com.tornerex.u00817.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/**
 * The rules the widgets and reports rest on: the quick button's home-only rule, stored place and
 * centre, the widget's empty state, the viewer and image page without a picture, and which
 * reports each start sends. Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    @Test
    public void theQuickButtonKeepsItsPlaceHidesAwayFromHomeAndItsCentreOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Stored before the service starts, so it reads the place when it is created.
        PreferUtil.setPreferencesInt(app, "quick_x", width);
        PreferUtil.setPreferencesInt(app, "quick_y", 300);
        TestApp.launch();
        launcherInFront();
        // The list now holds this app twice, first cached and then in front; the button hides, so
        // the in-front entry decides.
        inFront(app.getPackageName());
        ServiceController<TopViewService> service = Robolectric.buildService(TopViewService.class).create().startCommand(0, 1);
        View button = overlay();
        assertEquals(width, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, button.getVisibility());
        launcherInFront();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, button.getVisibility());
        // After destroy the checks stop, so the button keeps its last visibility even when the app
        // comes to the front.
        service.destroy(); // stopped from outside: the checks end with it
        inFront(app.getPackageName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, button.getVisibility());

        // Started without extras; child 0, the centre, opens the intro.
        TopPopupActivity popup = Robolectric.buildActivity(TopPopupActivity.class).setup().get();
        ((CircleMenuLayout) popup.findViewById(R.id.mCircleMenuLayout)).getChildAt(0).performClick(); // centre
        assertEquals(IntroActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        // The popup restarts the button service here too.
        startedService(TopViewService.class);
    }

    @Test
    public void theWidgetShowsTheEmptyTextWhenNoEventIsInDate() throws Exception {
        TestApp.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the widget is created; category 121 has no events under it.
        PreferUtil.setPreferences(app, "PREF_EVENT_CATEGORY", "121"); // a category without events under it
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(EventWidgetProvider.class, R.layout.widget_event);
        Robolectric.buildService(WidgetService.class, startedService(WidgetService.class)).create().startCommand(0, 1);
        assertTrue(TestApp.idleUntil(() -> widgets.getViewFor(id).findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.frameItem).getVisibility());
    }

    @Test
    public void withoutAPictureTheViewerAndTheImagePageAlertAndGoBack() throws Exception {
        MainActivity main = TestApp.launch();
        main.setImageFragment("https://files.example/attach_file/banner/807_big.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.getSupportFragmentManager().findFragmentById(R.id.frameSearchImage).getView().findViewById(R.id.webView);
        assertEquals("https://files.example/attach_file/banner/807_big.jpg", shown(web));

        // An empty address alerts, and OK goes back one page.
        main.setImageFragment("");
        shadowOf(Looper.getMainLooper()).idle();
        // The count is read while the image page is still on the stack.
        int pages = main.getSupportFragmentManager().getBackStackEntryCount();
        alertSays(main.getString(R.string.error_img_loading)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages - 1, main.getSupportFragmentManager().getBackStackEntryCount());

        // No picture in the intent, so the viewer alerts and its OK finishes the activity.
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, new Intent(main, ImageActivity.class)).setup().get();
        alertSays(viewer.getString(R.string.error_img_loading)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void everyStartReportsAVisitButOnlyTheFirstAnInstall() throws Exception {
        TestApp.launch();
        // A second start through the intro.
        TestApp.follow(Robolectric.buildActivity(IntroActivity.class).setup().get());
        String received = TestApp.server("GET", "/received", "");
        // Pieces minus one counts the matches; this holds because the JSON always closes with
        // brackets after the last match.
        assertEquals(1, received.split("\"type\":\"install\"").length - 1);
        assertEquals(2, received.split("\"type\":\"visit\"").length - 1);
    }

    private static AlertDialog alertSays(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        return alert;
    }
}
