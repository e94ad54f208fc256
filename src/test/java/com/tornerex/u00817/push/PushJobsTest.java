package com.tornerex.u00817.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.ImageActivity;
import com.tornerex.u00817.activity.IntroActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.activity.PushPopupActivity;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.fcm.FcmListenerService;
import com.tornerex.u00817.fragment.PushListFragment;
import com.tornerex.u00817.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages, as the user meets them: a push arriving through the Firebase stand-in,
 * its popup, the push list tab and the hourly push check. Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The zoom screen must receive exactly this string as its "img" extra when the popup's picture
     * is tapped.
     */
    static final String IMG = "https://media.example/attach_file/push/1.png";

    @Test
    public void aPushIsStoredNotifiedCountedAndRefreshesTheOpenScreens() throws Exception {
        MainActivity main = TestApp.launch();
        // Register before delivering, or a broadcast sent during delivery is missed. The list
        // keeps filling as broadcasts arrive.
        List<Intent> refresh = listen("PUSH_REFRESH");

        deliver("9001", "오늘의 특가", IMG, "0", "", "");

        NotificationManager nm = notifications();
        assertTrue(TestApp.idleUntil(() -> shadowOf(nm).size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("오늘의 특가", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("big picture", n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("오늘의 특가", SqlDbMgr.getInstance(main).selectPushDataIdx("9001").getMessage());
        // With the app as the foreground process, delivery broadcasts PUSH_REFRESH with the push
        // idx instead of starting the popup.
        assertEquals("9001", refresh.get(0).getStringExtra("idx")); // app in front: no popup
        // The badge changes after the refresh broadcast, so the looper runs before the badge is
        // read.
        TestApp.idle(100);
        assertEquals("1", badge(main).getText().toString());

        // A picture URL the stub server cannot serve must still give a notification with the
        // message, just without the picture.
        deliver("9003", "사진 없는 소식", "https://media.example/missing/9003.png", "0", "", ""); // the picture can't be had
        // The notification is looked up by the push's cnf_idx, 9003, used as the notification id.
        assertTrue(TestApp.idleUntil(() -> shadowOf(nm).getNotification(9003) != null));
        assertEquals("사진 없는 소식", shadowOf(nm).getNotification(9003).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void thePopupShowsThePushAndOpensTheApp() throws Exception {
        TestApp.launch();
        // This must come after launch. The popup is started only while another process is in the
        // foreground.
        appInBackground();
        deliver("9002", "쿠폰이 도착했어요", IMG, "12", "mt_coupon", "701");

        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand back the started intent while idleUntil polls
        // for it.
        assertTrue(TestApp.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(PushPopupActivity.class.getName(), next[0].getComponent().getClassName());
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, next[0]).setup().get();

        assertEquals("쿠폰이 도착했어요", ((TextView) popup.findViewById(R.id.tvMsg)).getText().toString());
        TextView show = popup.findViewById(R.id.tvShow);
        // A push of type mt_coupon labels the go button as the coupon receive button.
        assertEquals(popup.getString(R.string.button_coupon_receive), show.getText().toString());
        ImageView picture = popup.findViewById(R.id.ivPush);
        assertTrue(TestApp.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
        ImageView banner = popup.findViewById(R.id.ivBanner); // P0901 banners, use_push_banner Y
        assertTrue(TestApp.idleUntil(() -> banner.getDrawable() instanceof BitmapDrawable));

        picture.performClick();
        Intent zoom = shadowOf(popup).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(IMG, zoom.getStringExtra("img"));

        show.performClick();
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9002", open.getStringExtra("idx"));
        assertEquals("12", open.getStringExtra("category"));
        assertTrue(popup.isFinishing());
        // Tapping the go button also cancels this push's notification.
        assertEquals("notification cancelled", 0, shadowOf(notifications()).size());

        MainActivity opened = TestApp.follow(Robolectric.buildActivity(IntroActivity.class, open).setup().get());
        // Category 12 opens the app, through IntroActivity and then MainActivity, on tab index 3.
        assertEquals(3, ((ViewPager) opened.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void thePushTabShowsAMessageMarksItReadAndReceivesItsCoupon() throws Exception {
        MainActivity main = TestApp.launch();
        deliver("9101", "새 전단이 나왔어요", "", "12", "", "");
        TestApp.idle(100);
        deliver("9102", "쿠폰 받으세요", "", "0", "mt_coupon", "701");
        TestApp.idle(300);
        assertEquals("2", badge(main).getText().toString());

        tab(main, -1).performClick();
        ListView list = pushList(main);
        assertEquals(2, rows(list));
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        // With two messages, position 2 is the footer. Long-pressing it must leave the latest
        // dialog unchanged.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2); // the footer row
        assertSame("no delete popup for the footer", none, ShadowAlertDialog.getLatestAlertDialog());

        // Rows are newest first, so row 0 is 9102.
        list.performItemClick(null, 0, 0); // newest first: the coupon push
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("쿠폰 받으세요", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        TestApp.idle(100);
        // Opening a message marks it read, and the badge drops from 2 to 1.
        assertEquals("1", badge(main).getText().toString());

        // For a coupon push, the positive button receives the coupon. The push is then stored with
        // state D and leaves the list, so 2 rows become 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
        assertEquals(main.getString(R.string.dialog_msg_get_coupon), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("D", SqlDbMgr.getInstance(main).selectPushDataIdx("9102").getState());
        assertEquals(1, rows(list));
    }

    @Test
    public void theHourlyPushCheckStoresTheServersNewPushes() throws Exception {
        MainActivity main = TestApp.launch();
        String uuid = SystemUtil.getDeviceId(main);
        // This queues a push for this device on the stub server. The admin answer carries the
        // push's idx.
        String first = idx(TestApp.server("POST", "/admin/push", "uuid=" + uuid + "&message=쿠폰 선물&type=mt_coupon&useIdx=701"));
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The push check is a repeating alarm with an interval of one hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(am).peekNextScheduledAlarm().getIntervalMs());
        List<Intent> noti = listen("NOTI");

        // Firing the alarm runs the push check, and NOTI is broadcast once it finishes.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        assertTrue(TestApp.idleUntil(() -> noti.size() > 0));
        PushData stored = SqlDbMgr.getInstance(main).selectPushDataIdx(first);
        assertEquals("쿠폰 선물", stored.getMessage());
        assertEquals("mt_coupon", stored.getType());
        assertEquals("701", stored.getUseIdx());

        String second = idx(TestApp.server("POST", "/admin/push", "uuid=" + uuid + "&message=두번째"));
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        assertTrue(TestApp.idleUntil(() -> noti.size() > 1));
        // The second check stores only the new push, so there are 2 rows, not 3.
        assertEquals(2, SqlDbMgr.getInstance(main).selectPushDatas().size()); // the first not again
        assertEquals("두번째", SqlDbMgr.getInstance(main).selectPushDataIdx(second).getMessage());
        assertEquals("2", badge(main).getText().toString());
    }

    // --- helpers shared with PushRulesTest ---

    /** A push as Firebase hands it over: the data map as string extras. */
    static void deliver(String cnfIdx, String msg, String img, String category, String type, String useIdx) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FcmListenerService.class);
        push.putExtra("msg", msg);
        // "img" stays empty. The picture goes in full_image_url.
        push.putExtra("img", "");
        push.putExtra("full_image_url", img);
        push.putExtra("category", category);
        push.putExtra("cnf_idx", cnfIdx);
        // "idx" is the use idx, such as the coupon. "cnf_idx" is the push's own id.
        push.putExtra("idx", useIdx);
        push.putExtra("type", type);
        // buildService makes a fresh service for each push, so nothing kept on the instance
        // carries over between deliveries.
        Robolectric.buildService(FcmListenerService.class, push).create().startCommand(0, 1);
    }

    /** The launcher, not this app, as the foreground process. */
    static void appInBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // A foreground process with another package name makes this app count as being in the
        // background.
        ActivityManager.RunningAppProcessInfo home = new ActivityManager.RunningAppProcessInfo("com.example.launcher", 2000, null);
        home.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(home);
        // This replaces the whole process list, which holds until the next setProcesses call.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        // The receiver stays registered for the rest of the test, so the returned list only grows.
        // Tests compare its size.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /** Tab at index (negative: from the end) of the main tab strip. */
    static ViewGroup tab(MainActivity main, int index) {
        // The first child of the tab strip holds the tab views.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        // A negative index counts from the end. With 5 tabs, -1 gives index 4, the push tab.
        return (ViewGroup) tabs.getChildAt(index < 0 ? tabs.getChildCount() + index : index);
    }

    static TextView badge(MainActivity main) {
        TextView badge = tab(main, -1).findViewById(R.id.tvTabBadge);
        // A hidden badge reads as a blank new view, so an unseen badge compares as "" and never as
        // a stale number.
        return badge.getVisibility() == android.view.View.VISIBLE ? badge : new TextView(main);
    }

    static ListView pushList(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // This needs the push tab's fragment to have its view created.
            if (f instanceof PushListFragment) return f.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no push tab");
    }

    /** Message rows, without the empty-text header and the footer. */
    static int rows(ListView list) {
        // For example, 2 messages with a footer and no header give an adapter count of 3, and 3 -
        // 0 - 1 = 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String idx(String adminAnswer) throws Exception {
        // The push idx sits at response.data.idx in the admin answer.
        return new org.json.JSONObject(adminAnswer).getJSONObject("response").getJSONObject("data").getString("idx");
    }
}
