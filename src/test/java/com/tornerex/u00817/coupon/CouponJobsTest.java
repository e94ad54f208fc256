package com.tornerex.u00817.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.ImageActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.dto.coupon.CouponData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The coupon tab, a coupon's detail and the detail of a coupon taken, run from the
 * launch on the stub server's seed (on offer 701 mt on, 702 mt onoff, 703 mt off with no minimum,
 * 704 st on, 705 st off; 706 expired). Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    @Test
    public void couponTabJob() throws Exception {
        MainActivity main = couponTab();
        assertEquals("쿠폰", text(main.getWindow().getDecorView(), R.id.tvTopTitle));
        ListView list = list(main);
        // Five of the six seeded coupons; the adapter's last row is a footer.
        assertEquals(5, list.getAdapter().getCount() - 1); // less the footer; 706 has expired
        assertEquals("온라인 주문 3,000원 할인", text(row(main, 0), R.id.tvName));
        assertTrue(((CouponData) list.getAdapter().getItem(0)).getImage().contains("/attach_file/mt_coupon/"));
        // Row 3 is 704, an st coupon, so its image path differs from the mt ones.
        assertTrue(((CouponData) list.getAdapter().getItem(3)).getImage().contains("/attach_file/st_coupon/"));

        tabView(main).findViewById(R.id.btnMyCoupon).performClick();
        TestApp.idle(1000);
        // Nothing taken yet, so my coupons is empty.
        assertEquals(0, list(main).getAdapter().getCount() - 1);
        tabView(main).findViewById(R.id.btnCoupon).performClick();
        TestApp.idle(1000);
        assertEquals(5, list(main).getAdapter().getCount() - 1);

        tabView(main).findViewById(R.id.btnMyCoupon).performClick();
        TestApp.idle(1000);
        tab(main, 3);
        tab(main, 4); // selecting the tab reloads it (COUPON_REFRESH)
        // Reselecting shows the offers again, though my coupons was showing when the tab was left.
        assertEquals(5, list(main).getAdapter().getCount() - 1);
    }

    @Test
    public void couponDetailJob() throws Exception {
        MainActivity main = couponTab();
        row(main, 1).performClick(); // 702
        TestApp.idle(300);
        View detail = top(main).getView();
        assertEquals("전 매장 2,000원 할인", text(detail, R.id.tvTitle));
        assertEquals("10,000원 이상 구매 시", text(detail, R.id.tvMinPrice));
        assertEquals("2,000원 할인", text(detail, R.id.tvPrice));
        assertTrue(text(detail, R.id.tvUseDate).matches("사용 기간: \\d{4}-\\d\\d-\\d\\d.* ~ \\d{4}-\\d\\d-\\d\\d.*"));

        detail.findViewById(R.id.btnGet).performClick();
        // Taking the coupon is a server round trip, so this waits for its alert.
        TestApp.idleUntil(() -> message() != null);
        assertEquals("쿠폰을 받았습니다.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(1000);
        // Confirming closes the detail and the tab switches to my coupons, now one row.
        assertNull(top(main)); // back on the tab, which now shows my coupons
        assertEquals(1, list(main).getAdapter().getCount() - 1);
        assertEquals("전 매장 2,000원 할인", text(row(main, 0), R.id.tvName));
        assertTrue(myCoupons().contains("\"idx\":\"702\""));
    }

    @Test
    public void myCouponDetailJob() throws Exception {
        MainActivity main = TestApp.launch();
        // Taken straight on the server before the tab loads, so the app lists it.
        takeCoupon("702");
        couponTab(main);
        tabView(main).findViewById(R.id.btnMyCoupon).performClick();
        TestApp.idle(1000);
        row(main, 0).performClick();
        TestApp.idle(300);
        View detail = top(main).getView();
        assertTrue(text(detail, R.id.tvNo).matches("No\\. SN\\d+"));
        assertTrue(text(detail, R.id.tvUseDate).startsWith("사용 기간: "));
        assertEquals("쿠폰 사용", text(detail, R.id.btnGet)); // onoff: used at the counter too
        assertTrue(detail.findViewById(R.id.tvTalkbox).isShown());
        assertFalse(detail.findViewById(R.id.btnOnline).isShown());

        detail.findViewById(R.id.ivCouponDetail).performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertTrue(zoom.getStringExtra("img").endsWith("cp702_info.png"));
        // Opens the zoom screen with that intent to check the image loads without an alert.
        Robolectric.buildActivity(ImageActivity.class, zoom).setup();
        assertNull(message()); // no "image not loaded" alert

        detail.findViewById(R.id.btnGet).performClick();
        assertEquals("쿠폰을 사용하시겠습니까?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idleUntil(() -> "쿠폰을 사용했습니다.".equals(message()));
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(500);
        assertNull(top(main));
        // A used coupon drops out of my coupons on the server.
        assertFalse(myCoupons().contains("\"idx\":\"702\""));
    }

    @Test
    public void aZeroMinimumIsHiddenAndACouponTakenTwiceIsRefused() throws Exception {
        MainActivity main = couponTab();
        row(main, 2).performClick(); // 703: no minimum
        TestApp.idle(300);
        // Hidden, not shown as 0원.
        assertFalse(top(main).getView().findViewById(R.id.tvMinPrice).isShown());
        assertEquals("1,000원 할인", text(top(main).getView(), R.id.tvPrice));
        top(main).getView().findViewById(R.id.btnGet).performClick();
        TestApp.idleUntil(() -> message() != null);
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(1000);

        // Back to the offers to take 703 a second time.
        tabView(main).findViewById(R.id.btnCoupon).performClick();
        TestApp.idle(1000);
        row(main, 2).performClick();
        TestApp.idle(300);
        top(main).getView().findViewById(R.id.btnGet).performClick();
        TestApp.idleUntil(() -> message() != null);
        assertEquals("쿠폰을 받지 못했습니다.", message());
        // The server's reason reaches the user as a toast.
        assertEquals("coupon already taken", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOnlineCouponHasNoUseButtonAndAUsedCouponIsRefused() throws Exception {
        MainActivity main = TestApp.launch();
        takeCoupon("701");
        // The serial comes out of the sn_no field of the take response.
        String sn = takeCoupon("703").replaceAll(".*\"sn_no\":\"(\\w+)\".*", "$1");
        couponTab(main);
        tabView(main).findViewById(R.id.btnMyCoupon).performClick();
        TestApp.idle(1000);
        row(main, 0).performClick(); // 701, online only
        TestApp.idle(300);
        assertFalse(top(main).getView().findViewById(R.id.btnGet).isShown());
        assertTrue(top(main).getView().findViewById(R.id.btnOnline).isShown());
        main.onBackPressed();
        TestApp.idle(1000);

        tabView(main).findViewById(R.id.btnMyCoupon).performClick();
        TestApp.idle(1000);
        row(main, 1).performClick(); // 703, used meanwhile at the counter
        TestApp.idle(300);
        // Uses the coupon on the server after the detail has opened, so the app's request meets an
        // already used coupon.
        TestApp.server("POST", "/api_coupon/feed/817?code=59", "sn_no=" + sn + "&phone=" + TestApp.phoneKey());
        top(main).getView().findViewById(R.id.btnGet).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idleUntil(() -> message() != null);
        assertEquals("쿠폰을 사용하지 못했습니다.", message());
        assertEquals("coupon already used", ShadowToast.getTextOfLatestToast());
    }

    // launches (the server emptied) and selects the coupon tab
    static MainActivity couponTab() throws Exception {
        return couponTab(TestApp.launch());
    }

    static MainActivity couponTab(MainActivity main) {
        tab(main, 4);
        TestApp.idleUntil(() -> list(main).getAdapter() != null);
        return main;
    }

    static String takeCoupon(String idx) throws Exception {
        return TestApp.server("POST", "/api_coupon/feed/817?code=58", "cnf_idx=" + idx + "&phone=" + TestApp.phoneKey());
    }

    static String myCoupons() throws Exception {
        return TestApp.server("POST", "/api_coupon/feed/817?code=53", "phone=" + TestApp.phoneKey());
    }

    static void tab(MainActivity main, int index) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index).performClick();
        // A fixed wait for the tab switch and its reload.
        TestApp.idle(1000);
    }

    static View tabView(MainActivity main) {
        // Relies on the coupon tab being the fifth fragment in the manager's list, matching tab
        // index 4.
        return main.getSupportFragmentManager().getFragments().get(4).getView();
    }

    static ListView list(MainActivity main) {
        return tabView(main).findViewById(R.id.listView);
    }

    static View row(MainActivity main, int position) {
        ListView list = list(main);
        // A fresh row from the adapter, not the on-screen child, so no layout is needed.
        return list.getAdapter().getView(position, null, list);
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert is up, so it also tells that a dialog has closed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Gives the click's follow-up time to run.
        TestApp.idle(200);
    }
}
