package com.tornerex.u00817.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.jayway.jsonpath.JsonPath;
import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.BarcodeActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.fcm.FcmListenerService;
import com.tornerex.u00817.fragment.BestPrd1Fragment;
import com.tornerex.u00817.fragment.BestPrd2Fragment;
import com.tornerex.u00817.fragment.MainMsgFragment;
import com.tornerex.u00817.fragment.ProductDetailFragment;
import com.tornerex.u00817.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue screens as a user uses them on the stub server's catalogue (needs the server).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

    @Test
    public void homePageShowsEventHeaderAndMessagesReadsAndDeletesThem() throws Exception {
        MainActivity main = TestApp.launch();
        push("1", "첫 소식");
        push("2", "둘째 소식");
        ListView list = fragment(main, MainMsgFragment.class).getView().findViewById(R.id.listView);
        // header: the event menu's picture (status "10")
        ImageView header = list.getAdapter().getView(0, null, list).findViewById(R.id.imageView);
        // The header picture loads asynchronously, so this waits for a drawable rather than a
        // fixed time.
        assertTrue(TestApp.idleUntil(() -> header.getDrawable() != null));

        // Row 0 is the header and the newest message comes first, so row 1 is the second push;
        // opening it leaves one unread.
        list.performItemClick(null, 1, 1);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("둘째 소식", text(shown.getWindow().getDecorView(), R.id.tvMsg));
        assertEquals(1, SqlDbMgr.getInstance(main).selectNotReadPushCount());
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Deleting the top message moves the older one up to row 1.
        longTap(list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 이 알림 삭제
        idle(100);
        assertEquals("첫 소식", ((PushData) list.getItemAtPosition(1)).getMessage());
        longTap(list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 전체 삭제
        idle(100);
        // Both the stored messages and the adapter rows beneath the header must be empty; the
        // header itself is not counted.
        assertEquals(0, SqlDbMgr.getInstance(main).selectPushDatas().size() + ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        push("3", "셋째 소식");
        // Makes the next server request fail with this code and message.
        TestApp.server("POST", "/admin/fail", "code=01&msg=점검 중"); // a home page whose category request fails
        MainMsgFragment again = MainMsgFragment.newInstance();
        // commitNow, so the fragment's view exists for the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.frame, again).commitNow();
        ListView plain = again.getView().findViewById(R.id.listView);
        assertTrue("messages still listed", TestApp.idleUntil(() -> plain.getItemAtPosition(0) instanceof PushData));
        plain.performItemClick(null, 0, 0); // no header row ahead of it
        assertEquals("셋째 소식", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tvMsg));
    }

    @Test
    public void categoryProductsTakeAPickedCountIntoTheCart() throws Exception {
        MainActivity main = TestApp.launch();
        sideMenu(main, "신선식품").performClick();
        GridView grid = top(main).getView().findViewById(R.id.gridView);
        assertTrue(TestApp.idleUntil(() -> grid.getCount() == 2));
        grid.performItemClick(null, 0, 0); // 과일
        RecyclerView rv = recycler(main, 4);
        View apple = item(rv, "사과 1.5kg");
        // 2,100 off 12,000 is 17.5%, shown as 17, so the percentage is not rounded up.
        assertEquals("17", text(apple, R.id.tvSalePercent)); // 9,900 of 12,000
        assertEquals(View.VISIBLE, apple.findViewById(R.id.ivBadge).getVisibility());
        assertEquals(View.GONE, item(rv, "바나나 1송이").findViewById(R.id.frameSale).getVisibility());

        apple.findViewById(R.id.tvCnt).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        View bar = top(main).getView();
        // 3 × 9,900 = 29,700.
        assertEquals("29,700원", text(bar, R.id.tvTotalPrice));
        assertEquals("N", text(bar, R.id.tvBadge));
        // The top badge counts cart rows, not units: three apples still show 1.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tvBadge)); // top cart badge
    }

    @Test
    public void productDetailSwipesAndAddsTheShownProduct() throws Exception {
        MainActivity main = TestApp.launch();
        sideMenu(main, "과일").performClick();
        RecyclerView rv = recycler(main, 4);
        item(rv, "사과 1.5kg").findViewById(R.id.frameItem).performClick();
        idle(1000);
        Fragment detail = top(main);
        assertTrue(detail instanceof ProductDetailFragment);
        assertEquals("사과 1.5kg", title(main));

        ((ViewPager) detail.getView().findViewById(R.id.viewPagerDetail)).setCurrentItem(1);
        // The swipe moved to the next product in list order, and the title follows the page.
        assertEquals("바나나 1송이", title(main));
        detail.getView().findViewById(R.id.btnCartDetail).performClick();
        idle(100);
        assertEquals("3,500원", text(detail.getView(), R.id.tvTotalPrice));
        assertEquals("1", text(detail.getView(), R.id.tvBadge));
        // The cart holds the product on screen after the swipe, not the one that opened the
        // detail.
        assertEquals("1002", SqlDbMgr.getInstance(main).selectCartDatas().get(0).getIdx());
    }

    @Test
    public void bestListsAndSpecialsShowBannerAddAndOpenDetail() throws Exception {
        MainActivity main = TestApp.launch();
        // tabs: home, earlier cart, best 1, best 2, coupon, push
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
        Fragment best1 = fragment(main, BestPrd1Fragment.class);
        RecyclerView rv = best1.getView().findViewById(R.id.recyclerView);
        shows(rv, "사과 1.5kg", "양파 3kg", "세탁세제 3L");
        assertEquals(View.VISIBLE, best1.getView().findViewById(R.id.tvBubble01).getVisibility()); // no earlier cart
        // Waits over a second so the banner has arrived before it is checked.
        idle(1100);
        assertNotNull(((ImageView) best1.getView().findViewById(R.id.ivBanner)).getDrawable()); // P0710 banner
        item(rv, "양파 3kg").findViewById(R.id.tvCart).performClick();
        idle(100);
        assertEquals("5,900원", text(best1.getView(), R.id.tvTotalPrice));
        item(rv, "세탁세제 3L").findViewById(R.id.frameItem).performClick();
        idle(1000);
        assertEquals("세탁세제 3L", title(main));

        main.setSpecialCategoryFragment("기획전"); // nothing in the app opens it
        ListView specials = top(main).getView().findViewById(R.id.listView);
        assertTrue(TestApp.idleUntil(() -> specials.getCount() == 3));
        specials.performItemClick(null, 1, 1); // 추천 상품, feed 102
        idle(1000);
        // Page 3 is best 2 in the tab order above.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        Fragment best2 = fragment(main, BestPrd2Fragment.class);
        RecyclerView rv2 = best2.getView().findViewById(R.id.recyclerView);
        shows(rv2, "바나나 1송이", "당근 1kg", "주방세제 1L", "할인전 과일세트", "사과 1.5kg");
        assertNotNull(((ImageView) best2.getView().findViewById(R.id.ivBanner)).getDrawable()); // P0610 banner

        // Later counts are taken relative to the requests the first load already made.
        int asked = pages().size();
        TestApp.server("POST", "/admin/fail", "code=01&msg=점검 중"); // the next page fails
        // A 400-pixel viewport, unlike the 8000 used by rows(), leaves the list scrollable so its
        // end can be reached.
        rv2.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv2.layout(0, 0, 480, 400);
        rv2.scrollBy(0, 100000); // to the end: page 1
        assertTrue(TestApp.idleUntil(() -> pages().size() == asked + 1));
        // Lets the failed response settle before scrolling back and down again.
        TestApp.idle(300);
        rv2.scrollBy(0, -50);
        rv2.scrollBy(0, 100000); // again: the same page
        assertTrue(TestApp.idleUntil(() -> pages().size() == asked + 2));
        // A failed page is asked for again under the same number, not skipped.
        assertEquals(List.of("1", "1"), pages().subList(asked, asked + 2));
    }

    @Test
    public void searchFindsByWordAndBarcodeAndKeepsRecentWords() throws Exception {
        MainActivity main = TestApp.launch();
        main.findViewById(R.id.btnTopMenu).performClick();
        idle(100);
        View search = fragment(main, SearchFragment.class).getView();
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        TextView edit = search.findViewById(R.id.editSearch);

        edit.setText("사과");
        search.findViewById(R.id.btnSearch).performClick();
        shows(rv, "사과 1.5kg"); // 1003 사과즙 has ended
        edit.setText("8801000010057");
        search.findViewById(R.id.btnSearch).performClick();
        shows(rv, "양파 3kg"); // barcode of 1005

        ViewGroup recent = search.findViewById(R.id.addFrame);
        // Recent words are listed newest first.
        assertEquals("8801000010057", text(recent.getChildAt(0), R.id.tvWord));
        recent.getChildAt(1).findViewById(R.id.ivReplace).performClick(); // copy "사과" up
        assertEquals("사과", edit.getText().toString());
        recent.getChildAt(0).findViewById(R.id.frame).performClick(); // search again
        shows(rv, "양파 3kg");
        // Deletes the second word, "사과", once confirmed.
        recent.getChildAt(1).findViewById(R.id.ivRecent).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(List.of("8801000010057"), SqlDbMgr.getInstance(main).selectWordDatas());

        search.findViewById(R.id.btnBarcode).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());
        // Feeds back a scanner result carrying the barcode extra.
        shadowOf(main).receiveResult(scan, MainActivity.RESULT_OK, new Intent().putExtra("barcode", "8801000010026"));
        shows(rv, "바나나 1송이");
        item(rv, "바나나 1송이").findViewById(R.id.frameItem).performClick(); // to its detail
        idle(100);
        // From search the detail opens in its own frame, not R.id.frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameSearchDetail) instanceof ProductDetailFragment);
    }

    // --- helpers

    /** The pages of best list 2 the server was asked for, in order. */
    static List<String> pages() {
        // The filter keeps only requests with code 102; an IOException becomes an AssertionError
        // so callers inside lambdas need not declare it.
        try {
            return JsonPath.read(TestApp.server("GET", "/admin/requests", ""), "$.requests[?(@.params.code == '102')].params.page");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void push(String cnfIdx, String msg) {
        Map<String, String> data = new HashMap<>();
        // Fields the tests don't vary are sent empty; only msg and cnf_idx differ between
        // messages.
        for (String key : new String[]{"img", "full_image_url", "idx", "type"}) data.put(key, "");
        data.put("msg", msg);
        data.put("category", "0");
        data.put("cnf_idx", cnfIdx);
        // A fresh service per message; the idle lets its main-thread work run before the caller
        // checks.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("", data, null));
        idle(100);
    }

    static void idle(int ms) {
        // Runs the paused main looper forward by ms, executing whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // The first fragment of that type wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Fragment top(MainActivity main) {
        // Idles first so pending fragment transactions land; null when nothing sits in the frame.
        idle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static String title(MainActivity main) {
        return text(main.getWindow().getDecorView(), R.id.tvTopTitle);
    }

    static View sideMenu(MainActivity main, String title) {
        // Waits for the side menu frame before searching it; only TextView rows match, by exact
        // title.
        TestApp.idleUntil(() -> main.findViewById(R.id.categoryFrame) != null);
        ViewGroup rows = main.findViewById(R.id.categoryFrame);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) return row;
        }
        throw new AssertionError("no side menu row " + title);
    }

    /** The top fragment's list, once it holds count products. */
    static RecyclerView recycler(MainActivity main, int count) {
        RecyclerView rv = top(main).getView().findViewById(R.id.recyclerView);
        // The adapter holds two rows besides the products, hence count + 2.
        assertTrue(TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == count + 2));
        return rv;
    }

    /** The product rows, laid out. */
    static List<View> rows(RecyclerView rv) {
        // 8000 pixels tall so every row is laid out as a child; a RecyclerView only has children
        // for rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        List<View> out = new ArrayList<>();
        // Only rows with a title count as products.
        for (int i = 0; i < rv.getChildCount(); i++) if (rv.getChildAt(i).findViewById(R.id.tvTitle) != null) out.add(rv.getChildAt(i));
        return out;
    }

    static View item(RecyclerView rv, String title) {
        for (View row : rows(rv)) if (title.equals(text(row, R.id.tvTitle))) return row;
        throw new AssertionError("no product " + title);
    }

    /** Waits until the list shows exactly these product titles. */
    static void shows(RecyclerView rv, String... expected) {
        List<String> out = new ArrayList<>();
        // out is refilled on each try, so a timed-out wait reports the last titles seen. No
        // expected titles means no product rows.
        TestApp.idleUntil(() -> {
            out.clear();
            for (View row : rows(rv)) out.add(text(row, R.id.tvTitle));
            return out.equals(List.of(expected));
        });
        assertEquals(List.of(expected), out);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void longTap(ListView list, int position) {
        // Calls the listener directly with no view, using the position as the id too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }
}
