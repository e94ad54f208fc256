package com.tornerex.u00817.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.fragment.OrderFragment;
import com.tornerex.u00817.fragment.OrderListFragment;
import com.tornerex.u00817.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;


/**
 * The cart, the earlier cart tab, the order screen and the order history, run from the
 * launch on the stub server's seed (Best 1 tab: 1001 사과 9,900원, 1005 양파 5,900원; settings:
 * minimum 10,000, delivery 3,000, free from 30,000, hours 00:00~23:59). Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Test
    public void cartJob() throws Exception {
        MainActivity main = TestApp.launch();
        fillCart(main); // 1001 from the list, 1005 from its detail page
        assertEquals("2", text(main, R.id.tvBadge));
        main.findViewById(R.id.frameTopCart).performClick();
        TestApp.idle(100);
        assertEquals("15,800원", text(top(main), R.id.tvTotalPrice));

        // Row 0 is 1001 at 9,900: 15,800 + 9,900 = 25,700.
        row(main, 0).findViewById(R.id.tvPlus).performClick();
        TestApp.idle(100);
        assertEquals("25,700원", text(top(main), R.id.tvTotalPrice));
        // Back to one of each, then row 1 (1005) is deleted, leaving 9,900.
        row(main, 0).findViewById(R.id.tvMinus).performClick();
        TestApp.idle(100);
        row(main, 1).findViewById(R.id.tvDelete).performClick();
        TestApp.idle(100);
        assertEquals(1, rows(main).getAdapter().getCount() - 1); // less the footer
        assertEquals("9,900원", text(top(main), R.id.tvTotalPrice));

        // 9,900 is under the 10,000 minimum. The alert shows at once, with no idle needed.
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        assertEquals("10,000원 이상부터 주문하실 수 있습니다.", message());
        // Two of 1001 make 19,800, which clears the minimum, so the order screen opens.
        row(main, 0).findViewById(R.id.tvPlus).performClick();
        TestApp.idle(100);
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        TestApp.idle(300);
        assertTrue(top(main) instanceof OrderFragment);
        assertEquals("19,800원", text(top(main), R.id.tvOrderPrice));

        main.onBackPressed();
        TestApp.idle(100);
        // On the cart screen this button deletes everything; on the earlier cart tab it clears
        // that list.
        main.findViewById(R.id.btnTopMenu).performClick(); // delete all, on the cart screen
        TestApp.idle(100);
        assertEquals("장바구니를 모두 비우시겠습니까?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Only the footer is left.
        assertEquals(0, rows(main).getAdapter().getCount() - 1);
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        assertEquals("장바구니가 비어 있습니다.", message());
    }

    @Test
    public void earlierCartJob() throws Exception {
        MainActivity main = TestApp.launch();
        placeOrder(main);
        press(DialogInterface.BUTTON_NEGATIVE); // home
        // Tab 1 now holds the two items the order took out of the cart.
        tab(main, 1);
        assertEquals("장바구니 전", text(main, R.id.tvTopTitle));
        ListView list = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("사과 1.5kg", text(first, R.id.tvTitle));
        // The order emptied the cart, so the badge is hidden.
        assertFalse(main.findViewById(R.id.tvBadge).isShown());

        // Puts this earlier item back into the cart.
        first.findViewById(R.id.btnCart).performClick();
        TestApp.idle(100);
        assertEquals("장바구니에 담았습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(main, R.id.tvBadge));

        main.findViewById(R.id.btnTopMenu).performClick();
        TestApp.idle(100);
        assertEquals("장바구니 전 상품을 모두 지우시겠습니까?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void orderJob() throws Exception {
        MainActivity main = TestApp.launch();
        // 702 is taken before 701, and the order screen preselects the first usable coupon, 702.
        takeCoupon("702"); // mt onoff, from 10,000, -2,000
        takeCoupon("701"); // mt on, from 20,000, -3,000
        fillCart(main);
        main.findViewById(R.id.frameTopCart).performClick();
        TestApp.idle(100);
        row(main, 0).findViewById(R.id.tvPlus).performClick(); // 2 x 9,900 + 5,900 = 25,700
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        TestApp.idle(1500);
        Fragment order = top(main);
        assertEquals(TestApp.PHONE, text(order, R.id.editPoint));
        assertEquals(TestApp.PHONE, text(order, R.id.editPhone));
        assertEquals("25,700원", text(order, R.id.tvOrderPrice));
        // 25,700 is under the 30,000 free threshold, so delivery is charged.
        assertEquals("3,000원", text(order, R.id.tvPostPrice));
        assertEquals("전 매장 2,000원 할인", text(order, R.id.tvCouponName)); // the first usable one
        // 25,700 + 3,000 - 2,000 = 26,700.
        assertEquals("26,700원", text(order, R.id.tvTotalPrice));

        order.getView().findViewById(R.id.btnList).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // "Not used" plus 702 and 701. Both apply, since 25,700 is at least 20,000. Item 2 is 701.
        assertEquals(3, list.getItems().length);
        assertEquals("사용 안 함", list.getItems()[0].toString());
        list.clickOnItem(2);
        TestApp.idle(100);
        assertEquals("25,700원", text(order, R.id.tvTotalPrice)); // 25,700 + 3,000 - 3,000

        ((TextView) order.getView().findViewById(R.id.editAddress)).setText("서울 중구 세종대로 1");
        // Answers the sold-out substitution question, the last check before sending.
        order.getView().findViewById(R.id.rg_yes).performClick();
        order.getView().findViewById(R.id.btnOrder).performClick();
        TestApp.idleUntil(() -> "주문이 접수되었습니다.".equals(message()));
        assertEquals(0, com.tornerex.u00817.db.SqlDbMgr.getInstance(main).selectCartDataCount());
        // Ordering moves the cart's two items into the earlier cart.
        assertEquals(2, com.tornerex.u00817.db.SqlDbMgr.getInstance(main).selectCartBeforeDatas().size());
        assertFalse(myCoupons().contains("\"idx\":\"701\"")); // NEW_ORDER with its sn_no used it
        assertTrue(myCoupons().contains("\"idx\":\"702\""));
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(1000);
        assertTrue(top(main) instanceof OrderListFragment);

        fillCart(main); // the next order starts from the last one's address
        main.findViewById(R.id.frameTopCart).performClick();
        TestApp.idle(100);
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        TestApp.idle(300);
        assertEquals("서울 중구 세종대로 1", text(top(main), R.id.editAddress));
    }

    @Test
    public void orderHistoryJob() throws Exception {
        MainActivity main = TestApp.launch();
        main.findViewById(R.id.menu03).performClick(); // side menu: order history
        TestApp.idle(1000);
        assertEquals("주문 내역이 없습니다.", text(top(main), R.id.tvEmpty));
        assertTrue(top(main).getView().findViewById(R.id.tvEmpty).isShown());
        main.onBackPressed();

        placeOrder(main);
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(1000);
        ListView list = rows(main);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("주문접수", text(row, R.id.tvOrderStatus));
        // 15,800 + 3,000 delivery, no coupon.
        assertEquals("18,800원", text(row, R.id.tvTotalPrice));

        list.performItemClick(row, 0, 0);
        TestApp.idle(1000);
        Fragment detail = top(main);
        // Compared by digits only, as the row may format the number differently.
        assertTrue(text(detail, R.id.tvOrderNum).endsWith(text(row, R.id.tvOrderNum).replaceAll("\\D", "")));
        assertEquals(text(row, R.id.tvOrderTime), text(detail, R.id.tvOrderTime));
        // sent PBE-encrypted, read by the shop and shown as typed
        assertEquals(TestApp.PHONE, text(detail, R.id.tvOrderPhone));
        assertEquals("서울 중구 세종대로 1", text(detail, R.id.tvOrderAddress));
        assertEquals("문 앞에 두세요", text(detail, R.id.tvOrderMemo));
        assertEquals("15,800원", text(detail, R.id.tvOrderPricePrd));
        assertEquals("3,000원", text(detail, R.id.tvOrderPricePost));
        assertEquals("0원", text(detail, R.id.tvOrderPriceSale));
        assertEquals("18,800원", text(detail, R.id.tvOrderPriceTotal));
        ViewGroup prds = detail.getView().findViewById(R.id.orderPrdFrame);
        assertEquals(2, prds.getChildCount());
        assertEquals("양파 3kg", text(prds.getChildAt(1), R.id.tvName));

        main.onBackPressed();
        TestApp.idle(100);
        // The same ListView is reused after coming back from the detail. Each row is rebuilt by
        // getView, so the row is fetched again after the cancel.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnCancel).performClick();
        TestApp.idle(1500);
        assertEquals("주문이 취소되었습니다.", ShadowToast.getTextOfLatestToast());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("주문취소", text(row, R.id.tvOrderStatus));
        assertFalse(row.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE);
    }

    @Test
    public void orderValidationAlertsInTheirOrder() throws Exception {
        MainActivity main = TestApp.launch();
        // An empty stored number leaves the phone field empty, which is the first check to fail.
        PreferUtil.setPreferences(main, "PREF_PHONE", ""); // a device without a number
        fillCart(main);
        main.findViewById(R.id.frameTopCart).performClick();
        TestApp.idle(100);
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        TestApp.idle(500);
        View order = top(main).getView();
        order.findViewById(R.id.btnOrder).performClick();
        assertEquals("연락처를 입력해 주세요.", message());

        PreferUtil.setPreferences(main, "PREF_PHONE", TestApp.PHONE);
        Fragment left = top(main);
        main.onBackPressed();
        TestApp.idle(100);
        // The order screen that was left must have no message 0 pending on its handler, or its 10
        // s timer would still fire.
        Field timer = OrderFragment.class.getDeclaredField("mHandler");
        timer.setAccessible(true);
        assertFalse("the left screen's 10 s timer stopped", ((Handler) timer.get(left)).hasMessages(0));
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        TestApp.idle(500);
        order = top(main).getView();
        ((TextView) order.findViewById(R.id.editPoint)).setText("");
        order.findViewById(R.id.btnOrder).performClick();
        assertEquals("포인트 적립 번호를 입력해 주세요.", message());
        ((TextView) order.findViewById(R.id.editPoint)).setText(TestApp.PHONE);
        order.findViewById(R.id.btnOrder).performClick();
        assertEquals("배달 주소를 입력해 주세요.", message());
        ((TextView) order.findViewById(R.id.editAddress)).setText("서울 중구 세종대로 1");
        order.findViewById(R.id.btnOrder).performClick();
        assertEquals("품절 상품 대체 여부를 선택해 주세요.", message());
    }

    @Test
    public void outsideTheOrderHoursAConfirmComesFirst() throws Exception {
        MainActivity main = TestApp.launch();
        // the settings as the server would send them; the app reads them at each order
        PreferUtil.setPreferences(main, "PREF_ORDER_START_TIME", "23:59");
        PreferUtil.setPreferences(main, "PREF_ORDER_END_TIME", "23:59");
        fillCart(main);
        orderScreenFilled(main).findViewById(R.id.btnOrder).performClick();
        assertEquals("아직 영업 전입니다. 오늘 23:59 이후에 배달됩니다. 주문하시겠습니까?", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        TestApp.idle(1000);
        // Declining the confirm sends no order.
        assertFalse(orders().contains("\"idx\""));

        // At 00:00~00:00 the app asks about the next day instead. Accepting still places the order
        // from the same filled screen.
        PreferUtil.setPreferences(main, "PREF_ORDER_START_TIME", "00:00");
        PreferUtil.setPreferences(main, "PREF_ORDER_END_TIME", "00:00");
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        assertEquals("지금은 주문 가능 시간이 아닙니다. 다음 날 00:00 이후에 배달됩니다. 주문하시겠습니까?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        TestApp.idleUntil(() -> "주문이 접수되었습니다.".equals(message()));
        assertTrue(orders().contains("\"idx\""));
    }

    @Test
    public void deliveryIsFreeFromTheThresholdAndOnlyMtOnlineCouponsWithTheirMinimumApply() throws Exception {
        MainActivity main = TestApp.launch();
        for (String idx : new String[]{"701", "703", "704", "702"}) takeCoupon(idx);
        // Delivery is free when the cart equals the threshold, so the limit is inclusive.
        PreferUtil.setPreferences(main, "PREF_ORDER_FREE_PAY", "15800"); // exactly this cart
        fillCart(main);
        View order = orderScreenFilled(main);
        assertEquals("0원", text(order, R.id.tvPostPrice));
        order.findViewById(R.id.btnList).performClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(2, items.length); // not selected, 702; 701 needs 20,000, 703 is off, 704 st
        assertTrue(items[1].toString().startsWith("전 매장 2,000원 할인"));
        // 15,800 + 0 - 2,000 = 13,800, with 702 preselected.
        assertEquals("13,800원", text(order, R.id.tvTotalPrice));
    }

    @Test
    public void homeAfterTheOrderLeavesTheOrderScreen() throws Exception {
        MainActivity main = TestApp.launch();
        fillCart(main);
        tab(main, 0); // the cart ordered from the home tab, where the pager stays put
        orderScreenFilled(main).findViewById(R.id.btnOrder).performClick();
        assertTrue(TestApp.idleUntil(() -> "주문이 접수되었습니다.".equals(message())));
        press(DialogInterface.BUTTON_NEGATIVE);
        TestApp.idle(300);
        // Home clears the back stack, removing both the cart and the order screen.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    // 1001 from the Best 1 list, 1005 from its swiped detail page
    static void fillCart(MainActivity main) {
        // Tab 2 is the Best 1 list.
        tab(main, 2);
        RecyclerView rv = main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.recyclerView);
        // Child 1 is the row used below, so wait until it is laid out.
        TestApp.idleUntil(() -> rv.getChildCount() > 1);
        rv.getChildAt(1).findViewById(R.id.tvCart).performClick();
        rv.getChildAt(1).findViewById(R.id.frameItem).performClick();
        TestApp.idle(300);
        ((ViewPager) top(main).getView().findViewById(R.id.viewPagerDetail)).setCurrentItem(1);
        top(main).getView().findViewById(R.id.btnCartDetail).performClick();
        TestApp.idle(100);
    }

    // the cart opened from the top button, then its order screen, filled in
    static View orderScreenFilled(MainActivity main) {
        main.findViewById(R.id.frameTopCart).performClick();
        TestApp.idle(100);
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        TestApp.idle(1500);
        View order = top(main).getView();
        ((TextView) order.findViewById(R.id.editAddress)).setText("서울 중구 세종대로 1");
        ((TextView) order.findViewById(R.id.editMemo)).setText("문 앞에 두세요");
        order.findViewById(R.id.rg_yes).performClick();
        return order;
    }

    // 15,800 + 3,000 delivery, no coupon; ends on the complete dialog
    static void placeOrder(MainActivity main) {
        fillCart(main);
        orderScreenFilled(main).findViewById(R.id.btnOrder).performClick();
        assertTrue(TestApp.idleUntil(() -> "주문이 접수되었습니다.".equals(message())));
    }

    static void takeCoupon(String idx) throws Exception {
        // Gives this phone's key coupon idx on the stub server, as if it were taken in the app.
        TestApp.server("POST", "/api_coupon/feed/817?code=58", "cnf_idx=" + idx + "&phone=" + TestApp.phoneKey());
    }

    static String myCoupons() throws Exception {
        return TestApp.server("POST", "/api_coupon/feed/817?code=53", "phone=" + TestApp.phoneKey());
    }

    static String orders() throws Exception {
        return TestApp.server("POST", "/api_v2/feed/817?code=112", "phone=" + TestApp.phoneKey());
    }

    static void tab(MainActivity main, int index) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index).performClick();
        TestApp.idle(500);
    }

    static Fragment top(MainActivity main) {
        // The screen shown in the main frame, which is the last one opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static ListView rows(MainActivity main) {
        return top(main).getView().findViewById(R.id.listView);
    }

    static View row(MainActivity main, int position) {
        ListView list = rows(main);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Object where, int id) {
        // Accepts a Fragment, the activity (searched from its decor view) or a plain View.
        View root = where instanceof Fragment ? ((Fragment) where).getView() : where instanceof MainActivity
                ? ((MainActivity) where).getWindow().getDecorView() : (View) where;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog exists or the latest is dismissed, so a polled wait never matches a
        // closed dialog.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Lets the click's effects run before the next check.
        TestApp.idle(200);
    }
}
