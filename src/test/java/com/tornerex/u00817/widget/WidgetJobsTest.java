package com.tornerex.u00817.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.*;
import com.tornerex.u00817.custom.CircleMenuLayout;
import com.tornerex.u00817.fragment.CategoryDepth3Fragment;
import com.tornerex.u00817.service.TopViewService;
import com.tornerex.u00817.service.WidgetService;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.*;

/**
 * Widgets and reports as the user meets them: the hot-sale notification and the quick menu switched on in the
 * settings page, the home widget, the image viewer and the usage reports. Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * The notification is posted and looked up under this id, so it must equal the one the widget
     * uses.
     */
    static final int HOT_SALE_ID = 20151029; // StausBarWidget.WIDGET_ID

    @Test
    public void theHotSaleNotificationShowsTheItemsRefreshesAndGoes() throws Exception {
        MainActivity main = TestApp.launch();
        SwitchCompat hotSale = settings(main).findViewById(R.id.hotsaleSwitch);
        assertTrue(hotSale.isShown());

        hotSale.performClick();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The switch posts the notification after its items arrive, so wait for it instead of
        // checking right after the click.
        assertTrue(TestApp.idleUntil(() -> shadowOf(nm).getNotification(HOT_SALE_ID) != null));
        Notification n = shadowOf(nm).getNotification(HOT_SALE_ID);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The content view is inflated with the application context, the way the status bar would
        // inflate it; apply needs a parent to inflate into.
        Application app = RuntimeEnvironment.getApplication(); // the status bar's context
        View bar = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("9,900원", ((TextView) bar.findViewById(R.id.tv1)).getText().toString()); // hot sale 1001
        assertNotNull(((ImageView) bar.findViewById(R.id.iv1)).getDrawable());
        // The stub serves four hot-sale items: slot four is shown and slot five stays hidden.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.sale4).getVisibility()); // four items
        assertEquals(View.GONE, bar.findViewById(R.id.sale5).getVisibility());

        bar.findViewById(R.id.frameSync).performClick();
        // Order matters: the refresh layout must show first and the regular layout must come back
        // after it; checking only the end state would also pass when nothing refreshed.
        assertTrue(TestApp.idleUntil(() -> layout(nm) == R.layout.view_hot_sale_refresh));
        assertTrue(TestApp.idleUntil(() -> layout(nm) == R.layout.view_hot_sale));

        main.onBackPressed();
        // Going back and reopening the settings page builds a new switch, so look it up again; its
        // checked state comes from what was stored.
        hotSale = settings(main).findViewById(R.id.hotsaleSwitch);
        assertTrue("shown as stored", hotSale.isChecked());
        hotSale.performClick();
        // Switching off cancels the notification at once, with no wait needed.
        assertNull(shadowOf(nm).getNotification(HOT_SALE_ID));
    }

    @Test
    public void theQuickMenuFloatsOverTheHomeScreenAndOpensItsMenu() throws Exception {
        MainActivity main = TestApp.launch();
        Application app = RuntimeEnvironment.getApplication();
        SwitchCompat quick = settings(main).findViewById(R.id.quickSwitch);
        quick.performClick();
        // The switch only records the service start; the service is built and run by hand below
        // with that same intent.
        Intent start = startedService(TopViewService.class);

        // The launcher must be in front before the service starts, because the button shows only
        // over the home screen.
        launcherInFront();
        ServiceController<TopViewService> service = Robolectric.buildService(TopViewService.class, start).create().startCommand(0, 1);
        View button = overlay();
        // Three seconds give the service's foreground check time to run and set the button's
        // visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, button.getVisibility());

        int width = main.getResources().getDisplayMetrics().widthPixels;
        // Released right of the centre, the button snaps to the right edge, so quick_x is stored
        // as the full screen width.
        drag(button, 20, 100, width - 40, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("snapped right", width, PreferUtil.getPreferencesInt(app, "quick_x"));

        // Equal points send no moves, so the touch counts as a tap.
        drag(button, width, 300, width, 300); // a tap
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(TopPopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        // The tap opens the popup and the button service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        TopPopupActivity popup = Robolectric.buildActivity(TopPopupActivity.class, popupIntent).setup().get();
        ((CircleMenuLayout) popup.findViewById(R.id.mCircleMenuLayout)).getChildAt(1).performClick(); // item 0
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("menuType", 0)); // today's event
        // Opening the app from the popup starts the button service again.
        startedService(TopViewService.class); // the button again
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        FragmentManager fm = opened.getSupportFragmentManager();
        // The category page loads after a fetch, so wait until it fills the frame.
        assertTrue(TestApp.idleUntil(() -> fm.findFragmentById(R.id.frame) instanceof CategoryDepth3Fragment));
        assertEquals("이달의 할인전", fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getBreadCrumbTitle().toString()); // event 121

        quick.performClick();
        // Switching off is seen as a stop request for the button service.
        assertEquals(TopViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theHomeWidgetShowsAnArticleOfTheEventInDate() throws Exception {
        TestApp.launch();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(EventWidgetProvider.class, R.layout.widget_event);
        // Creating the widget only records the widget service start; build and run it with that
        // intent.
        Robolectric.buildService(WidgetService.class, startedService(WidgetService.class)).create().startCommand(0, 1);
        View widget = widgets.getViewFor(id);
        TextView name = widget.findViewById(R.id.tvName);
        // The name is set after a network fetch, so wait until it is not empty.
        assertTrue(TestApp.idleUntil(() -> name.getText().length() > 0));
        assertEquals("할인전 과일세트", name.getText().toString()); // the one article of event 121
        assertNotNull(((ImageView) widget.findViewById(R.id.ivImage)).getDrawable());
    }

    @Test
    public void theImageViewerShowsABannersPicture() throws Exception {
        MainActivity main = TestApp.launch();
        main.findViewById(R.id.btnTopMenu).performClick(); // search page, banner P0801 (IMG)
        shadowOf(Looper.getMainLooper()).idle();
        ImageView banner = main.getSupportFragmentManager().findFragmentById(R.id.frameSearch).getView().findViewById(R.id.ivBanner);
        // A plain idle does not move the clock, so advance it a second for the delayed banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page sets its banner a second later
        // Wait for a bitmap, not just any drawable, so the clicked banner holds the loaded
        // picture.
        assertTrue(TestApp.idleUntil(() -> banner.getDrawable() instanceof BitmapDrawable));
        banner.performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), zoom.getComponent().getClassName());

        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, zoom).setup().get();
        WebView web = viewer.findViewById(R.id.webView);
        assertEquals("https://files.example/attach_file/banner/807_big.jpg", shown(web));
    }

    @Test
    public void installVisitCartAndOrderReachTheReportServer() throws Exception {
        MainActivity main = TestApp.launch(); // install, visit
        RecyclerView list = fruitList(main);
        // Positions start at 1 because row 0 is the header.
        addToCart(list, 1); // 사과 1.5kg 9,900
        addToCart(list, 2); // 바나나 1송이 3,500

        main.findViewById(R.id.frameTopCart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.btnOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button replaces the fragment in the frame, so the order form is fetched again.
        View order = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView(); // order form
        ((EditText) order.findViewById(R.id.editPhone)).setText(TestApp.PHONE);
        ((EditText) order.findViewById(R.id.editPoint)).setText("1234");
        ((EditText) order.findViewById(R.id.editAddress)).setText("서울시 중구 1");
        order.findViewById(R.id.rg_yes).performClick();
        order.findViewById(R.id.btnOrder).performClick();

        // The order report is sent last, so once it arrives the earlier reports are in too.
        assertTrue(TestApp.idleUntil(() -> reports().containsKey("order")));
        Map<String, JSONObject> got = reports();
        String uuid = SystemUtil.getDeviceId(main);
        for (String type : new String[]{"install", "visit", "add_prd", "order"}) {
            assertEquals(uuid, got.get(type).getString("uuid"));
            assertEquals("817", got.get(type).getString("app_id"));
        }
        assertEquals("바나나 1송이", got.get("add_prd").getString("title")); // the last one added
        JSONObject sent = new JSONObject(got.get("order").getString("order"));
        // 9,900 + 3,500 = 13,400, under 30,000, so the 3,000 fee applies: 16,400.
        assertEquals(13400 + 3000, sent.getInt("totalPrice")); // with the delivery fee (free from 30,000)
        // The order code is ORDER_817_ followed by the device id.
        assertTrue(sent.getString("orderCode").startsWith("ORDER_817_" + uuid));
    }

    // --- helpers shared with WidgetRulesTest ---

    /** What the report server received from the app, by event type (the last of each). */
    static Map<String, JSONObject> reports() {
        Map<String, JSONObject> byType = new HashMap<>();
        try {
            JSONArray received = new JSONObject(TestApp.server("GET", "/received", "")).getJSONArray("received");
            for (int i = 0; i < received.length(); i++) {
                JSONObject r = received.getJSONObject(i);
                // Only /analytics requests count; a later report of the same type overwrites the
                // earlier one, so the last one wins.
                if ("/analytics".equals(r.getString("path"))) byType.put(r.getJSONObject("params").getString("type"), r.getJSONObject("params"));
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so this can be called inside an idleUntil lambda.
            throw new RuntimeException(e);
        }
        return byType;
    }

    /** The picture AQuery's webImage put in the WebView (drawn once the page has a width). */
    static String shown(WebView web) {
        // AQuery keeps the loaded URL under this tag.
        return (String) web.getTag(com.androidquery.util.Constants.TAG_URL);
    }

    /** Side menu 신선식품, then 과일: the product list of category 101. */
    static RecyclerView fruitList(MainActivity main) {
        ViewGroup menu = main.findViewById(R.id.menuCategoryFrame);
        // The side menu fills after a fetch; the result is not asserted here, and the click below
        // fails if the menu is still empty.
        TestApp.idleUntil(() -> menu.getChildCount() > 0);
        ((ViewGroup) menu.findViewById(R.id.categoryFrame)).getChildAt(1).performClick(); // 신선식품 (after the bar)
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.gridView);
        assertTrue(TestApp.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        // Grid position 0 is 과일; the clicked view may be null.
        grid.performItemClick(null, 0, 0); // 과일
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.recyclerView);
        // More than two rows: the header plus rows 1 and 2, which addToCart uses.
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 2));
        return list;
    }

    /** The cart button of the list row at position (0 is the header), as the list binds it. */
    static void addToCart(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound by hand, so the cart button carries the listener the
        // adapter sets for that position, whether or not the list has laid out rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.tvCart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started service of that class (others started on the way are skipped). */
    static Intent startedService(Class<?> service) {
        Intent next;
        // Each read takes an entry off the queue, so starts of other classes are dropped for good.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** The settings page (MoreFragment) as the side menu's 고객센터 opens it. */
    static View settings(MainActivity main) {
        main.findViewById(R.id.menu07).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** The hot-sale notification's layout, 0 when none. */
    static int layout(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(HOT_SALE_ID);
        // Resource ids are never 0, so 0 cannot be mistaken for a layout.
        return n == null ? 0 : n.contentView.getLayoutId();
    }

    /** A home launcher installed and in front. */
    static void launcherInFront() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo home = new ResolveInfo(); // a launcher installed
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The app finds the home package by resolving the HOME intent, so a launcher must resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(homeIntent, home);
        inFront("com.example.launcher");
    }

    /** The running processes: this app's own in the background first, then that package's in front. */
    static void inFront(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1000, null);
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(pkg, 2000, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Order matters: this app comes first as cached, then the given package comes in front.
        list.add(own);
        list.add(front);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    /** The quick button the service put in its window. */
    static View overlay() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The newest window is taken to be the service's button.
        return views.get(views.size() - 1);
    }

    /** Finger down at (x1, y1), moves (none when the points match: a tap), up at (x2, y2). */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Twelve evenly spaced moves. Only x is compared, so a purely vertical drag sends no moves
        // and is taken as a tap.
        for (int i = 1; i <= 12 && x1 != x2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 12, y1 + (y2 - y1) * i / 12, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
