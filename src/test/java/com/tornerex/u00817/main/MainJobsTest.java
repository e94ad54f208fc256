package com.tornerex.u00817.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.util.Constants;
import com.google.firebase.messaging.RemoteMessage;
import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.ImageActivity;
import com.tornerex.u00817.activity.IntroActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.activity.PushPopupActivity;
import com.tornerex.u00817.activity.TopPopupActivity;
import com.tornerex.u00817.adapter.MainPageAdapter;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.fcm.FcmListenerService;
import com.tornerex.u00817.fcm.RegistrationIntentService;
import com.tornerex.u00817.fragment.CategoryDepth2Fragment;
import com.tornerex.u00817.fragment.CategoryDepth3Fragment;
import com.tornerex.u00817.fragment.EventFragment;
import com.tornerex.u00817.fragment.GiftFragment;
import com.tornerex.u00817.fragment.InfomationFragment;
import com.tornerex.u00817.fragment.MoreFragment;
import com.tornerex.u00817.fragment.NoticeListFragment;
import com.tornerex.u00817.fragment.OrderListFragment;
import com.tornerex.u00817.fragment.PointCardFragment;
import com.tornerex.u00817.fragment.ProductDetailFragment;
import com.tornerex.u00817.fragment.PushListFragment;
import com.tornerex.u00817.utils.BannerAction;
import com.tornerex.u00817.utils.CryptoUtil;
import com.tornerex.u00817.utils.PreferUtil;

