package com.tornerex.u00817;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.utils.CryptoUtil;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the screens rest on: sale/opening periods, the local carts, push state, recent words,
 * view mapping and the phone cipher.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SqlDbMgr db = SqlDbMgr.getInstance(ctx);
    private final Gson gson = new Gson();

    @Test
    public void datePeriods() {
        // Type 3 gives the bare date, used below to build today's periods.
        String today = TimeUtils.getLogTime(System.currentTimeMillis(), 3);
        assertTrue(today.matches("\\d{4}-\\d{2}-\\d{2}"));

        // Past, future and spanning periods give -1, 1 and 0.
        assertEquals(-1, TimeUtils.checkRangeDate("2000-01-01 00:00:00", "2000-12-31 23:59:59"));
        assertEquals(1, TimeUtils.checkRangeDate("2999-01-01 00:00:00", "2999-12-31 23:59:59"));
        assertEquals(0, TimeUtils.checkRangeDate("2000-01-01 00:00:00", "2999-12-31 23:59:59"));
        // a plain end date runs to the end of that day
        assertEquals(0, TimeUtils.checkRangeDate("2000-01-01", today));
        // OrderFragment and StoreCartFragment: today's date with a time of day
        assertTrue(TimeUtils.isInDate(today + " 00:00:00", today + " 23:59:59"));
        // With minutes only, the end is that minute itself, not the end of the day.
        assertTrue(TimeUtils.isInDate(today + " 00:00", today + " 23:59"));
        // A start equal to a timed end is a zero-length period that has already passed.
        assertFalse(TimeUtils.isInDate(today + " 00:00", today + " 00:00"));
    }

    @Test
    public void cartMergesCountsAndMovesToBeforeCartOnOrder() {
        // The same idx inserted twice becomes one row with its counts added: 2 rows, count "2".
        db.insertCartData(product("1", "4500", "1"));
        db.insertCartData(product("1", "4500", "1"));
        db.insertCartData(product("2", "3000", "3"));

        assertEquals(2, db.selectCartDataCount());
        // 2 * 4500 + 3 * 3000 = 18000.
        assertEquals(2 * 4500 + 3 * 3000, db.selectTotalPriceCartDatas());

        // OrderFragment after a successful order
        ArrayList<CategoryDetailData> ordered = db.selectCartDatas();
        assertEquals("2", ordered.get(0).getCount());
        // Delete first, then copy to the before-cart: the cart total drops to 0 and both rows
        // move.
        db.deleteCartDatas(ordered);
        db.putCartBeforeDatas(ordered);
        assertEquals(0, db.selectTotalPriceCartDatas());
        assertEquals(2, db.selectCartBeforeDatas().size());
    }

    @Test
    public void pushReadAndDeleteState() {
        // stored as FcmListenerService does: no state, no read flag
        db.insertPushDatas(push("c1", "100"));
        db.insertPushDatas(push("c2", "200"));
        assertEquals(2, db.selectNotReadPushCount());

        // Read is marked by the value set as the date ("100"), delete by idx ("c2").
        db.updateReadPushData("100");
        assertEquals(1, db.selectNotReadPushCount());

        db.updateStateDelPushData("c2");
        // A deleted push no longer counts as unread and drops out of the list.
        assertEquals(0, db.selectNotReadPushCount());
        assertEquals(1, db.selectPushDatas().size());
        assertEquals("1", db.selectPushDatas().get(0).getRead());
        // a deleted push is still known, so it is not stored again
        assertTrue(db.existsPushData("c2"));
        assertEquals("D", db.selectPushDataIdx("c2").getState());
    }

    @Test
    public void storeCartTotalsPerStore() {
        // Gson reads the single-quoted JSON leniently.
        PrdData plain = gson.fromJson("{'idx':'10','price':'5000'}", PrdData.class);
        PrdData withOpt = gson.fromJson("{'idx':'11','price':'5000','selectedOpt':{'idx':'3','price':'1000'}}", PrdData.class);
        db.insertStoreData("S1", plain);
        db.insertStoreData("S1", plain);
        db.insertStoreData("S1", withOpt);
        db.insertStoreData("S2", plain);

        // The two plain inserts merge; the option product keeps its own row.
        assertEquals(2, db.selectStorePrdCnt("S1"));
        // The option price adds to the product: 2 * 5000 + (5000 + 1000) = 16000.
        assertEquals(2 * 5000 + 6000, db.selectStorePrdTotalPrice("S1"));
        // The option row comes second and keeps its option idx.
        assertEquals("3", db.selectStoreDatas("S1").get(1).getSelectedOpt().getIdx());

        // Clearing one store leaves the other store's cart.
        db.clearStoreDatas("S1");
        assertEquals(0, db.selectStorePrdTotalPrice("S1"));
        assertEquals(5000, db.selectStorePrdTotalPrice("S2"));
    }

    @Test
    public void recentWordsNewestFirstWithoutRepeats() {
        // A repeated word moves to the front instead of being stored twice.
        db.insertWordDatas("milk");
        db.insertWordDatas("egg");
        db.insertWordDatas("milk");
        assertEquals(Arrays.asList("milk", "egg"), db.selectWordDatas());

        db.deleteWordDatas("milk");
        assertEquals(Arrays.asList("egg"), db.selectWordDatas());
    }

    @Test
    public void mappingViewsUsesTheFragmentsOwnView() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout content = new FrameLayout(activity);
        TextView activityTitle = new TextView(activity);
        // The activity has its own R.id.title outside the fragment, so mapping from the wrong root
        // would pick it.
        activityTitle.setId(R.id.title);
        content.addView(activityTitle);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.custom);
        content.addView(container);
        activity.setContentView(content);

        MappedFragment fragment = new MappedFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.custom, fragment).commitNow();

        // The fragment's view wins over the activity's view of the same id.
        assertSame(fragment.own, fragment.title);
        // No view of that id in the fragment, so the field stays null.
        assertEquals(null, fragment.icon);
    }

    @Test
    public void phoneCipherIsStableAndTakesNull() {
        // The same number must give the same text each time, since the server keys data by it.
        String phone = CryptoUtil.encryptoPBE("01012345678");
        assertEquals(phone, CryptoUtil.encryptoPBE("01012345678"));
        assertNotEquals("01012345678", phone);
        assertNotEquals(phone, CryptoUtil.encryptoPBE("01012345679"));
        // Null still yields a non-empty value.
        assertFalse(CryptoUtil.encryptoPBE(null).isEmpty());
    }

    /**
     * Maps in onViewCreated, the first point where getView() is set.
     */
    public static class MappedFragment extends Fragment {
        private TextView title;
        private View icon;
        View own;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            own = new TextView(getContext());
            own.setId(R.id.title);
            return own;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            UIHelper.mappingViews(this);
        }
    }

    private CategoryDetailData product(String idx, String price, String count) {
        CategoryDetailData data = gson.fromJson("{'idx':'" + idx + "','price':'" + price + "'}", CategoryDetailData.class);
        // count is not part of the JSON, so it is set here.
        data.setCount(count);
        return data;
    }

    private PushData push(String cnfIdx, String date) {
        PushData data = new PushData();
        data.setIdx(cnfIdx);
        data.setCategory("0");
        data.setDate(date);
        return data;
    }
}
