package com.tornerex.u00817.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.IntroActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.fragment.StoreCartFragment;
import com.tornerex.u00817.fragment.StoreD3Fragment;
import com.tornerex.u00817.fragment.StoreDepth2Fragment;
import com.tornerex.u00817.fragment.StoreOrderFragment;
import com.tornerex.u00817.utils.BannerAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;


/**
 * Stores, as a user goes through them: sectors, a sector's stores, the store page, adding
 * products, the store cart and the store order. Needs the stub server (seed sectors 1-3, stores
 * 301-304, products 401-409, store coupon 704). The store list opens from a PAGE STORE banner, the
 * push popup's P0901 banner 812; the tests after the first open it through MainActivity.setStoreFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @Test
    public void sectorListLeadsToItsStoresAndAStorePage() throws Exception {
        // banner 812 tapped on the push popup goes, as the popup hands it on, through IntroActivity
        BannerAction.action(RuntimeEnvironment.getApplication(), TestApp.launch().getPUSH_BANNER_CODE_P0901().get(2));
        // Building IntroActivity from that started intent and following it leads to MainActivity
        // showing the sector list.
        MainActivity main = TestApp.follow(Robolectric.buildActivity(IntroActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get());
        // The three seed sectors.
        assertTrue(TestApp.idleUntil(() -> list(main) != null && list(main).getCount() == 3));
        // Rows are found by name, so the seed order does not matter.
        list(main).performItemClick(null, position(list(main), "편의점"), 0); // sector 2
        TestApp.idleUntil(() -> top(main) instanceof StoreDepth2Fragment && list(main).getCount() > 0);
        ListView stores = list(main);
        assertEquals(2, stores.getCount());
        assertEquals("편의점24", ((StoreData) stores.getAdapter().getItem(0)).getName());
        // A click on the row's view opens the store page.
        stores.getAdapter().getView(1, null, stores).performClick();
        idle();
        assertTrue(top(main) instanceof StoreD3Fragment);
        TestApp.idleUntil(() -> ((ExpandableListView) top(main).getView().findViewById(R.id.exListView)).getCount() > 1);
        // Row 0 of the page's list is the store info row.
        View info = ((ExpandableListView) top(main).getView().findViewById(R.id.exListView)).getAdapter().getView(0, null, null);
        assertEquals("동네슈퍼", text(info, R.id.tvTitle));
    }

    @Test
    public void storeWithoutCategoriesShowsInfoPictureGridAndList() throws Exception {
        MainActivity main = TestApp.launch();
        // With no categories, the flat list is used and the expandable list is gone.
        Fragment page = openStore(main, "편의점", "편의점24"); // 303: ordering on, no categories
        ListView list = page.getView().findViewById(R.id.listView);
        assertEquals(View.GONE, page.getView().findViewById(R.id.exListView).getVisibility());
        ListAdapter rows = list.getAdapter();
        View info = rows.getView(0, null, list);
        assertEquals("편의점24", text(info, R.id.tvTitle));
        // The opening time follows the device language. English gives 12-hour times, so an all-day
        // store reads 12:00 AM~11:59 PM.
        assertEquals("12:00 AM~11:59 PM", text(info, R.id.tvTime)); // device language English
        assertEquals("최소 주문 금액 5,000원", text(info, R.id.tvPrice));
        assertEquals("을지로", text(info, R.id.tvArea));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tvAbleOnline).getVisibility());
        info.findViewById(R.id.tvLocation).performClick();
        // The map intent carries the address as a geo query. It is decoded because the Korean text
        // is percent-encoded.
        assertEquals("geo:0,0?q=서울 중구 을지로 3", Uri.decode(shadowOf(main).getNextStartedActivity().getDataString()));
        info.findViewById(R.id.ivCall).performClick();
        assertEquals("tel:02-111-4444", shadowOf(main).getNextStartedActivity().getData().toString());

        // Products with a picture sit two to a grid row. A lone product leaves the second cell
        // invisible, not gone, so the row keeps its layout.
        View grid = rows.getView(1, null, list); // 406 has a picture, alone on its row
        assertEquals("삼각김밥", text(grid, R.id.tvName1));
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.frame2).getVisibility());
        // The info row and the grid row are the 2 headers, so position 2 is the first plain
        // product row.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals("컵라면", text(rows.getView(2, null, list), R.id.tvName)); // 407, no picture
        // Ordering is on, so the price bar is shown.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.framePriceDetail).getVisibility());
    }

    @Test
    @Config(qualifiers = "ko")
    public void storeWithCategoriesAndOrderingOffHidesOrdering() throws Exception {
        MainActivity main = TestApp.launch();
        Fragment page = openStore(main, "편의점", "동네슈퍼"); // 304: ordering off, categories
        ExpandableListView ex = page.getView().findViewById(R.id.exListView);
        ExpandableListAdapter groups = ex.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("과자", text(groups.getGroupView(0, true, null, ex), R.id.tvName));
        View chips = groups.getChildView(0, 0, false, null, ex);
        assertEquals("감자칩", text(chips, R.id.tvName));
        assertEquals("생수 2L", text(groups.getChildView(1, 0, true, null, ex), R.id.tvName));
        // Ordering off hides each product's add button and the price bar.
        assertEquals(View.GONE, chips.findViewById(R.id.tvAdd).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.framePriceDetail).getVisibility());
        View info = ex.getAdapter().getView(0, null, ex);
        assertEquals("오전 8시~오후 10시", text(info, R.id.tvTime)); // device language Korean
        assertEquals(View.GONE, info.findViewById(R.id.tvAbleOnline).getVisibility());
    }

    @Test
    public void addingProductsAsksOptionAndCountAndFillsTheBadge() throws Exception {
        MainActivity main = TestApp.launch();
        Fragment page = openStore(main, "음식점", "한솥도시락"); // 301: ordering on, categories
        AlertDialog popup = add(page, 0, 0); // 401 with options 1 (+1000) and 2 (-500)
        assertEquals("불고기 도시락", shadowOf(popup).getTitle().toString());
        // Confirming with no option chosen shows a toast and adds nothing, so the badge stays
        // hidden.
        press(popup); // no option chosen
        assertEquals("옵션을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.getView().findViewById(R.id.tvBadge).getVisibility());

        popup = add(page, 0, 0);
        RadioGroup options = popup.findViewById(R.id.rgOpt);
        // Child 1 is option 2. The 6500 base price minus 500 gives 6000.
        options.getChildAt(1).performClick(); // -500
        // Plus raises the count from 1 to 2.
        popup.findViewById(R.id.btnPlus).performClick();
        press(popup);
        press(add(page, 1, 0)); // 403 cola, no options
        // The badge counts cart lines, not units: 2 lines hold 3 units.
        assertEquals("2", text(page.getView(), R.id.tvBadge));
        assertEquals("13,500원", text(page.getView(), R.id.tvTotalPrice)); // 6000 x 2 + 1500
    }

    @Test
    public void cartChangesCountsDeletesAndChecksTheMinimum() throws Exception {
        MainActivity main = TestApp.launch();
        Fragment page = openStore(main, "음식점", "한솥도시락");
        // 4500 + 1500 = 6000, which is below the 10,000 minimum.
        press(add(page, 0, 1)); // 402, 4500
        press(add(page, 1, 0)); // 403, 1500
        Fragment cart = openCart(main, page);
        ListView list = cart.getView().findViewById(R.id.listView);
        assertEquals("6,000", text(cart.getView(), R.id.tvTotalPrice));

        cart.getView().findViewById(R.id.btnOrder).performClick(); // below 10,000
        assertEquals("10,000원 이상부터 주문하실 수 있습니다.", lastMessage());
        // Row 0 is 402, and plus gives 4500 x 2 + 1500 = 10,500.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnPlus).performClick();
        idle();
        assertEquals("10,500", text(cart.getView(), R.id.tvTotalPrice));
        // The cart total has no 원 suffix, but the store page's total does.
        assertEquals("10,500원", text(page.getView(), R.id.tvTotalPrice)); // the store page follows
        // Deleting row 1, the 403 cola, leaves 4500 x 2 = 9,000.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals("9,000", text(cart.getView(), R.id.tvTotalPrice));
        assertEquals(1 + 1, list.getAdapter().getCount()); // one row and the footer
        // The count goes 2, 1, 2, 3, so 4500 x 3 = 13,500, above the minimum.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnMinus).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnPlus).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnPlus).performClick();
        idle();
        assertEquals("13,500", text(cart.getView(), R.id.tvTotalPrice));
        cart.getView().findViewById(R.id.btnOrder).performClick();
        idle();
        assertTrue(top(main) instanceof StoreOrderFragment);
    }

    @Test
    public void storeOrderWithTheStoresCouponIsSentAndClearsTheCart() throws Exception {
        MainActivity main = TestApp.launch();
        // Of the three coupons fed to this phone, only 704 may be offered for 301.
        for (String coupon : new String[]{"701", "704", "705"}) { // mt on, st on 301, st off 303
            TestApp.server("POST", "/api_coupon/feed/817", "code=58&cnf_idx=" + coupon + "&phone=" + TestApp.phoneKey());
        }
        Fragment page = openStore(main, "음식점", "한솥도시락");
        AlertDialog popup = add(page, 0, 0);
        ((RadioGroup) popup.findViewById(R.id.rgOpt)).getChildAt(0).performClick(); // +1000
        popup.findViewById(R.id.btnPlus).performClick();
        press(popup); // 7500 x 2
        openCart(main, page).getView().findViewById(R.id.btnOrder).performClick();
        idle();
        View order = top(main).getView();
        // The coupon frame appears only after the user's coupons have loaded.
        TestApp.idleUntil(() -> order.findViewById(R.id.frameCoupon).getVisibility() == View.VISIBLE);
        assertEquals(TestApp.PHONE, text(order, R.id.editPhone));
        assertEquals("중구 전체", text(order, R.id.tvArea));
        assertEquals("15,000원", text(order, R.id.tvTotalPrice));

        order.findViewById(R.id.btnList).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // 701 and 705 must not be listed.
        assertEquals(2, list.getListView().getCount()); // "not selected" and coupon 704
        shadowOf(list).clickOnItem(1);
        assertEquals("한솥도시락 1,000원 할인", text(order, R.id.tvCouponName));
        // 15,000 - 1,000 = 14,000.
        assertEquals("14,000원", text(order, R.id.tvTotalPrice));

        ((TextView) order.findViewById(R.id.editAddress)).setText("서울 중구 명동길 10");
        order.findViewById(R.id.rbCash).performClick();
        assertEquals(View.VISIBLE, order.findViewById(R.id.rgCash).getVisibility());
        order.findViewById(R.id.rbCashType2).performClick();
        order.findViewById(R.id.btnOrder).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("주문하시겠습니까?", shadowOf(confirm).getMessage().toString());
        press(confirm);
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("주문이 접수되었습니다.", lastMessage());
        // A successful order empties 301's cart in the local database.
        assertEquals(0, SqlDbMgr.getInstance(main).selectStorePrdCnt("301"));

        String orders = TestApp.server("POST", "/api_v2/feed/817", "code=112&phone=" + TestApp.phoneKey());
        // The server must hold the order at the discounted total, 14000.
        assertTrue(orders, orders.contains("\"store_idx\":\"301\"") && orders.contains("\"total_price\":\"14000\""));
        // The lazy match takes the first idx in the answer, so it reads the first order listed.
        String idx = orders.replaceAll("(?s).*?\"idx\":\"(\\d+)\".*", "$1");
        String detail = TestApp.server("GET", "/api_v2/feed/817?code=114&idx=" + idx, "");
        // The detail keeps the unit price including the option, 7500, with count 2, not the line
        // total.
        assertTrue(detail, detail.contains("{\"idx\":\"401\",") && detail.contains("\"price\":\"7500\",\"count\":\"2\"}"));
        // Dismissing the success alert returns to the home tab and clears every sub page.
        press(ShadowAlertDialog.getLatestAlertDialog());
        TestApp.idle(500);
        assertEquals(0, main.getViewPagerPosition());
        assertEquals("back on the home tab, no sub page left", 0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void orderIsRefusedOutsideOpeningHoursAndForAnEmptyCart() throws Exception {
        MainActivity main = TestApp.launch();
        Fragment page = openStore(main, "음식점", "한솥도시락");
        press(add(page, 0, 1)); // 402
        press(add(page, 0, 1));
        press(add(page, 0, 1)); // 13,500 is above the minimum
        // Equal open and close times at midnight must refuse the order and keep the cart page on
        // top.
        StoreData closed = new Gson().fromJson("{idx:'301',name:'한솥도시락',min_delivery:'10000',"
                + "open_time:'00:00:00',close_time:'00:00:00'}", StoreData.class); // 301 as if closed now
        main.storeCart(closed);
        idle();
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        assertEquals("지금은 매장 영업시간이 아닙니다.", lastMessage());
        assertTrue(top(main) instanceof StoreCartFragment);
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        // A close time earlier than the open time is read as closing after midnight, so now counts
        // as open.
        StoreData lateNight = new Gson().fromJson("{idx:'301',name:'한솥도시락',min_delivery:'10000',open_time:'"
                + LocalTime.now().minusHours(1).format(hms) + "',close_time:'" + LocalTime.now().minusHours(2).format(hms)
                + "'}", StoreData.class); // open an hour ago, closes after midnight
        main.storeCart(lateNight);
        idle();
        top(main).getView().findViewById(R.id.btnOrder).performClick();
        idle();
        assertTrue(top(main) instanceof StoreOrderFragment);

        // 303's cart is empty even though 301's is full, because carts are kept per store.
        Fragment empty = openStore(main, "편의점", "편의점24");
        openCart(main, empty).getView().findViewById(R.id.btnOrder).performClick();
        assertEquals("장바구니가 비어 있습니다.", lastMessage());
    }

    @Test
    public void orderFormAlertsMissingContactAddressAndPayment() throws Exception {
        MainActivity main = TestApp.launch();
        Fragment page = openStore(main, "음식점", "한솥도시락");
        press(add(page, 0, 1));
        press(add(page, 0, 1));
        press(add(page, 0, 1));
        openCart(main, page).getView().findViewById(R.id.btnOrder).performClick();
        idle();
        View order = top(main).getView();
        ((TextView) order.findViewById(R.id.editPhone)).setText("");
        order.findViewById(R.id.btnOrder).performClick();
        assertEquals("연락처를 입력해 주세요.", lastMessage());
        ((TextView) order.findViewById(R.id.editPhone)).setText(TestApp.PHONE);
        order.findViewById(R.id.btnOrder).performClick();
        assertEquals("배달 주소를 입력해 주세요.", lastMessage());
        ((TextView) order.findViewById(R.id.editAddress)).setText("서울 중구 명동길 10");
        order.findViewById(R.id.btnOrder).performClick();
        assertEquals("결제 방법을 선택해 주세요.", lastMessage());
        order.findViewById(R.id.rbCard).performClick();
        // Choosing card hides the cash type group.
        assertEquals(View.GONE, order.findViewById(R.id.rgCash).getVisibility());
        order.findViewById(R.id.btnOrder).performClick();
        // With every field filled, the confirmation is shown.
        assertEquals("주문하시겠습니까?", lastMessage());
    }

    static Fragment openStore(MainActivity main, String sector, String store) {
        main.setStoreFragment();
        TestApp.idleUntil(() -> list(main) != null && list(main).getCount() > 0);
        ListView sectors = list(main);
        sectors.performItemClick(null, position(sectors, sector), 0);
        TestApp.idleUntil(() -> top(main) instanceof StoreDepth2Fragment && list(main).getCount() > 0);
        ListView stores = list(main);
        stores.getAdapter().getView(position(stores, store), null, stores).performClick();
        idle();
        Fragment page = top(main);
        assertTrue(page instanceof StoreD3Fragment);
        ExpandableListView ex = page.getView().findViewById(R.id.exListView);
        // This waits for whichever layout the store uses: an adapter on the flat list, or a first
        // category with children.
        TestApp.idleUntil(() -> list(main).getAdapter() != null || (ex.getExpandableListAdapter() != null
                && ex.getExpandableListAdapter().getGroupCount() > 0 && ex.getExpandableListAdapter().getChildrenCount(0) > 0));
        return page;
    }

    // the add button of a product in the category list, then the option popup (STORE_PRD_INFO)
    static AlertDialog add(Fragment page, int group, int child) {
        // The previous dialog is kept so the new option popup can be told apart from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ExpandableListView ex = page.getView().findViewById(R.id.exListView);
        ex.getExpandableListAdapter().getChildView(group, child, false, null, ex).findViewById(R.id.tvAdd).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Fragment openCart(MainActivity main, Fragment page) {
        page.getView().findViewById(R.id.ivCart).performClick();
        idle();
        assertTrue(top(main) instanceof StoreCartFragment);
        return top(main);
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((StoreData) list.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError("no row " + name);
    }

    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the click finish before anything is asserted.
        idle();
    }

    static String lastMessage() {
        // This reads only dialogs. Toasts are checked through ShadowToast instead.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Fragment top(MainActivity main) {
        // The fragment in R.id.frame is the current sub page.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static ListView list(MainActivity main) {
        Fragment f = top(main);
        // This is null until a fragment with a created view is in the frame, so idleUntil can poll
        // it without failing.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.listView);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
