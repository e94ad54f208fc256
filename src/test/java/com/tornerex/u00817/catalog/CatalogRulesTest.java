package com.tornerex.u00817.catalog;

import static com.tornerex.u00817.catalog.CatalogJobsTest.fragment;
import static com.tornerex.u00817.catalog.CatalogJobsTest.idle;
import static com.tornerex.u00817.catalog.CatalogJobsTest.item;
import static com.tornerex.u00817.catalog.CatalogJobsTest.recycler;
import static com.tornerex.u00817.catalog.CatalogJobsTest.shows;
import static com.tornerex.u00817.catalog.CatalogJobsTest.sideMenu;
import static com.tornerex.u00817.catalog.CatalogJobsTest.text;
import static com.tornerex.u00817.catalog.CatalogJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.fragment.BestPrd1Fragment;
import com.tornerex.u00817.fragment.CategoryDepth3Fragment;
import com.tornerex.u00817.fragment.SearchFragment;
import com.tornerex.u00817.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules the catalogue screens rest on: sale/event dates, the cart switch, the earlier-cart bubble,
 * search's refusals. Needs the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {

    @Test
    public void eventListAlertsOutsideItsDatesAndShortcutsToTheBestTabs() throws Exception {
        MainActivity main = TestApp.launch();
        events(main).performItemClick(null, 1, 1); // 지난 특가전: opens, with an alert
        // The ended event still opens, behind the alert.
        assertEquals("종료된 행사입니다.", alert());
        assertTrue(top(main) instanceof CategoryDepth3Fragment);
        // Back to the event list before the next row.
        main.onBackPressed();

        events(main).performItemClick(null, 2, 2); // 다가올 기획전, 10 to 40 days on
        // day() gives dates relative to today in the alert's yyyy.MM.dd form.
        assertEquals(day(10) + "부터 " + day(40) + "까지 진행하는 행사입니다.", alert());
        main.onBackPressed();

        events(main).performItemClick(null, 3, 3); // 인기상품
        // This row is a shortcut: it switches to tab 2 and leaves the frame empty.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertNull(top(main));
    }

    @Test
    public void addToCartIsRefusedOutsideTheSaleDates() throws Exception {
        MainActivity main = TestApp.launch();
        sideMenu(main, "과일").performClick();
        RecyclerView rv = recycler(main, 4);
        item(rv, "사과즙 30포").findViewById(R.id.tvCart).performClick();
        assertEquals("판매가 끝난 상품입니다.", alert());
        // A sale not yet begun blocks the count picker as well as the cart button.
        item(rv, "수박 1통").findViewById(R.id.tvCnt).performClick(); // no count picker either
        assertEquals(day(5) + "부터 " + day(20) + "까지 판매하는 상품입니다.", alert());
        // Neither refusal may leave anything behind: no cart row, a 0원 total, no badge.
        assertEquals(0, SqlDbMgr.getInstance(main).selectCartDataCount());
        assertEquals("0원", text(top(main).getView(), R.id.tvTotalPrice));
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.tvBadge).getVisibility());
    }

    @Test
    public void detailCartButtonOnlyInsideTheSaleDatesAndWithTheCartOn() throws Exception {
        MainActivity main = TestApp.launch();
        sideMenu(main, "과일").performClick();
        item(recycler(main, 4), "사과 1.5kg").findViewById(R.id.frameItem).performClick();
        View detail = top(main).getView();
        ViewPager pager = detail.findViewById(R.id.viewPagerDetail);
        View button = detail.findViewById(R.id.btnCartDetail);
        assertEquals(View.VISIBLE, button.getVisibility());
        pager.setCurrentItem(2); // 사과즙, ended
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(3); // 수박, not yet
        assertEquals(View.GONE, button.getVisibility());
        // Visibility is worked out again on every page change, so it comes back.
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, button.getVisibility());
        main.onBackPressed();

        // Takes effect on the next detail opened, without relaunching.
        PreferUtil.setPreferencesBoolean(main, "PREF_USE_CART", false); // the app setting use_cart N
        item(recycler(main, 4), "사과 1.5kg").findViewById(R.id.frameItem).performClick();
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.btnCartDetail).getVisibility());
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.framePriceDetail).getVisibility());
    }

    @Test
    public void bestListShowsTheEarlierCartBubbleAndItsShortcut() throws Exception {
        // Only idx is set; the earlier cart is stored before launch so the best tab finds it when
        // first shown.
        CategoryDetailData earlier = new Gson().fromJson("{\"idx\":\"1002\"}", CategoryDetailData.class);
        SqlDbMgr.getInstance(RuntimeEnvironment.getApplication()).putCartBeforeDatas(new ArrayList<>(List.of(earlier)));
        MainActivity main = TestApp.launch();
        View best = fragment(main, BestPrd1Fragment.class).getView();
        assertEquals(View.VISIBLE, best.findViewById(R.id.tvBubble02).getVisibility());
        assertEquals(View.GONE, best.findViewById(R.id.tvBubble01).getVisibility());
        best.findViewById(R.id.ivOldCart).performClick();
        // The old-cart shortcut switches to tab 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void searchAlertsOnAnEmptyWordAndWhenOnlyEndedSalesMatch() throws Exception {
        MainActivity main = TestApp.launch();
        main.findViewById(R.id.btnTopMenu).performClick();
        idle(100);
        View search = fragment(main, SearchFragment.class).getView();
        TextView edit = search.findViewById(R.id.editSearch);
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("검색어를 입력해 주세요.", alert());

        edit.setText("사과즙"); // only 1003, ended
        search.findViewById(R.id.btnSearch).performClick();
        // The search answers asynchronously, so this waits for the alert to show.
        assertTrue(TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals("검색 결과가 없습니다.", alert());
        // No titles expected: the ended product is not listed either.
        shows(search.findViewById(R.id.recyclerView));

        // recent words show while typing; a delete waits for the confirm
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("KEYBOARD_SHOW"));
        idle(100);
        assertEquals(View.VISIBLE, search.findViewById(R.id.frameRecent).getVisibility());
        search.findViewById(R.id.ivRecent).performClick();
        // Cancelling the confirm keeps the word.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(List.of("사과즙"), SqlDbMgr.getInstance(main).selectWordDatas());
    }

    // --- helpers

    private static ListView events(MainActivity main) {
        sideMenu(main, "이벤트").performClick();
        ListView list = top(main).getView().findViewById(R.id.listView);
        // Five rows in the stub's event list.
        assertTrue(TestApp.idleUntil(() -> list.getCount() == 5));
        return list;
    }

    /** The latest alert's message, after closing it with its button. */
    private static String alert() {
        // Lets the alert show, closes it with its positive button, then reads the message from the
        // shadow, which keeps it after closing.
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return shadowOf(dialog).getMessage().toString();
    }

    private static String day(int days) {
        // Relative to today by the test machine's clock.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
    }
}
