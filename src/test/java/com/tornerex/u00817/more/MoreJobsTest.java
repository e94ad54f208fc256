package com.tornerex.u00817.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;
import com.tornerex.u00817.activity.BarcodeViewActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.activity.MapsActivity;
import com.tornerex.u00817.fragment.CartFragment;
import com.tornerex.u00817.fragment.GiftFragment;
import com.tornerex.u00817.fragment.InfomationFragment;
import com.tornerex.u00817.fragment.MoreFragment;
import com.tornerex.u00817.fragment.NoticeDetailFragment;
import com.tornerex.u00817.fragment.NoticeListFragment;
import com.tornerex.u00817.fragment.OrderListFragment;
import com.tornerex.u00817.fragment.PointCardFragment;
import com.tornerex.u00817.fragment.PushListFragment;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.SystemUtil;
import com.tornerex.u00817.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The side menu's pages as a user taps them: store info, notices, the settings screen, the gift
 * and the point card. Needs the stub server (seed profile, notices 601/602, documents).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    @Test
    public void storeInfoShowsTheProfileAndStartsEachButtonsIntent() throws Exception {
        MainActivity main = TestApp.launch();
        View info = open(main, R.id.menu01, InfomationFragment.class);
        // The profile fills in after the server answers. Its title shows that it has arrived.
        TestApp.idleUntil(() -> text(info, R.id.tvTitle).length() > 0);
        assertEquals("우리마트", text(info, R.id.tvTitle));
        assertEquals("동네 사람들의 마트입니다.", text(info, R.id.tvContent));
        // The contact line joins address, address_ext and a TEL line with newlines.
        assertEquals("서울특별시 중구 세종대로 110\n1층\nTEL.02-123-4567", text(info, R.id.tvContact));
        assertEquals(View.VISIBLE, info.findViewById(R.id.imageView).getVisibility());
        assertEquals("https://www.shop.example", started(main, info, R.id.btnWeb).getDataString());
        assertEquals("mailto:help@shop.example", started(main, info, R.id.btnEmail).getDataString());
        assertEquals("tel:02-123-4567", started(main, info, R.id.btnPhone).getDataString());
        Intent map = started(main, info, R.id.btnMap);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        LatLng at = map.getParcelableExtra("location");
        // A delta of 0: the coordinates must pass through unchanged.
        assertEquals(37.5663, at.latitude, 0);
        assertEquals(126.9779, at.longitude, 0);
        // Setting up MapsActivity with the intent checks that the map screen starts with that
        // extra.
        Robolectric.buildActivity(MapsActivity.class, map).setup();
    }

    @Test
    public void noticesListThenDetail() throws Exception {
        MainActivity main = TestApp.launch();
        View page = open(main, R.id.menu02, NoticeListFragment.class);
        ListView list = page.findViewById(R.id.listView);
        TestApp.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, page.findViewById(R.id.tvEmpty).getVisibility());
        // Passing a null view is enough here, because only the position and id matter.
        list.performItemClick(null, 0, 0); // 601, with a picture
        idle();
        View detail = top(main).getView();
        assertTrue(top(main) instanceof NoticeDetailFragment);
        assertEquals("배달 안내", text(detail, R.id.tvTitle));
        // The seed notice's time is two days before now, formatted with getLogTime's style 3, the
        // same as the screen.
        assertEquals(TimeUtils.getLogTime(System.currentTimeMillis() - 2 * 86400000L, 3), text(detail, R.id.tvTime));
        assertEquals("오후 9시까지 주문하시면 당일 배달됩니다.", text(detail, R.id.tvContent));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView).getVisibility());
        main.onBackPressed();
        idle();
        list.performItemClick(null, 1, 1); // 602, no picture
        idle();
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void noticesEmptyAndProfileWithoutValuesHideWhatIsMissing() throws Exception {
        MainActivity main = TestApp.launch();
        ListView list = open(main, R.id.menu02, NoticeListFragment.class).findViewById(R.id.listView);
        TestApp.idleUntil(() -> list.getAdapter() != null);
        NoticeListFragment notices = (NoticeListFragment) top(main); // the server's list holds notices: an empty answer
        // The server always holds notices, so an empty answer is fed to the fragment directly.
        // org.json accepts the unquoted keys and single quotes.
        notices.onReceived(true, TR_ID.GET_NOTICE_LIST, new JSONObject("{response:{error:{code:'00'},data:{articles:[]}}}"));
        assertEquals("등록된 공지사항이 없습니다.", text(notices.getView(), R.id.tvEmpty));
        assertEquals(View.VISIBLE, notices.getView().findViewById(R.id.tvEmpty).getVisibility());

        View info = open(main, R.id.menu01, InfomationFragment.class);
        TestApp.idleUntil(() -> text(info, R.id.tvTitle).length() > 0);
        ((InfomationFragment) top(main)).onReceived(true, TR_ID.GET_COMPANY_DATA, new JSONObject("{response:{error:{code:'00'},data:{profile:{name:'우리마트',profile:'',phone:'',"
                        + "email:'',url:'',address:'',address_ext:'',coordinate:'',photo:''}}}}"));
        for (int id : new int[]{R.id.imageView, R.id.btnWeb, R.id.btnEmail, R.id.btnMap, R.id.btnPhone}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
    }

    @Test
    public void settingsEntriesOpenTheirScreensAndTabs() throws Exception {
        MainActivity main = TestApp.launch();
        Object[][] entries = {{R.id.frameInfo, InfomationFragment.class}, {R.id.frameNotice, NoticeListFragment.class},
                {R.id.frameMsg, PushListFragment.class}, {R.id.frameCart, CartFragment.class},
                {R.id.frameOrder, OrderListFragment.class}, {R.id.frameGift, GiftFragment.class},
                {R.id.framePoint, PointCardFragment.class}};
        for (Object[] entry : entries) {
            View more = open(main, R.id.menu07, MoreFragment.class);
            more.findViewById((Integer) entry[0]).performClick();
            idle();
            assertEquals(entry[1], top(main).getClass());
            // Two backs: one pops the opened screen, one pops the settings page, leaving nothing
            // on top for the next entry.
            main.onBackPressed();
            main.onBackPressed();
            idle();
        }
        View row = open(main, R.id.menu07, MoreFragment.class).findViewById(R.id.frameStore);
        row.performClick();
        idle();
        assertEquals(5, main.getViewPagerPosition()); // cart and coupon on: the last (push) tab
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(pager.getAdapter().getPageTitle(5).toString(), ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        assertEquals(null, top(main));
    }

    @Test
    public void settingsEntriesFollowTheCartAndCouponSwitches() throws Exception {
        MainActivity main = TestApp.launch();
        // Set after launch. The settings page reads the switch when it opens.
        PreferUtil.setPreferencesBoolean(main, "PREF_USE_CART", false);
        View more = open(main, R.id.menu07, MoreFragment.class);
        // INVISIBLE, not GONE, so the entry keeps its place in the layout.
        assertEquals(View.INVISIBLE, more.findViewById(R.id.frameCart).getVisibility());
        assertFalse(more.findViewById(R.id.frameOrder).isEnabled());
        more.findViewById(R.id.frameStore).performClick();
        idle();
        assertEquals(4, main.getViewPagerPosition());
        PreferUtil.setPreferencesBoolean(main, "PREF_USE_COUPON", false);
        open(main, R.id.menu07, MoreFragment.class).findViewById(R.id.frameStore).performClick();
        idle();
        assertEquals(3, main.getViewPagerPosition());
    }

    @Test
    public void settingsShareAndDocuments() throws Exception {
        MainActivity main = TestApp.launch();
        View more = open(main, R.id.menu07, MoreFragment.class);
        Intent kakao = started(main, more, R.id.btnKakao); // not installed: the chooser
        assertEquals(Intent.ACTION_CHOOSER, kakao.getAction());
        assertEquals("smsto:", started(main, more, R.id.btnSms).getDataString());
        Intent mail = started(main, more, R.id.btnEmail);
        // The mailed text links to this app by its package id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.tornerex.u00817"));
        String[][] documents = {{"이용약관", "제1조 (목적) 이 약관은 우리마트 앱의 이용 조건을 정합니다."},
                {"개인정보 수집 및 이용", "개인정보 수집 및 이용: 전화번호와 배달 주소를 주문 처리에만 씁니다."},
                {"개인정보 제3자 제공", "개인정보 제3자 제공: 배달을 맡은 매장에만 제공합니다."}};
        int[] rows = {R.id.frameTerms, R.id.framePrivacy, R.id.frameProvide};
        for (int i = 0; i < rows.length; i++) {
            View row = more.findViewById(rows[i]);
            // Each row shows its document in an alert. Pressing positive closes it before the next
            // row.
            AlertDialog shown = newDialog(row::performClick);
            assertEquals(documents[i][0], shadowOf(shown).getTitle().toString());
            assertEquals(documents[i][1], shadowOf(shown).getMessage().toString());
            press(shown, DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void marketingConsentIsStoredToldToTheServerAndCancelRestoresTheBox() throws Exception {
        MainActivity main = TestApp.launch();
        View more = open(main, R.id.menu07, MoreFragment.class);
        CheckBox push = more.findViewById(R.id.cbPush);
        assertTrue(push.isChecked()); // push is on from the first start
        AlertDialog terms = newDialog(push::performClick);
        // The tap already unticked the box, so cancelling has to tick it back.
        assertFalse(push.isChecked()); // the tap unticked it, the popup decides
        terms.cancel();
        idle();
        assertTrue(push.isChecked());

        AlertDialog refuse = newDialog(push::performClick);
        // Refusing sends REGIST_PUSH and MARKETING_FLAG. Only one alert may follow, which
        // answered() checks by count.
        AlertDialog result = answered(() -> press(refuse, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(PreferUtil.getPreferencesBoolean(main, "PREF_PUSH_ON"));
        assertFalse(push.isChecked());
        // The consent alert starts with today's date in getLogTime style 3.
        String today = TimeUtils.getLogTime(System.currentTimeMillis(), 3);
        assertEquals(today + " 마케팅 정보 수신을 거부하셨습니다.", shadowOf(result).getMessage().toString());
        assertEquals("{\"agree\":\"N\",\"receive\":\"N\"}", told(main));

        AlertDialog agree = newDialog(() -> more.findViewById(R.id.frameMarketing).performClick());
        result = answered(() -> press(agree, DialogInterface.BUTTON_POSITIVE));
        assertTrue(PreferUtil.getPreferencesBoolean(main, "PREF_PUSH_ON"));
        assertTrue(push.isChecked());
        assertEquals(today + " 마케팅 정보 수신에 동의하셨습니다.", shadowOf(result).getMessage().toString());
        assertEquals("{\"agree\":\"Y\",\"receive\":\"Y\"}", told(main));

        // The box was ticked, so this tap unticks it and asks again.
        AlertDialog again = newDialog(push::performClick); // the ticked box unticked by the tap
        press(again, DialogInterface.BUTTON_POSITIVE); // agreeing again keeps push on
        assertTrue(push.isChecked());
    }

    @Test
    public void everyTenthVersionTapPostsThePushToken() throws Exception {
        MainActivity main = TestApp.launch();
        View more = open(main, R.id.menu07, MoreFragment.class);
        // Nine taps must post nothing. The second of clock gives a stray post time to arrive
        // before the check.
        for (int i = 0; i < 9; i++) more.findViewById(R.id.tvVersion).performClick();
        TestApp.idle(1000);
        assertFalse(TestApp.server("GET", "/received", "").contains("pushToken"));
        more.findViewById(R.id.tvVersion).performClick();
        assertTrue(TestApp.idleUntil(() -> received().contains("\"path\":\"/log\"")));
        JSONArray all = new JSONObject(received()).getJSONArray("received");
        // The pushToken log is the last entry the report server got.
        JSONObject log = all.getJSONObject(all.length() - 1).getJSONObject("params");
        assertEquals("pushToken", log.getString("tag"));
        assertEquals("우리마트", log.getString("appName"));
        assertEquals("over https, not plain http on :3000", "bugreport.store.example", all.getJSONObject(all.length() - 1).getString("host"));
    }

    @Test
    public void giftIsReceivedOnceAfterAConfirm() throws Exception {
        MainActivity main = TestApp.launch();
        View gift = open(main, R.id.menu04, GiftFragment.class);
        // The gift page first loads its state. The request frame shows that it is ready.
        TestApp.idleUntil(() -> gift.findViewById(R.id.frameStateReq).getVisibility() == View.VISIBLE);
        AlertDialog confirm = newDialog(() -> gift.findViewById(R.id.btnGift).performClick());
        assertEquals("선물을 받으시겠습니까?", shadowOf(confirm).getMessage().toString());
        AlertDialog done = newDialog(() -> press(confirm, DialogInterface.BUTTON_POSITIVE));
        assertEquals("처리되었습니다.", shadowOf(done).getMessage().toString());
        press(done, DialogInterface.BUTTON_POSITIVE);
        TestApp.idleUntil(() -> gift.findViewById(R.id.frameStateAlready).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gift.findViewById(R.id.frameStateReq).getVisibility());
        // The receive time is shown as yyyy-MM-dd HH:mm:ss inside the sentence.
        assertTrue(text(gift, R.id.tvReceiveTime).matches("우리마트 선물을 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d에 받으셨습니다."));

        // a second receive (the button of an earlier state) is refused by the server
        AlertDialog again = newDialog(() -> gift.findViewById(R.id.btnGift).performClick());
        // The server refuses the repeat, and its message comes as a toast.
        press(again, DialogInterface.BUTTON_POSITIVE);
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("gift already received", ShadowToast.getTextOfLatestToast());
        // A refusal brings up no new dialog, so the confirm stays the latest.
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pointCardRequestThenWaitingThenBarcodeFullScreen() throws Exception {
        MainActivity main = TestApp.launch();
        View card = open(main, R.id.menu05, PointCardFragment.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnRequest).getVisibility());
        AlertDialog notice = newDialog(() -> card.findViewById(R.id.btnRequest).performClick());
        assertEquals("포인트카드 발급을 신청했습니다. 승인 후 사용하실 수 있습니다.", shadowOf(notice).getMessage().toString());
        press(notice, DialogInterface.BUTTON_POSITIVE);
        // Closing the notice also leaves the point card screen.
        assertEquals(null, top(main)); // closing the notice leaves the screen

        View[] waiting = new View[1];
        // The dialog comes up while the screen opens, so the opening itself is the tap. The
        // one-element array carries the view out of the lambda.
        AlertDialog again = newDialog(() -> waiting[0] = open(main, R.id.menu05, PointCardFragment.class)); // "W"
        assertEquals("포인트카드 발급을 신청했습니다. 승인 후 사용하실 수 있습니다.", shadowOf(again).getMessage().toString());
        assertEquals(View.GONE, waiting[0].findViewById(R.id.ivPoint).getVisibility());
        press(again, DialogInterface.BUTTON_POSITIVE);

        // A state answer without the card falls back to the request button.
        TestApp.server("POST", "/admin/fail", "code=00"); // a state answer without the card
        View noCard = open(main, R.id.menu05, PointCardFragment.class);
        assertTrue(TestApp.idleUntil(() -> noCard.findViewById(R.id.btnRequest).getVisibility() == View.VISIBLE));

        // Status A for this device's phone key makes the barcode show.
        TestApp.server("POST", "/admin/point", "status=A&phone=" + TestApp.phoneKey());
        View active = open(main, R.id.menu05, PointCardFragment.class);
        ImageView barcode = active.findViewById(R.id.ivPoint);
        TestApp.idleUntil(() -> barcode.getVisibility() == View.VISIBLE);
        assertEquals("12345678", decode(barcode)); // barcode type 1 cuts "010"
        barcode.performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeViewActivity.class.getName(), full.getComponent().getClassName());
        BarcodeViewActivity view = Robolectric.buildActivity(BarcodeViewActivity.class, full).setup().get();
        assertEquals("12345678", decode(view.findViewById(R.id.ivBarcode)));
    }

    @Test
    public void approvedCustomerSeesTheBarcodeAtOnceCutByType() throws Exception {
        MainActivity main = TestApp.launch();
        // An approved customer sees the barcode at once. The type decides which characters it
        // holds.
        PreferUtil.setPreferencesBoolean(main, "PREF_APPROVE_CUSTOMER", true);
        PreferUtil.setPreferencesInt(main, "PREF_BARCODE_TYPE", 2);
        View card = open(main, R.id.menu05, PointCardFragment.class);
        assertEquals("123456", decode(card.findViewById(R.id.ivPoint))); // type 2 keeps characters 3 to 8
        assertEquals(View.GONE, card.findViewById(R.id.btnRequest).getVisibility());
        // The request is sent in the background without a dialog. The flag is set once it has gone
        // out.
        TestApp.idleUntil(() -> PreferUtil.getPreferencesBoolean(main, "PREF_POINT_SEND_FLAG"));
        assertTrue(PreferUtil.getPreferencesBoolean(main, "PREF_POINT_SEND_FLAG")); // requested silently
        PreferUtil.setPreferencesInt(main, "PREF_BARCODE_TYPE", 0);
        // Type 0 puts the whole phone number in the barcode.
        assertEquals(TestApp.PHONE, decode(open(main, R.id.menu05, PointCardFragment.class).findViewById(R.id.ivPoint)));
    }

    // a side menu row, then the screen it opened
    static View open(MainActivity main, int menu, Class<? extends Fragment> screen) {
        main.findViewById(menu).performClick();
        idle();
        // Fails at once when the row opened a different screen than expected.
        assertEquals(screen, top(main).getClass());
        return top(main).getView();
    }

    static Intent started(MainActivity main, View root, int button) {
        root.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    // runs the tap and waits for the dialog it brings up
    static AlertDialog newDialog(Runnable tap) {
        // The dialog shown before the tap. Only a different one counts as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap.run();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Fails here when idleUntil timed out without a new dialog.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // runs the choice and waits for the consent alert (MARKETING_FLAG's answer; REGIST_PUSH's shows none)
    static AlertDialog answered(Runnable choice) {
        long shown = alerts();
        choice.run();
        // Exactly one more alert. A second one, or none, fails.
        assertTrue(TestApp.idleUntil(() -> alerts() == shown + 1));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static long alerts() {
        // Only alert dialogs count. Other dialogs shown on the way are left out.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    static void press(AlertDialog dialog, int which) {
        // getButton needs the dialog to be shown. idle() then runs what the press posted.
        dialog.getButton(which).performClick();
        idle();
    }

    // what the server remembers for this device (code 191 answers the marketing and push flags)
    static String told(MainActivity main) throws Exception {
        // Code 191 with this device's uuid and its current receive flag. The server answers with
        // what it has stored.
        String answer = TestApp.server("POST", "/api/feed/817", "code=191&uuid=" + SystemUtil.getDeviceId(main)
                + "&receive=" + (PreferUtil.getPreferencesBoolean(main, "PREF_PUSH_ON") ? "Y" : "N"));
        // Takes the "data" object out of the answer. This works only while that object has no
        // nested braces.
        return answer.replaceAll(".*\"data\":(\\{[^}]*\\}).*", "$1");
    }

    static String received() {
        try {
            return TestApp.server("GET", "/received", "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String decode(ImageView view) throws Exception {
        // The view must hold a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // MultiFormatReader throws when it finds no barcode in the picture.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static void idle() {
        // Runs only what is already due and never moves the clock forward. Delayed posts need the
        // clock-moving idle in MainJobsTest.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
