package com.tornerex.u00817;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tornerex.u00817.adapter.MainPageAdapter;
import com.tornerex.u00817.adapter.OrderNewListAdapter;
import com.tornerex.u00817.adapter.StoreCartListAdapter;
import com.tornerex.u00817.custom.PagerSlidingTabStrip;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryData;
import com.tornerex.u00817.dto.order.OrderNewData;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.fragment.BestPrd1Fragment;
import com.tornerex.u00817.fragment.BestPrd2Fragment;
import com.tornerex.u00817.fragment.CartBeforeFragment;
import com.tornerex.u00817.fragment.CouponFragment;
import com.tornerex.u00817.fragment.MainMsgFragment;
import com.tornerex.u00817.fragment.PushListFragment;
import com.tornerex.u00817.utils.CategoryViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the view classes add that screens rest on: tab titles and badges, the side menu's
 * broadcasts, the store cart's change broadcast and totals, and the order cancel broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * JUnit makes a new instance per test, so each test has its own activity and received list.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final Gson gson = new Gson();
    /**
     * Every broadcast the listen() receivers get, in arrival order.
     */
    private final ArrayList<Intent> received = new ArrayList<>();

    @Test
    public void tabTitlesFollowTheFragmentOnEachPage() {
        // MainActivity.setViewPager: the optional tabs shift the others, so titles go by fragment
        MainPageAdapter all = pages(MainMsgFragment.newInstance(), CartBeforeFragment.newInstance(),
                BestPrd1Fragment.newInstance(), BestPrd2Fragment.newInstance(), CouponFragment.newInstance(),
                PushListFragment.newInstance());
        // Titles follow the fragment type on each page.
        assertEquals(Arrays.asList(activity.getString(R.string.title_nav_home), activity.getString(R.string.title_nav_before),
                activity.getString(R.string.title_nav_best), activity.getString(R.string.title_nav_best2),
                activity.getString(R.string.title_nav_coupon), activity.getString(R.string.title_nav_push)), titles(all));

        MainPageAdapter noCartNoCoupon = pages(MainMsgFragment.newInstance(), BestPrd1Fragment.newInstance(),
                BestPrd2Fragment.newInstance(), PushListFragment.newInstance());
        // Without the cart and coupon tabs, page 1 is best and page 3 is push.
        assertEquals(activity.getString(R.string.title_nav_best), noCartNoCoupon.getPageTitle(1).toString());
        assertEquals(activity.getString(R.string.title_nav_push), noCartNoCoupon.getPageTitle(3).toString());

        // setPageTitle sends COUPON_REFRESH when the coupon tab's title equals title_coupon
        assertEquals(activity.getString(R.string.title_nav_coupon), activity.getString(R.string.title_coupon));
    }

    @Test
    public void sideMenuRowsSendTheCategoryBroadcasts() {
        // MainActivity GET_CATEGORY_ALL: top menus and the categories below them
        ArrayList<CategoryData> top = gson.fromJson("[{'idx':'10','parent_idx':'0','title':'Fresh','status':'20'}]",
                new TypeToken<ArrayList<CategoryData>>() {
                }.getType());
        ArrayList<CategoryData> sub = gson.fromJson("[{'idx':'101','parent_idx':'10','title':'Fruit','status':'20',"
                + "'start_date':'2020-01-01 00:00:00','end_date':'2999-12-31 23:59:59'},"
                + "{'idx':'111','parent_idx':'11','title':'Laundry','status':'20'}]", new TypeToken<ArrayList<CategoryData>>() {
        }.getType());
        View menu = CategoryViewUtil.getCatregory1DView(activity, top, sub);
        assertNotNull(menu.findViewById(R.id.ivBar));
        listen("MENU_CATEGORY_CLICK");
        listen("SHOW_CATEGORY_CLICK");

        ViewGroup rows = menu.findViewById(R.id.categoryFrame);
        // ivBar, the top menu, its one category
        assertEquals(3, rows.getChildCount());
        // The top menu row sends MENU_CATEGORY_CLICK with its own title and idx.
        rows.getChildAt(1).performClick();
        // A category row sends SHOW_CATEGORY_CLICK with its idx as pIdx and its dates.
        rows.getChildAt(2).performClick();
        // Local broadcasts are delivered through the main looper, so it must idle before reading.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("MENU_CATEGORY_CLICK", received.get(0).getAction());
        assertEquals("Fresh", received.get(0).getStringExtra("title"));
        assertEquals("10", received.get(0).getStringExtra("pIdx"));
        Intent show = received.get(1);
        assertEquals("SHOW_CATEGORY_CLICK", show.getAction());
        assertEquals("101", show.getStringExtra("pIdx"));
        assertEquals("Fruit", show.getStringExtra("title"));
        assertEquals("2020-01-01 00:00:00", show.getStringExtra("sDate"));
        assertEquals("2999-12-31 23:59:59", show.getStringExtra("eDate"));
    }

    @Test
    public void badgeShowsTheNumberOnItsTabOnly() {
        // MainActivity.setPushCnt: the unread count goes on the last tab
        ViewPager pager = new ViewPager(activity);
        // The last of three tabs, index 2, takes the count.
        pager.setAdapter(pages(MainMsgFragment.newInstance(), BestPrd1Fragment.newInstance(), PushListFragment.newInstance()));
        PagerSlidingTabStrip indicator = new PagerSlidingTabStrip(activity, null);
        indicator.setViewPager(pager);

        indicator.setNewIcon(2, true, "3");
        assertEquals(View.VISIBLE, badge(indicator, 2).getVisibility());
        assertEquals("3", badge(indicator, 2).getText().toString());
        // Tabs never set keep the badge hidden.
        assertEquals(View.GONE, badge(indicator, 1).getVisibility());

        indicator.setNewIcon(2, false, "");
        assertEquals(View.GONE, badge(indicator, 2).getVisibility());
    }

    @Test
    public void storeCartCountAndDeleteUpdateTheStoredTotalAndTellTheScreens() {
        SqlDbMgr db = SqlDbMgr.getInstance(activity);
        // as StoreD3Fragment adds them: the product as the server sends it, option and count picked
        PrdData withOpt = gson.fromJson("{'idx':'401','store_idx':'301','name':'A','price':'6500',"
                + "'options':[{'idx':'1','name':'L','price':'1000'}]}", PrdData.class);
        // Option and count are picked as the screen does; the server does not send them.
        withOpt.setSelectedOpt(withOpt.getOptions().get(0));
        withOpt.setCount("1");
        PrdData plain = gson.fromJson("{'idx':'402','store_idx':'301','name':'B','price':'4500','options':[]}", PrdData.class);
        plain.setCount("2");
        db.insertStoreData("301", withOpt);
        db.insertStoreData("301", plain);
        // Registered after the inserts, so received counts only the clicks' broadcasts.
        listen("STORE_CHANGE");

        // StoreCartFragment.setComponent
        StoreCartListAdapter adapter = new StoreCartListAdapter(activity);
        adapter.setList(db.selectStoreDatas("301"));

        // 6500 + 1000 option = 7500 a unit; plus raises count 1 to 2: 15000 + 9000 = 24000.
        row(adapter, 0).findViewById(R.id.btnPlus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * 7500 + 2 * 4500, db.selectStorePrdTotalPrice("301"));
        // One STORE_CHANGE per change: 1, then 2, then 3.
        assertEquals(1, received.size());

        // Minus on the plain row, 2 to 1: 15000 + 4500 = 19500.
        row(adapter, 1).findViewById(R.id.btnMinus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * 7500 + 4500, db.selectStorePrdTotalPrice("301"));
        assertEquals(2, received.size());

        // Delete removes the row from both the database and the adapter list.
        row(adapter, 0).findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4500, db.selectStorePrdTotalPrice("301"));
        assertEquals(1, db.selectStorePrdCnt("301"));
        assertEquals(1, adapter.getList().size());
        assertEquals(3, received.size());
    }

    @Test
    public void cancelIsOfferedForReceivedOrdersAndNamesTheOrder() {
        ArrayList<OrderNewData> orders = gson.fromJson("[{'idx':'5','status_string':'주문접수','total_price':'12000'},"
                + "{'idx':'4','status_string':'주문취소','total_price':'8000'}]", new TypeToken<ArrayList<OrderNewData>>() {
        }.getType());
        OrderNewListAdapter adapter = new OrderNewListAdapter(activity);
        adapter.setList(orders);
        listen("ORDER_CANCEL");

        // '주문취소' rows show no cancel button; '주문접수' rows do.
        assertEquals(View.GONE, row(adapter, 1).findViewById(R.id.btnCancel).getVisibility());
        View cancel = row(adapter, 0).findViewById(R.id.btnCancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast names the order by its idx.
        assertEquals("5", received.get(0).getStringExtra("idx"));
    }

    private MainPageAdapter pages(Fragment... fragments) {
        return new MainPageAdapter(activity, activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList(fragments)));
    }

    private ArrayList<String> titles(MainPageAdapter adapter) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getPageTitle(i).toString());
        return titles;
    }

    private TextView badge(PagerSlidingTabStrip indicator, int index) {
        // The strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        return (TextView) tabs.getChildAt(index).findViewById(R.id.tvTabBadge);
    }

    private View row(android.widget.BaseAdapter adapter, int position) {
        // A new row each call, with no convertView, so it reflects the adapter's current list.
        return adapter.getView(position, null, new FrameLayout(activity));
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }
}
