package com.tornerex.u00817.push;

import static com.tornerex.u00817.push.PushJobsTest.appInBackground;
import static com.tornerex.u00817.push.PushJobsTest.deliver;
import static com.tornerex.u00817.push.PushJobsTest.listen;
import static com.tornerex.u00817.push.PushJobsTest.notifications;
import static com.tornerex.u00817.push.PushJobsTest.pushList;
import static com.tornerex.u00817.push.PushJobsTest.rows;
import static com.tornerex.u00817.push.PushJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.activity.PushPopupActivity;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules push messages rest on: duplicates, the push switch, the text-only
 * notification, the popup's refresh and close, the list's empty text, go button and deletion,
 * and the push check's stop switch and "03" answer. Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void aRepeatedPushIsIgnoredAndASwitchedOffPushIsOnlyStored() throws Exception {
        MainActivity main = TestApp.launch();
        deliver("9201", "사과 할인", "", "0", "", "");
        // The same cnf_idx twice must give one stored row and one notification.
        deliver("9201", "사과 할인", "", "0", "", "");
        TestApp.idle(200);
        assertEquals(1, SqlDbMgr.getInstance(main).selectPushDatas().size());
        assertEquals(1, shadowOf(notifications()).size());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        // Without a picture, the notification uses the big text style, and its big text is the
        // message.
        assertEquals("long text without a picture", "사과 할인", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // With push switched off and the app in the background, a push is still stored. It is
        // neither notified (the count stays 1) nor shown as a popup.
        PreferUtil.setPreferencesBoolean(main, "PREF_PUSH_ON", false);
        appInBackground();
        deliver("9202", "배 할인", "", "0", "", "");
        TestApp.idle(200);
        assertEquals(2, SqlDbMgr.getInstance(main).selectPushDatas().size());
        assertEquals(1, shadowOf(notifications()).size());
        assertNull("no popup", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anOpenPopupShowsTheNextPushAndCloses() throws Exception {
        TestApp.launch();
        appInBackground();
        deliver("9301", "첫 소식", "", "0", "", "");
        Intent[] next = new Intent[1];
        // The popup starts because appInBackground made another process the foreground one.
        assertTrue(TestApp.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, next[0]).setup().get();
        TextView msg = popup.findViewById(R.id.tvMsg);
        // A push without a type labels the go button button_see_goo.
        assertEquals(popup.getString(R.string.button_see_goo), ((TextView) popup.findViewById(R.id.tvShow)).getText().toString());

        // With this app in front, the next push goes to the open popup instead of starting a new
        // one.
        appInFront(); // the popup is this app's
        deliver("9302", "두번째 소식", "", "0", "", "");
        // The open popup replaces its message with the newer push.
        assertTrue(TestApp.idleUntil(() -> "두번째 소식".equals(msg.getText().toString())));

        popup.findViewById(R.id.tvClose).performClick();
        assertTrue(popup.isFinishing());
        // Close only finishes the popup and starts no activity.
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void thePushTabShowsItsEmptyTextMovesToTheTabAndDeletes() throws Exception {
        MainActivity main = TestApp.launch();
        ListView list = pushList(main);
        // With no pushes stored, the empty text is the list's single header.
        assertEquals("empty text", 1, list.getHeaderViewsCount());

        deliver("9401", "홈 소식", "", "0", "", "");
        TestApp.idle(100);
        deliver("9402", "전단 소식", "", "12", "", "");
        TestApp.idle(100);
        deliver("9403", "또 다른 소식", "", "0", "", "");
        TestApp.idle(300);
        // The empty-text header is removed once messages exist.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(3, rows(list));

        tab(main, -1).performClick();
        // Newest first the rows are 9403, 9402, 9401, so position 1 is 9402 with category 12.
        list.performItemClick(null, 1, 1); // the flyer push: go moves to tab 3
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.button_see_goo), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Item 0 of the delete popup removes this push. Its row remains in the database with state
        // D.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // this one
        TestApp.idle(100);
        assertEquals(2, rows(list));
        assertEquals("D", SqlDbMgr.getInstance(main).selectPushDataIdx("9403").getState());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Item 1 removes every push, and the empty-text header comes back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // all
        TestApp.idle(100);
        assertEquals(0, rows(list));
        assertEquals("empty text again", 1, list.getHeaderViewsCount());
    }

    @Test
    public void thePushCheckCanBeStoppedAndAnswer03StoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is set before launch so that launch schedules no alarm.
        PreferUtil.setPreferencesBoolean(app, "PREF_STOP_AUTO_PUSH_CHECK", true);
        MainActivity main = TestApp.launch();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        List<Intent> noti = listen("NOTI");
        // The check can still be started by this broadcast. NOTI still arrives with the "03"
        // answer, and nothing is stored.
        app.sendBroadcast(new Intent(app.getPackageName() + ".PUSH_CHECK")); // none on the server: "03"
        assertTrue(TestApp.idleUntil(() -> noti.size() > 0));
        assertEquals(0, SqlDbMgr.getInstance(main).selectPushDatas().size());
    }

    private static void appInFront() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1000, null);
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(self);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }
}