import com.jayway.jsonpath.JsonPath;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app as a user uses it on the stub server's data: the launch, the main screen, the
 * side menu, the banners (home P0101: 801 PAGE HOME, 802 PRODUCT, 810 TEL, 811 APP) and launches
 * with extras. Needs the stub server (mvn test starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Robolectric's application for this test. shadowOf(app) records the services and activities
     * started through it, and the launch and push checks read them from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // 1. launch

    @Test
    public void firstLaunchRegistersOnceAndReportsInstallAndVisit() throws Exception {
        MainActivity main = TestApp.launch();
        assertEquals("우리마트", title(main)); // seed app_name
        // Robolectric only queues a started service. The test takes the intent the launch queued
        // and runs the service itself with it.
        Intent service = shadowOf(app).getNextStartedService(); // run as Android would
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1 are what a first start delivered by the system would carry.
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);

        // The app sends the phone encrypted, so the expected value is encrypted the same way. The
        // equality holds only if the same input always encrypts to the same text.
        String phone = CryptoUtil.encryptoPBE(TestApp.PHONE);
        // Polls until code 10 and code 80 carry the phone, code 191 carries the stored push token,
        // and exactly one install and one visit have been reported.
        assertTrue(TestApp.idleUntil(() -> phone.equals(sent("10", "phone")) && phone.equals(sent("80", "phone"))
                && PreferUtil.getPreferences(app, "PREF_GCM_ID").equals(sent("191", "token"))
                && reports("install") == 1 && reports("visit") == 1));

        TestApp.launch(); // the server's log is emptied; the app keeps its preferences
        assertTrue(TestApp.idleUntil(() -> reports("visit") == 1 && sent("80", "phone") != null));
        // A request that must not come cannot be waited for. This gives late requests half a
        // second of clock before checking that they are absent.
        TestApp.idle(500);
        // The second launch keeps its preferences, so code 10 is not sent again and install is not
        // reported again. Code 80 and the visit are sent on every launch.
        assertNull(sent("10", "phone"));
        assertEquals(0, reports("install"));
    }

    @Test
    public void refusedSettingsEndTheLaunchWithTheServersMessage() throws Exception {
        // Clears earlier server state first, so that only the forced failure below applies.
        TestApp.server("POST", "/admin/reset", "");
        TestApp.server("POST", "/admin/fail", "code=01&msg=점검 중");
        // Built from the launcher intent rather than with TestApp.launch, because this launch has
        // to stop at the intro.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        assertTrue(TestApp.idleUntil(intro::isFinishing));
        assertEquals("점검 중", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the main screen never opened after the refusal.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    // 2. main screen

    @Test
    public void tabsTitlesBadgesAndTheBackOrder() throws Exception {
        MainActivity main = TestApp.launch();
        // With cart and coupon on there are six tabs, and the push tab is last at index 5.
        assertEquals(List.of("홈", "장바구니 전", "인기 상품", "추천 상품", "쿠폰", "알림"), tabTitles(main));
        tab(main, 2).performClick();
        idle(main, 100);
        assertEquals("인기 상품", title(main));
        // Category "0" and an empty type make a plain push. It is counted as unread, and that
        // count becomes the badge.
        push("1", "", "", "0");
        idle(main, 100);
        assertEquals("1", badge(main, 5).getText().toString()); // unread pushes, on the last tab
        assertEquals(View.VISIBLE, badge(main, 5).getVisibility());

        // a sub page: its title flips in; a product added shows the cart badge
        row(main, "과일").performClick();
        // A full second of frames lets the title flip-in animation finish before the title is
        // read.
        idle(main, 1000);
        assertEquals("과일", title(main));
        RecyclerView list = top(main).getView().findViewById(R.id.recyclerView);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 1));
        // Robolectric does not lay out the RecyclerView by itself. Without layout(),
        // findViewHolderForAdapterPosition returns null.
        layout(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCart).performClick();
        idle(main, 100);
        // tvBadge is the cart badge on the top bar, separate from the tab badges.
        assertEquals("1", ((TextView) main.findViewById(R.id.tvBadge)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvBadge).getVisibility());

        tab(main, 2).performClick(); // the selected tab closes its sub pages
        idle(main, 100);
        // An empty back stack is what "closes its sub pages" means here.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("인기 상품", title(main));

        // back: the drawer, then the sub page, then the home tab, then twice to leave
        main.findViewById(R.id.menu01).performClick();
        DrawerLayout drawer = main.findViewById(R.id.mainContainer);
        // Opened by hand, the way a swipe would open it, so that the first back press finds it
        // open.
        drawer.openDrawer(GravityCompat.START); // a swipe
        idle(main, 500);
        // The first back only closes the drawer. The store info page stays on top.
        main.onBackPressed();
        idle(main, 500);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(top(main) instanceof InfomationFragment);
        // The second back pops the sub page. The pager stays on tab 2.
        main.onBackPressed();
        idle(main, 100);
        assertEquals(null, top(main));
        assertEquals(2, pager(main).getCurrentItem());
        // The third back returns to the home tab (index 0) before anything else can happen.
        main.onBackPressed();
        idle(main, 100);
        assertEquals(0, pager(main).getCurrentItem());
        assertEquals("우리마트", title(main));
        // On home with no sub page, the first back only shows msg_finish. An immediate second back
        // then finishes the activity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.msg_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cartAndCouponTabsOnlyWhenTheSettingsSayOn() throws Exception {
        // Reset first, so that only this settings answer applies.
        TestApp.server("POST", "/admin/reset", "");
        TestApp.server("POST", "/admin/app", "use_cart=N&use_coupon=N");
        // Followed from IntroActivity, because the tab set comes from the settings the intro
        // fetches.
        MainActivity main = TestApp.follow(Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get());
        // Both the cart tab and the coupon tab drop out, so the push tab moves to index 3.
        assertEquals(List.of("홈", "인기 상품", "추천 상품", "알림"), tabTitles(main));
        assertEquals(View.GONE, main.findViewById(R.id.frameTopCart).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu03).getVisibility()); // order history
        push("2", "", "", "0");
        idle(main, 100);
        assertEquals(View.VISIBLE, badge(main, 3).getVisibility()); // still the last tab
    }

    // 3. side menu

    @Test
    public void sideMenuCategoriesOpenTheirListsWithEventDateAlerts() throws Exception {
        MainActivity main = TestApp.launch();
        DrawerLayout drawer = main.findViewById(R.id.mainContainer);
        // Tapping the top frame opens the drawer. The slide needs frames, hence the 500 ms.
        main.findViewById(R.id.frameTop).performClick();
        idle(main, 500);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        row(main, "신선식품").performClick(); // top menu 10, status 20
        idle(main, 100);
        assertTrue(top(main) instanceof CategoryDepth2Fragment);
        row(main, "이벤트").performClick(); // top menu 12, status 10
        idle(main, 100);
        assertTrue(top(main) instanceof EventFragment);
        // A category row closes the drawer and asks the server with code 33 and the category's
        // idx.
        row(main, "과일").performClick(); // 101 under 10
        idle(main, 500);
        assertTrue(top(main) instanceof CategoryDepth3Fragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(TestApp.idleUntil(() -> "101".equals(sent("33", "idx"))));
        // A category without event dates brings up no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        row(main, "지난 특가전").performClick(); // event 122, ended
        idle(main, 100);
        assertEquals(app.getString(R.string.dialog_msg_event_ended), alert());
        row(main, "다가올 기획전").performClick(); // event 123, 10 to 40 days on
        idle(main, 100);
        assertEquals(app.getString(R.string.dialog_msg_event_date_2, day(10), day(40)), alert());
        assertTrue(top(main) instanceof CategoryDepth3Fragment);

        // Code 00 is an ordinary answer code, but this answer has no list. The app then shows
        // dialog_msg_ready_prod instead of a page.
        TestApp.server("POST", "/admin/fail", "code=00"); // an event menu answer without its category list
        row(main, "이벤트").performClick();
        assertTrue(TestApp.idleUntil(() -> app.getString(R.string.dialog_msg_ready_prod).equals(alert())));
    }

    @Test
    public void sideMenuEntriesOpenTheirPagesAndShareButtonsStartIntents() throws Exception {
        MainActivity main = TestApp.launch();
        // menus[i] must open pages[i]. Keep the two arrays the same length and in the same order.
        int[] menus = {R.id.menu01, R.id.menu02, R.id.menu03, R.id.menu04, R.id.menu05, R.id.menu07};
        Class<?>[] pages = {InfomationFragment.class, NoticeListFragment.class, OrderListFragment.class,
                GiftFragment.class, PointCardFragment.class, MoreFragment.class};
        for (int i = 0; i < menus.length; i++) {
            main.findViewById(menus[i]).performClick();
            idle(main, 100);
            assertEquals(pages[i], top(main).getClass());
        }
        // The first three share apps are not installed and fall back to ACTION_CHOOSER. SMS and
        // email use ACTION_SENDTO, so i < 3 must stay in step with the order of this array.
        int[] shares = {R.id.btnKakao, R.id.btnFace, R.id.btnTwit, R.id.btnSms, R.id.btnEmail};
        for (int i = 0; i < shares.length; i++) {
            main.findViewById(shares[i]).performClick(); // apps not installed: the chooser
            assertEquals(i < 3 ? Intent.ACTION_CHOOSER : Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        }
    }

    // 4. banners

    @Test
    public void homeBannersRotateByViewTimeOnHomeCouponAndPushTabsOnly() throws Exception {
        MainActivity main = TestApp.launch();
        ImageView banner = main.findViewById(R.id.ivBanner);
        // Timing only starts once all four home banners have loaded.
        assertTrue(TestApp.idleUntil(() -> main.getHOME_BANNER_CODE_P0101().size() == 4));
        // The rotation goes 810, 811, 801. For example, 810 at t, then 811 at t+2000, then 801 at
        // t+7000.
        long shown810 = until(banner, "810"), shown811 = until(banner, "811"), shown801 = until(banner, "801");
        // The 50 ms tolerance covers the 10 ms steps of until().
        assertEquals(2000, shown811 - shown810, 50); // each stays its own view_time
        assertEquals(5000, shown801 - shown811, 50);

        // visible[i] is the banner's state on tab i: it shows on home (0), coupon (4) and push (5)
        // only.
        int[] visible = {View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 5; i >= 0; i--) {
            tab(main, i).performClick();
            idle(main, 100);
            assertEquals("tab " + i, visible[i], banner.getVisibility());
        }
        // The loop ended on the home tab, where the banner shows. Opening the search sub page
        // still hides it.
        main.findViewById(R.id.btnTopMenu).performClick(); // a sub page (search) hides it
        idle(main, 100);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void homeBannerTapsReportTheClickAndActByType() throws Exception {
        MainActivity main = TestApp.launch();
        ImageView banner = main.findViewById(R.id.ivBanner);
        until(banner, "802");
        // The PRODUCT banner opens the product detail and requests code 34 with the product's idx.
        banner.performClick(); // PRODUCT 1001
        assertTrue(TestApp.idleUntil(() -> top(main) instanceof ProductDetailFragment));
        assertEquals("1001", sent("34", "idx"));
        // Closing the detail brings the banner back so that the rotation can be watched again.
        main.onBackPressed();
        until(banner, "810");
        banner.performClick();
        assertEquals("tel:0212345678", shadowOf(main).getNextStartedActivity().getDataString());
        until(banner, "811");
        banner.performClick(); // APP not installed: its store page
        assertEquals("market://details?id=com.example.partner", shadowOf(main).getNextStartedActivity().getDataString());
        // Tab 5 shows the banner too. PAGE HOME tapped there moves the pager back to index 0.
        tab(main, 5).performClick();
        until(banner, "801");
        banner.performClick(); // PAGE HOME
        assertEquals(0, pager(main).getCurrentItem());
        // One click report for each tap, in tap order.
        assertTrue(TestApp.idleUntil(() -> clicks().equals(List.of("802", "810", "811", "801"))));
    }

    @Test
    public void otherScenesFillTheirScreensBannersWhichActByType() throws Exception {
        MainActivity main = TestApp.launch();
        assertEquals("803", main.getCOUPON_BANNER_CODE_P0401().get(0).getIdx());
        assertEquals(3, main.getPUSH_BANNER_CODE_P0901().size());
        MainPageAdapter tabs = (MainPageAdapter) pager(main).getAdapter();
        // Each tab's banner is set a second after that tab's data arrives. tapBanner waits for it.
        pager(main).setCurrentItem(2); // best 1: P0710 806 LINK
        tapBanner(main, tabs.getItem(2));
        assertEquals("https://www.shop.example", shadowOf(main).getNextStartedActivity().getDataString());
        pager(main).setCurrentItem(3); // best 2: P0610 805 SEARCH
        tapBanner(main, tabs.getItem(3));
        // The SEARCH banner opens the search screen with the banner's word as the "word" argument.
        assertEquals("사과", main.getSupportFragmentManager().findFragmentById(R.id.frameSearch).getArguments().getString("word"));
        main.onBackPressed();

        main.findViewById(R.id.btnTopMenu).performClick(); // search: P0801 807 IMG
        idle(main, 100);
        tapBanner(main, main.getSupportFragmentManager().findFragmentById(R.id.frameSearch));
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        // The IMG banner passes the large picture's URL in the "img" extra.
        assertEquals("https://files.example/attach_file/banner/807_big.jpg", image.getStringExtra("img"));
        main.onBackPressed();

        row(main, "과일").performClick(); // a product list: P0510 804 CATEGORY (the event menu)
        idle(main, 100);
        // Position 0 of a product list is the banner row. Its CATEGORY banner opens the event
        // menu.
        layout(top(main).getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.ivBanner).performClick();
        idle(main, 100);
        assertTrue(top(main) instanceof EventFragment);
        assertTrue(TestApp.idleUntil(() -> clicks().equals(List.of("806", "805", "807", "804"))));
    }

    // 5. launch with extras

    @Test
    public void couponPushOpensTheAppAndReceivesItsCouponOnce() throws Exception {
        // Only the main screen is finished here. The process is then reported as background, which
        // makes a coupon push start PushPopupActivity (checked in receiveCouponFromPopup).
        TestApp.launch().finish();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND; // the app is not on screen
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));

        assertEquals(app.getString(R.string.dialog_msg_get_coupon), receiveCouponFromPopup("901"));
        // The request's cnf_idx is the push's idx, coupon 701, not the push's own cnf_idx 901.
        assertEquals("701", sent("/api_coupon/feed/817", "58", "cnf_idx"));
        assertEquals("mt", sent("/api_coupon/feed/817", "58", "cp"));
        // Receiving the coupon deletes its stored push row.
        assertEquals(0, SqlDbMgr.getInstance(app).selectPushDatas().size()); // the push row is cleared
        // a second push for the same coupon: the server refuses it
        assertEquals(app.getString(R.string.dialog_msg_get_coupon_fail), receiveCouponFromPopup("902"));
    }

    @Test
    public void pushCategoryOpensTab3AndMarksThatPushRead() throws Exception {
        TestApp.launch().finish();
        // Category "7" is stored as one unread push. Tapping its notification leads to pager index
        // 3.
        push("903", "", "", "7");
        assertEquals(1, SqlDbMgr.getInstance(app).selectNotReadPushCount());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent inside the notification's PendingIntent, which a tap would send.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity main = TestApp.follow(Robolectric.buildActivity(IntroActivity.class, tap).setup().get());
        assertEquals(3, pager(main).getCurrentItem());
        // Opening the push through its notification marks it read.
        assertEquals(0, SqlDbMgr.getInstance(app).selectNotReadPushCount());
    }

    @Test
    public void bannerLaunchReportsTheClickAndActs() throws Exception {
        MainActivity first = TestApp.launch();
        // a banner acted on outside the main screen (809: PAGE PUSH) goes through IntroActivity
        BannerAction.action(app, first.getPUSH_BANNER_CODE_P0901().get(1));
        Intent toIntro = shadowOf(app).getNextStartedActivity();
        assertTrue(toIntro.getBooleanExtra("fromBanner", false));
        MainActivity main = TestApp.follow(Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get());
        // The click is reported once, after the intro hands the banner on to the main screen.
        assertTrue(TestApp.idleUntil(() -> clicks().equals(List.of("809"))));
        assertTrue(top(main) instanceof PushListFragment);
    }

    @Test
    public void quickMenuOpensEachMenu() throws Exception {
        TestApp.launch().finish(); // cart and coupon on: home, before cart, best, best 2, coupon, push
        // Item 0 pushes two pages: the event list, then the event running today. Their breadcrumb
        // titles give the order.
        FragmentManager today = quickMenu(0).getSupportFragmentManager(); // the event list, then the event running now
        assertTrue(TestApp.idleUntil(() -> today.getBackStackEntryCount() == 2));
        assertEquals("이벤트", today.getBackStackEntryAt(0).getBreadCrumbTitle());
        assertEquals("이달의 할인전", today.getBackStackEntryAt(1).getBreadCrumbTitle());
        // Quick menu items 1 to 4 map to pager indexes 2, 1, 5 and 4. Item 5 opens the order list.
        assertEquals(2, pager(quickMenu(1)).getCurrentItem());
        assertEquals(1, pager(quickMenu(2)).getCurrentItem());
        assertEquals(5, pager(quickMenu(3)).getCurrentItem());
        assertEquals(4, pager(quickMenu(4)).getCurrentItem());
        assertTrue(top(quickMenu(5)) instanceof OrderListFragment);
    }

    // helpers

    /** Taps item pos of the quick menu popup; returns the main screen it opens. */
    private MainActivity quickMenu(int pos) {
        TopPopupActivity popup = Robolectric.buildActivity(TopPopupActivity.class).setup().get();
        ((ViewGroup) popup.findViewById(R.id.mCircleMenuLayout)).getChildAt(pos + 1).performClick();
        // Built from the intent the popup started, so the popup's extras take effect.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
        TestApp.idle(200);
        return main;
    }

    /** Push cnfIdx for coupon 701 arrives, its popup's button is tapped; returns the main screen's answer. */
    private String receiveCouponFromPopup(String cnfIdx) {
        Intent popup = push(cnfIdx, "mt_coupon", "701", "0");
        assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
        PushPopupActivity pushPopup = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
        pushPopup.findViewById(R.id.tvShow).performClick();
        // Without remembering the earlier dialog, getLatestAlertDialog would still return the
        // previous test step's dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TestApp.follow(Robolectric.buildActivity(IntroActivity.class, shadowOf(pushPopup).getNextStartedActivity()).setup().get());
        assertTrue(TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        return alert();
    }

    /** A push as FCM hands it to the app; returns the activity the service started, if any. */
    private Intent push(String cnfIdx, String type, String useIdx, String category) {
        // Copied into a HashMap because Map.of maps are immutable and putAll has to add to this
        // one.
        Map<String, String> data = new HashMap<>(Map.of("msg", "소식 " + cnfIdx, "img", "", "full_image_url", ""));
        data.putAll(Map.of("category", category, "cnf_idx", cnfIdx, "idx", useIdx, "type", type));
        // Builds the service and calls it directly, as FCM would, with sender "sender" and no
        // message id.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender", data, null));
        // This takes the started activity off Robolectric's queue. It is null if the push started
        // none.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for a screen's banner (set a second after the screen's data) and taps it. */
    private static void tapBanner(MainActivity main, Fragment fragment) {
        View banner = fragment.getView().findViewById(R.id.ivBanner);
        // Each check first runs 100 ms of frames, so the one-second delay before the banner is
        // wired can pass.
        TestApp.idleUntil(() -> {
            idle(main, 100);
            return banner.hasOnClickListeners();
        });
        banner.performClick();
        idle(main, 100);
    }

    private static boolean shows(ImageView banner, String idx) {
        // AQuery stores the loaded URL under TAG_URL, and banner images end in "/<idx>.jpg". A
        // missing tag becomes "null", which never matches.
        return String.valueOf(banner.getTag(Constants.TAG_URL)).endsWith("/" + idx + ".jpg");
    }

    /** Lets the rotation run in 10 ms steps until banner idx shows; returns the clock then. */
    private static long until(ImageView banner, String idx) {
        // Stops after 15000 ms of simulated clock. The 10 ms steps keep the returned time within
        // 10 ms of the switch.
        for (int t = 0; t < 15000 && !shows(banner, idx); t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue("banner " + idx, shows(banner, idx));
        // Robolectric's paused clock, which idleFor moves forward.
        return SystemClock.uptimeMillis();
    }

    /** Moves the main looper's clock on by ms in frames: animations, the drawer's slide, delayed posts. */
    private static void idle(MainActivity main, int ms) {
        // Frames of 16 ms. For example, ms = 100 runs 7 frames, 112 ms in all.
        for (int t = 0; t < ms; t += 16) {
            // computeScroll keeps the drawer's settle animation moving while the clock advances.
            // Unlike MoreJobsTest.idle, this moves the clock forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ((DrawerLayout) main.findViewById(R.id.mainContainer)).computeScroll();
        }
    }

    private static RecyclerView layout(RecyclerView list) {
        // An exact 480 x 2000 size, so the list binds holders for its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View row(MainActivity main, String title) {
        ViewGroup menuFrame = main.findViewById(R.id.menuCategoryFrame);
        // Side menu rows arrive with the server's answer. A title that never shows ends in the
        // AssertionError below.
        TestApp.idleUntil(() -> menuFrame.getChildCount() > 0);
        ViewGroup rows = menuFrame.findViewById(R.id.categoryFrame);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only TextView rows are matched, and their text must be exactly equal to the title.
            if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) return row;
        }
        throw new AssertionError("no side menu row " + title);
    }

    private static View tab(MainActivity main, int i) {
        // The indicator's first child holds the tab views, in pager order.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(i);
    }

    private static TextView badge(MainActivity main, int i) {
        return tab(main, i).findViewById(R.id.tvTabBadge);
    }

    private static List<String> tabTitles(MainActivity main) {
        List<String> out = new ArrayList<>();
        // The adapter's page count drives the list, so hidden tabs never show up in it.
        for (int i = 0; i < pager(main).getAdapter().getCount(); i++) {
            out.add(((TextView) tab(main, i).findViewById(R.id.tvTabTitle)).getText().toString());
        }
        return out;
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.viewPager);
    }

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTopTitle)).getText().toString();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Parameter key of the first request with this code the server got at path, or null. */
    private static String sent(String path, String code, String key) {
        // Path and code are pasted into the filter, so a quote in either breaks the expression.
        // With several matches, the earliest request wins.
        List<String> values = JsonPath.read(got("/admin/requests"), "$.requests[?(@.path == '" + path + "' && @.params.code == '" + code + "')].params." + key);
        return values.isEmpty() ? null : values.get(0);
    }

    private static String sent(String code, String key) {
        return sent("/api/feed/817", code, key);
    }

    /** Banner clicks reported, in order. */
    private static List<String> clicks() {
        // One ukey per reported banner click, in the order the server got them.
        return JsonPath.read(got("/admin/requests"), "$.requests[?(@.path == '/banner/api/click')].params.ukey");
    }

    /** Report posts of this type (install, visit, ...) the report server got. */
    private static int reports(String type) {
        // /received is the report server's log. It is separate from /admin/requests.
        return JsonPath.<List<?>>read(got("/received"), "$.received[?(@.params.type == '" + type + "')]").size();
    }

    private static String got(String route) {
        try {
            return TestApp.server("GET", route, "");
        } catch (IOException e) {
            // Rethrown unchecked so that the idleUntil lambdas can call got().
            throw new AssertionError(e);
        }
    }
}
