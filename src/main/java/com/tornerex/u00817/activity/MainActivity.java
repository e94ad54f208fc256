/*
 * Runs the app's main screen: a tab pager of top-level pages with a tab strip, a side drawer whose
 * category view is built from a server response, and containers where detail screens are stacked
 * as fragments on the back stack. Requests go out through NetworkMgr and come back to onReceived,
 * which sorts banner records into per-scene lists, builds the drawer's category view and reports
 * coupon results. Local broadcasts from other screens arrive in a receiver that is registered only
 * between onResume and onPause, and most of them are forwarded to a Handler that refreshes badges
 * and rotates the home banner. A back-stack listener and a page listener both rewrite the top bar
 * title, its buttons and the bottom banner, so the top bar follows both pager moves and fragment
 * pushes and pops.
 */
package com.tornerex.u00817.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.MainPageAdapter;
import com.tornerex.u00817.anim.Rotate3dAnimationY;
import com.tornerex.u00817.custom.PagerSlidingTabStrip;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryData;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.coupon.CouponData;
import com.tornerex.u00817.dto.coupon.MyCouponData;
import com.tornerex.u00817.dto.newbanner.NewBannerData;
import com.tornerex.u00817.dto.newbanner.NewBannerJSON;
import com.tornerex.u00817.dto.notice.NoticeData;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.fragment.BestPrd1Fragment;
import com.tornerex.u00817.fragment.BestPrd2Fragment;
import com.tornerex.u00817.fragment.CartBeforeFragment;
import com.tornerex.u00817.fragment.CartFragment;
import com.tornerex.u00817.fragment.CategoryDepth2Fragment;
import com.tornerex.u00817.fragment.CategoryDepth3Fragment;
import com.tornerex.u00817.fragment.CouponDetailFragment;
import com.tornerex.u00817.fragment.CouponFragment;
import com.tornerex.u00817.fragment.EventFragment;
import com.tornerex.u00817.fragment.GiftFragment;
import com.tornerex.u00817.fragment.ImageFragment;
import com.tornerex.u00817.fragment.InfomationFragment;
import com.tornerex.u00817.fragment.MainMsgFragment;
import com.tornerex.u00817.fragment.MoreFragment;
import com.tornerex.u00817.fragment.MyCouponDetailFragment;
import com.tornerex.u00817.fragment.NoticeDetailFragment;
import com.tornerex.u00817.fragment.NoticeListFragment;
import com.tornerex.u00817.fragment.OrderDetailFragment;
import com.tornerex.u00817.fragment.OrderFragment;
import com.tornerex.u00817.fragment.OrderListFragment;
import com.tornerex.u00817.fragment.PointCardFragment;
import com.tornerex.u00817.fragment.ProductDetailFragment;
import com.tornerex.u00817.fragment.PushListFragment;
import com.tornerex.u00817.fragment.SearchFragment;
import com.tornerex.u00817.fragment.SpecialFragment;
import com.tornerex.u00817.fragment.StoreCartFragment;
import com.tornerex.u00817.fragment.StoreD3Fragment;
import com.tornerex.u00817.fragment.StoreDepth2Fragment;
import com.tornerex.u00817.fragment.StoreFragment;
import com.tornerex.u00817.fragment.StoreOrderFragment;
import com.tornerex.u00817.listener.OnIndicatorClickListener;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.smallbangutil.SmallBang;
import com.tornerex.u00817.utils.BannerAction;
import com.tornerex.u00817.utils.CategoryViewUtil;
import com.tornerex.u00817.utils.CryptoUtil;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogCollect;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.ShareUtil;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;
import com.tornerex.u00817.utils.Utils;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.TypeRef;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own NetworkBridge, so every request started here with this as the bridge reports
 * back through onReceived on this activity.
 */
public class MainActivity extends BaseActivity implements NetworkBridge {

    /**
     * Request code that onActivityResult matches; only a RESULT_OK result with this code triggers
     * the cart refresh and optional move to page 1.
     */
    public static final int REQ_CODE_SEARCH = 1000;
    /**
     * Intent action a returning screen can set on its result data; when present, onActivityResult
     * moves the pager to page 1 after a short delay.
     */
    public static final String RES_CODE_MOVE_CART = "MOVE_CART";
    private AQuery mAQuery;

    private FrameLayout menuCategoryFrame;
    private RelativeLayout mainFrame;
    /**
     * top
     */
    private LinearLayout frameTop;
    private Button btnTopMenu;
    private TextView tvTopTitle, tvVersion, tvDev;
    private ImageView ivLogo, ivPush, ivBar, ivBack;
    private ImageView ivBanner;//하단광고
    private PagerSlidingTabStrip indicator;
    /**
     * side menu
     */
    private DrawerLayout mainContainer;
    private RelativeLayout sideMenu;
    private RelativeLayout menu03;
    private ViewPager viewPager;
    private MainPageAdapter adapter;
    private SmallBang smallBang;
    private String category;
    private AlertDialog dialog;

    /**
     * frame
     */
    private FrameLayout frame;
    private FrameLayout frameTopCart;
    /**
     * top badge
     */
    private TextView tvBadge, tvMenuBadge, tvMenuIconBadge;
    private RelativeLayout frameMainTop;
    /**
     * 새로운 배너 데이터
     */
    private ArrayList<NewBannerData> newBannerDatas = new ArrayList<>();
    /**
     * Home-scene banners in server order, filled by onReceived and read by the Handler, onResume
     * and onPause; the rotation only runs while it holds more than one entry.
     */
    private ArrayList<NewBannerData> HOME_BANNER_CODE_P0101 = new ArrayList<>();
    private ArrayList<NewBannerData> COUPON_BANNER_CODE_P0401 = new ArrayList<>();
    private ArrayList<NewBannerData> DEPTH3_BANNER_CODE_P0510 = new ArrayList<>();
    private ArrayList<NewBannerData> BESTPRD2_BANNER_CODE_P0610 = new ArrayList<>();
    private ArrayList<NewBannerData> BESTPRD1_BANNER_CODE_P0710 = new ArrayList<>();
    private ArrayList<NewBannerData> SEARCH_BANNER_CODE_P0801 = new ArrayList<>();
    private ArrayList<NewBannerData> PUSH_BANNER_CODE_P0901 = new ArrayList<>();
    private ArrayList<NewBannerData> newBannerDatas_P0201 = new ArrayList<>();
    private ArrayList<NewBannerData> newBannerDatas_P0202 = new ArrayList<>();
    private ArrayList<NewBannerData> newBannerDatas_P0203 = new ArrayList<>();
    private ArrayList<NewBannerData> newBannerDatas_P0204 = new ArrayList<>();
    private ArrayList<NewBannerData> newBannerDatas_P0205 = new ArrayList<>();
    private ArrayList<NewBannerData> newBannerDatas_P0310 = new ArrayList<>();
    private ArrayList<NewBannerData> newBannerDatas_P0311 = new ArrayList<>();

    // 새로운 배너 JSON 데이터
    private NewBannerJSON newBannerJSON;
    /**
     * True for two seconds after the first back press on the home page; a second press inside that
     * window finishes the activity.
     */
    private boolean mFlagBackKeyPressed;

    /**
     * Index into the home banner list of the banner the Handler will show next; it wraps to 0
     * after the last entry.
     */
    private int timerCnt;
    //홈 배너 업데이트 핸들러
    private int HANDLER_MSG_HOME = 100100;
    /**
     * 메인페이지, 카테고리, 메뉴 클릭 시, 해당 아이템 registFragment 상태 변화
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        // Called after each push or pop: with entries on the stack the top bar shows the top
        // entry's title and a back chevron, and with an empty stack it returns to the current
        // tab's title, the menu icon and the push badge.
        public void onBackStackChanged() {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                // The title is the breadcrumb set when the transaction was committed; the search
                // and image screens set none, so here it is null, the top text is cleared and both
                // equals checks below take their else branches.
                String title = (String) getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getBreadCrumbTitle();
                setTopTitle(title);
                //TODO 배너 여기도 설정하는거임.
                setPageBanner();
                // An order screen hides the search button and the cart shortcut so neither can
                // start a new flow from inside the order; any other title shows the cart shortcut
                // again only when the cart feature is on.
                if (getString(R.string.title_order).equals(title)) {
                    btnTopMenu.setVisibility(View.INVISIBLE);
                    frameTopCart.setVisibility(View.INVISIBLE);

                } else {
                    btnTopMenu.setVisibility(View.VISIBLE);
                    if (PreferUtil.getPreferencesBoolean(getThisContext(), "PREF_USE_CART")) {
                        frameTopCart.setVisibility(View.VISIBLE);
                    }

                }
                if (getString(R.string.title_cart).equals(title)) {
                    btnTopMenu.setBackgroundResource(R.drawable.btn_nav_delete_normal);

                } else {
                    btnTopMenu.setBackgroundResource(R.drawable.btn_nav_search_normal);

                }

                // Chevron plus a zero left margin mark the stacked state; the empty-stack branch
                // restores the menu icon and a 10-pixel margin, and the frameTop click handler
                // uses the same stack count to choose back or drawer.
                ivBack.setImageResource(R.drawable.ic_chevron_left_24dp);
                tvMenuBadge.setVisibility(View.GONE);
                mAQuery.id(tvTopTitle).margin(0, 0, 0, 0);
            } else {
                // Stack is empty, so the current pager page decides the title, banner and badge
                // again.
                setPageTitle();
                setPageBanner();
                ivBack.setImageResource(R.drawable.ic_menu_24dp);
                setPushCnt();
                btnTopMenu.setVisibility(View.VISIBLE);
                if (PreferUtil.getPreferencesBoolean(getThisContext(), "PREF_USE_CART")) {
                    frameTopCart.setVisibility(View.VISIBLE);
                }
                mAQuery.id(tvTopTitle).margin(10, 0, 0, 0);

                if (tvTopTitle.getText().toString().equals(getString(R.string.title_nav_before))) {
                    btnTopMenu.setBackgroundResource(R.drawable.btn_nav_delete_normal);
                } else {
                    btnTopMenu.setBackgroundResource(R.drawable.btn_nav_search_normal);
                }
                // Sent only when the stack empties, pairing with the ANIM_FALL_HIDE broadcast sent
                // when a search screen opens.
                LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("ANIM_FALL_SHOW"));
            }
        }
    };

    /**
     * 메인페이지 타이틀 변경
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Switching tabs first pops every stacked fragment, so detail screens never stay above a
        // different tab; title and banner are then recomputed for the new page.
        @Override
        public void onPageSelected(int position) {
            // 페이지의 탭 이동시, 서브페이지 모두 close하는 부분
            allRemoveFragment();
            setPageTitle();

            setPageBanner();
            // Page 0 is always the MainMsgFragment page, since setViewPager adds it first in every
            // configuration.
            if (position == 0) {
                //메인 애니메이션 실행
                LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("ANIM_MAIN"));
            }
            // The screen name sent for analytics is the adapter's tab title, so renaming a tab
            // changes the reported screen name too.
            if (mTracker != null) {
                mTracker.setScreenName(String.valueOf(adapter.getPageTitle(position)));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 카트, 검색, 카테고리, 좌측 버튼 클릭
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // One listener serves the four top-bar views; the action depends on the view id and, for
        // two of them, on the text currently in the top title.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Same view acts as back when anything is stacked and as the drawer opener
                // otherwise, matching the chevron or menu icon set by the back-stack listener.
                case R.id.frameTop:
                    // 돌아가기 버튼 클릭
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        onBackPressed();
                    } else {
                        LogUtil.e("매인화면 화면 상단 클릭. ");
                        mainContainer.openDrawer(sideMenu);
                    }
                    break;
                // Button meaning follows the title: on the cart screen it broadcasts a delete-all,
                // on the before-cart page a different delete, and anywhere else it opens search.
                case R.id.btnTopMenu:

                    //장바구니에서는 전체삭제.
                    if (tvTopTitle.getText().toString().equals(getString(R.string.title_cart))) {
                        LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("DELETE"));
                    } else if (tvTopTitle.getText().toString().equals(getString(R.string.title_nav_before))) {
                        LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("DELETE_BEFORE"));
                    } else {
                        setSearchFragment();
                    }
                    break;
                // Ignored while the cart screen is already on top, so repeated taps do not stack a
                // second CartFragment.
                case R.id.frameTopCart:
                    if (!tvTopTitle.getText().toString().equals(getString(R.string.title_cart))) {
                        setCartFragment();
                    }

                    break;
                // Pushes a push-list fragment, then selects the last tab, which setViewPager
                // always fills with PushListFragment.
                case R.id.ivPush:
                    LogUtil.d("핫세일 클릭함.");
                    setPushListFragment();
                    setViewPagerPosition(adapter.getCount() - 1);
                    break;

            }
        }
    };
    /**
     * 좌측메뉴
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        // Plays the burst effect on the push icon and a shake on ivBar; ivBar stays unset until
        // the category view is added in onReceived, and the try block keeps a failure of the
        // animation from leaving this callback.
        @Override
        public void onDrawerOpened(View drawerView) {
            smallBang.bang(ivPush);
            try {
                YoYo.with(Techniques.Tada).playOn(ivBar);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    };

    /**
     * 공지, 주문 NOTI 처리
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Handles the actions registered in onResume; badge updates are posted to mHandler instead
        // of being done inline, while drawer and category actions act at once.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // What 98 makes the Handler recount the cart badge, and 99 recounts unread push
            // messages.
            if ("ORDER".equals(action)) {
                mHandler.sendEmptyMessage(98);
            } else if ("NOTI".equals(action)) {
                LogUtil.e("NOTI");
                mHandler.sendEmptyMessage(99);
            } else if ("SHOW_CATEGORY".equals(action)) {
                mainContainer.openDrawer(sideMenu);
            } else if ("SHOW_CATEGORY_CLICK".equals(action)) {
                // Opens a third-level category screen for the stored product code, then warns if
                // the event range carried by the intent is not current.
                mainContainer.closeDrawer(sideMenu);
                category2DepthItemClicked(PreferUtil.getPreferences(getThisContext(), "PREF_PRODUCT")
                        , intent.getStringExtra("pIdx")
                        , intent.getStringExtra("title"));
                // A state of -1 shows the ended message and 1 the not-started message; any other
                // value shows no popup.
                int state = TimeUtils.checkRangeDate(intent.getStringExtra("sDate"), intent.getStringExtra("eDate"));
                if (state == -1) {//종료된 이벤트
                    PopupDialog.showAlert(getThisContext(), "", getString(R.string.dialog_msg_event_ended), null);
                } else if (state == 1) {//아직 도래하지 않은 이벤트
                    String msg = "";
                    // Both dates must be at least ten characters long; when their first ten
                    // characters match, the one-date message is used, otherwise the message shows
                    // start and end.
                    if (intent.getStringExtra("sDate").substring(0, 10).equals(intent.getStringExtra("eDate").substring(0, 10))) {
                        msg = String.format(getString(R.string.dialog_msg_event_date_1), TimeUtils.changeDateFormat(intent.getStringExtra("sDate")));
                    } else {
                        msg = String.format(getString(R.string.dialog_msg_event_date_2), TimeUtils.changeDateFormat(intent.getStringExtra("sDate")), TimeUtils.changeDateFormat(intent.getStringExtra("eDate")));
                    }
                    PopupDialog.showAlert(getThisContext(), "", msg, null);
                }
            } else if ("MENU_CATEGORY_CLICK".equals(action)) {
                // Type "20" is not "10", so this always opens a CategoryDepth2Fragment rather than
                // an event screen.
                mainContainer.closeDrawer(sideMenu);
                category1DepthItemClicked(intent.getStringExtra("title"), "20", intent.getStringExtra("pIdx"));
            }
        }


    };

    /**
     * NOTI, 장바구니 처리
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread; what 99 and 98 refresh badges, and HANDLER_MSG_HOME shows one
        // home banner and schedules the next, so the rotation is a chain of delayed messages that
        // onPause and onDestroy break by removing them.
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 99) {
                setPushCnt();
            } else if (msg.what == 98) {
                setCartCnt();
            } else if (msg.what == HANDLER_MSG_HOME) {

                /**
                 * 메인화면의 배너를 설정합니다.
                 */

                if (getHOME_BANNER_CODE_P0101() == null || getHOME_BANNER_CODE_P0101().size() < 1) {
                    return;
                }
                // If timerCnt has fallen outside the list, the lookup throws, the index is reset
                // and the first banner is used instead.
                NewBannerData data;
                try {
                    data = getHOME_BANNER_CODE_P0101().get(timerCnt);
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                    timerCnt = 0;
                    data = getHOME_BANNER_CODE_P0101().get(timerCnt);
                }

                // While the banner view is not on screen (another tab or a stacked fragment), the
                // message is re-posted after the same view time without advancing timerCnt, so the
                // rotation resumes with the same banner.
                if (!ivBanner.isShown()) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_MSG_HOME, Long.parseLong(data.getView_time()));
                    return;
                }

                final NewBannerData finalData = data;
                // The view time is parsed as a millisecond delay below, so it must be a decimal
                // string; the click handler captures this banner, not whatever timerCnt points to
                // later.
                mAQuery.id(ivBanner).image(data.getFull_image(), true, true, 0, 0, null, -1).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bannerClick(finalData, MainActivity.this);
                        BannerAction.action(getThisContext(), finalData);
                    }
                });
                // Example with three banners: onReceived shows index 0 and sets timerCnt to 1;
                // messages then show 1 (counter to 2), 2 (counter reset to 0), 0 (counter to 1),
                // and so on, each delay taken from the banner just shown.
                if (timerCnt == getHOME_BANNER_CODE_P0101().size() - 1) {
                    timerCnt = 0;
                } else {
                    timerCnt++;
                }
                mHandler.sendEmptyMessageDelayed(HANDLER_MSG_HOME, Long.parseLong(data.getView_time()));

            }
        }
    };

    /**
     * Order matters: the layout and view mapping come before setComponent, which uses the views,
     * and the pager exists before any setViewPagerPosition or intent handling below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(this);
        // component 설정
        setComponent();
        // 서버 전송 번호 요청
        requestSendNum();
        // 새로운 배너 요청
        requestNewBannerData();
        // 최초 설치 시, 서버에 등록
        if (!PreferUtil.getPreferencesBoolean(this, "PREF_INSTALL")) {
            // Runs once per installation: PREF_INSTALL is set here, so later launches skip the
            // defaults and the server registration.
            LogCollect.sendInstall(this);
            PreferUtil.setPreferencesBoolean(this, "PREF_USE_QUICK_MENU", false);//퀵메뉴 사용하지 않음
            PreferUtil.setPreferencesBoolean(this, "PREF_USE_HOT_SALE_MENU", false);//핫딜메뉴 사용하지 않음
            PreferUtil.setPreferencesBoolean(this, "PREF_PUSH_ON", true);
            PreferUtil.setPreferencesBoolean(this, "PREF_INSTALL", true);
            requestAppRegist();
        }

        // Unlike the install report, the visit is reported on every creation of this activity.
        LogCollect.sendVisit(this);
        // 키패드 상태 관리 리스너 붙이기
        attachKeyboardListeners();
        // 자동 푸시 체크
        if (!PreferUtil.getPreferencesBoolean(this, "PREF_STOP_AUTO_PUSH_CHECK")) {
            setPushCheck();
        }

        // Starts on the first tab; intent extras below may then move the pager or stack a screen
        // on top.
        setViewPagerPosition(0);
        // For a push entry whose stored type contains "coupon", the coupon is requested right away
        // and the result arrives as COUPON_GET in onReceived.
        if (getIntent().getBooleanExtra("fromPush", false)) {
            PushData data = SqlDbMgr.getInstance(this).selectPushDataIdx(getIntent().getStringExtra("idx"));
            if (!TextUtils.isEmpty(data.getType()) && data.getType().contains("coupon")) {
                requestReceiveCoupon(data);
            }
        }

        // menuType defaults to 0, which matches no case in showQuickMenu and so does nothing.
        if (getIntent().getBooleanExtra("fromQuickMenu", false)) {
            showQuickMenu(getIntent().getIntExtra("menuType", 0));
        }
        // 배너로 들어온 경우 배너 클릭 처리
        if (getIntent().getBooleanExtra("fromBanner", false)) {
            // A banner handed over in the intent is reported as clicked and then acted on, as if
            // tapped here.
            bannerClick((NewBannerData) getIntent().getSerializableExtra("bannerdata"), MainActivity.this);
            BannerAction.action(this, (NewBannerData) getIntent().getSerializableExtra("bannerdata"));
        }
        //푸쉬로 들어온경우, 0이아니면,  3페이지로 바로 넘어간다.
        category = getIntent().getStringExtra("category");
        LogUtil.e("category   : " + category);
        // Any category other than null or "0" moves to page 3; which page that is depends on the
        // cart and coupon settings used in setViewPager.
        if (category != null && !"0".equals(category)) {
            LogUtil.e("전단상로 이동한다.");
            setViewPagerPosition(3);
        }

        LogUtil.d("푸쉬로 들어왔다..");
        // Only the first stored push whose category equals the intent's is marked read; with a
        // null category, equals never matches, so nothing is marked.
        for (PushData item : SqlDbMgr.getInstance(this).selectPushDatas()) {
            if (!item.getCategory().equals(category)) continue;
            LogUtil.d(item);

            item.setRead("1");
            SqlDbMgr.getInstance(this).updateReadPushData(item.getDate());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTI"));
            LogUtil.e("data :" + item);
            break;
        }
        LogUtil.e("세일 탭 클리어 해야하는데?");
        // The receiver is registered only from onResume, so the NOTI sent above does not reach it
        // and the badge is refreshed by a direct call instead.
        setPushCnt();
    }

    /**
     * Sends the push's index, its use index and the coupon code taken from the push type; the
     * result comes back through onReceived as COUPON_GET.
     */
    private void requestReceiveCoupon(PushData data) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pushIdx", data.getIdx());
        params.put("cnf_idx", data.getUseIdx());
        // Strips the suffix from the type, so a type of "abc_coupon" sends "abc"; a type without
        // it is sent whole.
        params.put("cp", data.getType().replace("_coupon", ""));

        LogUtil.w("COUPON_GET");
        new NetworkMgr(this,
                TR_ID.COUPON_GET,
                params, this, false);
    }

    /**
     * Bursts from the view with half its width as the second argument, or -1 when the view has not
     * been laid out and its width is still 0.
     */
    public void bang(View view) {
        smallBang.bang(view, view.getWidth() != 0 ? view.getWidth() / 2 : -1.0f, null);
    }

    /**
     * 키패드가 올라왔을 때 알림
     */
    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        super.onShowKeyboard(keyboardHeight);
        LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("KEYBOARD_SHOW"));
    }

    /**
     * 키패드가 내려갔을 때 알림
     */
    @Override
    protected void onHideKeyboard() {
        super.onHideKeyboard();
        LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("KEYBOARD_HIDE"));
    }

    /**
     * 검색창에서 리턴받을 값
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The 500 ms delay lets this activity resume and register its receiver before the ORDER
        // broadcast is sent, so the cart badge is recounted.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_SEARCH) {
            // 정상적인 검색 결과가 왔을 때
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("ORDER"));
                }
            }, 500);

            // When cart use is on, page 1 is the before-cart page; without it, page 1 is the first
            // best-products page.
            if (data != null && MainActivity.RES_CODE_MOVE_CART.equals(data.getAction())) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setViewPagerPosition(1);
                    }
                }, 500);
            }
        }
        // Called for every result, so fragments started for a result still receive theirs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 공지, 주문 이벤트 Resume
     */
    @Override
    protected void onResume() {
        // The receiver and back-stack listener are attached here and detached in onPause, so
        // broadcasts and stack changes are handled only while the activity is in front.
        super.onResume();
        IntentFilter filter = new IntentFilter("NOTI");
        filter.addAction("ORDER"); // 주문
        filter.addAction("LIST_TYPE");
        filter.addAction("SHOW_CATEGORY");
        filter.addAction("MENU_CATEGORY_CLICK");
        filter.addAction("SHOW_CATEGORY_CLICK");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // back key event
        getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

        // Restarts the banner rotation after onPause removed it; the first delay uses the first
        // banner's view time, while timerCnt keeps its value.
        if (mHandler != null && getHOME_BANNER_CODE_P0101() != null && getHOME_BANNER_CODE_P0101().size() > 1) {
            LogUtil.d("광고 핸들러 부활");
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_HOME, Long.parseLong(getHOME_BANNER_CODE_P0101().get(0).getView_time()));
        }
    }

    /**
     * 공지, 주문 이벤트 Pause
     */
    @Override
    protected void onPause() {
        // Detached before super.onPause so no broadcast or stack change is handled once the
        // activity starts pausing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        super.onPause();

        // Same size check as onResume, so messages are removed only when the rotation would be
        // restarted there; with zero or one banner no rotation was ever started.
        if (mHandler != null && getHOME_BANNER_CODE_P0101() != null && getHOME_BANNER_CODE_P0101().size() > 1) {
            LogUtil.d("광고 핸들러 제거");
            mHandler.removeMessages(HANDLER_MSG_HOME);
        }


    }

    @Override
    protected void onDestroy() {
        // Drops every pending message, including the delayed banner message that would otherwise
        // keep touching the views after destruction.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Back goes, in order: close the open drawer, pop the top fragment, return to the first tab,
     * and only on the first tab with nothing stacked start the two-press exit.
     */
    @Override
    public void onBackPressed() {
        if (mainContainer.isDrawerOpen(sideMenu)) {
            LogUtil.e("백버튼 클릭 좌측메인매뉴 종료");
            mainContainer.closeDrawers();
            return;
        }
        // Only the top entry is popped; the back-stack listener then fixes the title and buttons
        // for what is left.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //첫화면이 아닌경우만 홈
            if (viewPager.getCurrentItem() != 0) {
                setViewPagerPosition(0);
            } else {
                // 앱 종료
                if (!mFlagBackKeyPressed) {
                    // First press shows the exit hint and arms the flag for 2000 ms; a second
                    // press within that time finishes, a later one starts the cycle over.
                    ToastUtil.shortToast(this, R.string.msg_finish);
                    mFlagBackKeyPressed = true;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mFlagBackKeyPressed = false;
                        }
                    }, 2000);
                } else {
                    mHandler.removeMessages(0);
                    finish();
                }
            }

        }
    }

    /**
     * layout xml resources setting
     */
    private void setComponent() {
        // Wires the top-bar views to the shared click listener, hides cart views when the cart
        // feature is off, builds the pager and starts the category request whose reply builds the
        // drawer content.
        frameTop.setOnClickListener(clickListener);
        frameTopCart.setOnClickListener(clickListener);
        btnTopMenu.setOnClickListener(clickListener);
        ivPush.setOnClickListener(clickListener);
        // With the cart off, both the top cart shortcut and drawer item menu03 are hidden; menu03
        // opens the order list.
        if (!PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
            frameTopCart.setVisibility(View.GONE);
            menu03.setVisibility(View.GONE);
        }
        frameMainTop.setBackgroundColor(0xff2485e2);
        setTvTopTitle(PreferUtil.getPreferences(this, "PREF_APP_NAME"));
        setViewPager();
        setCartCnt();
        requestCategoryAllData();
        mAQuery.id(ivLogo).image(PreferUtil.getPreferences(this, "PREF_APP_LOGO"), false, true);
        tvVersion.setText("Ver " + Utils.getAppVersion(this));
        // Burst effect attached to the window, used by bang() and when the drawer opens; the
        // listener added below is what triggers the drawer-open effect.
        smallBang = SmallBang.attach2Window(this);
        smallBang.setColors(new int[]{-2012838939,
                -2012838939,
                -1237980,
                -3584,
                -14503604,
                -65315,
                -16735512,
                -12629812,
                -6075996,
                -20791,
                -14066});
        smallBang.setDotNumber(24);
        mainContainer.addDrawerListener(drawerListener);
    }

    /**
     * 푸시 체크를 위한 알람 처리
     */
    private void setPushCheck() {
        // Schedules an hourly, inexact, wake-up broadcast starting now; a PendingIntent with the
        // same request code and intent matches an existing one, so each call replaces that alarm
        // rather than adding another.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 99, new Intent(getPackageName() + ".PUSH_CHECK"), 0);
        long firstTime = System.currentTimeMillis();
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_HOUR, sender);
    }

    /**
     * 현재 프래그먼트 모두 close하는 부분
     */
    public void allRemoveFragment() {
        // Popping with a null name and the inclusive flag clears every entry; the keyboard is
        // hidden first so it does not stay up over the tab below.
        try {
            Utils.hideSoftKeyboard(getCurrentFocus());
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 주문 프래그먼트만 close하는 부분
     */
    public void removeOrderFragment() {
        try {
            // Pops the most recent "ORDER" entry and everything above it; nothing is popped when
            // no entry has that name.
            getSupportFragmentManager().popBackStack("ORDER", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 검색 프래그먼트만 close하는 부분
     */
    public void removeSearchFragment() {
        try {
            getSupportFragmentManager().popBackStack("SEARCH", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 2D 검색 프래그먼트, 일반검색 프래그먼트만 close하는 부분
     */
    public void removeSearch2DFragment() {
        try {
            // Two named pops: first back to and including the search list entry, then any
            // remaining entry named "SEARCH".
            getSupportFragmentManager().popBackStack("SEARCH_LIST", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().popBackStack("SEARCH", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 이벤트, 기획전 프래그먼트만 close하는 부분
     */
    public void removeEventFragment() {
        try {
            // Only entries added by category1DepthItemClicked with type "10" carry this name.
            getSupportFragmentManager().popBackStack("EVENT_", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * top title
     */
    public void setTvTopTitle(String txt) {
        // Sets the text at once with no animation; the selected state is what a TextView needs for
        // marquee scrolling when its layout enables it.
        tvTopTitle.setText(txt);
        tvTopTitle.setSelected(true);
    }

    /**
     * top title 애니메이션
     */
    public void setTopTitle(final String title) {

// Find the center of the title
        final float centerX = tvTopTitle.getWidth() / 2.0f;
        // Flips the title like a card: a 300 ms turn from 0 to 90 degrees about the view centre,
        // the text swap at the edge-on point, then a 300 ms turn from -90 back to 0.
        final float centerY = tvTopTitle.getHeight() / 2.0f;

// Create a new 3D rotation with the supplied parameter
// The animation listener is used to trigger the next animation
        Rotate3dAnimationY rotation =
                new Rotate3dAnimationY(0, 90, centerX, centerY, 0f, false);
        rotation.setDuration(300);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            // The centre is measured again here because the new text can change the view's width.
            public void onAnimationEnd(Animation arg0) {
                tvTopTitle.setText(title);
                Rotate3dAnimationY rotation =
                        new Rotate3dAnimationY(-90, 0, tvTopTitle.getWidth() / 2.0f, tvTopTitle.getHeight() / 2.0f, 0f, false);

                rotation.setDuration(300);

                tvTopTitle.startAnimation(rotation);
            }
        });
        // Start the animation
        tvTopTitle.startAnimation(rotation);
    }

    /**
     * Builds the tab list in a fixed order, with the cart and coupon pages optional: with both on
     * the pages are main, before-cart, best 1, best 2, coupon, push (6); with neither, main, best
     * 1, best 2, push (4).
     */
    private void setViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(MainMsgFragment.newInstance());
        //장바구니 전 사용하는 앱만 장바구니 전 탭 추가
        if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
            fragments.add(CartBeforeFragment.newInstance());

        }
        //베스트 추가
        fragments.add(BestPrd1Fragment.newInstance());
        fragments.add(BestPrd2Fragment.newInstance());
        if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_COUPON")) {
            fragments.add(CouponFragment.newInstance());
        }
        fragments.add(PushListFragment.newInstance());

        adapter = new MainPageAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 6 keeps up to six pages on each side alive, so with at most six pages none is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(6);

        indicator.setShouldExpand(true);//true 가 되면, tab 이 균일하게 분할됨.

        indicator.setTabPaddingLeftRight(10);//Indicator의 Tab 간의 Padding 값을 잡아줌.
        indicator.setUnderlineHeight(AQUtility.dip2pixel(this, 0.67f));//밑줄의 높이를 잡아줌.
        indicator.setUnderlineColor(0xffa5a5a5);//밑줄의 색깔을 잡아줌.

        indicator.setIndicatorColor(0xff2485e2);//Indicator의 색깔을 잡아줌.

        indicator.setTextColor(0xff2485e2);//Indicator의 텍스트 컬러를 잡아줌.
        indicator.setTabSelectedTextColor(0xff2485e2);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);
        // Tapping the tab that is already selected pops every stacked fragment and returns to that
        // tab's root.
        indicator.setOnIndicatorClickListener(new OnIndicatorClickListener() {

            @Override
            public void OnIndicatorClick(int position) {
                if (position == viewPager.getCurrentItem()) {
                    allRemoveFragment();
                }
            }
        });
        // Sets the push badge on the last tab as soon as the pager exists.
        setPushCnt();
    }

    /**
     * 푸쉬 개수 뱃지
     */
    private void setPushCnt() {
        // The badge always goes on the last tab, which is the push list in every configuration,
        // showing the unread count or hidden when it is 0; both cart settings take the same index.
        int newCnt = SqlDbMgr.getInstance(this).selectNotReadPushCount();
        if (newCnt > 0) {
            if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
                setIndicatorNewIcon(adapter.getCount() - 1, true, String.valueOf(newCnt));
            } else {
                setIndicatorNewIcon(adapter.getCount() - 1, true, String.valueOf(newCnt));
            }
        } else {
            if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
                setIndicatorNewIcon(adapter.getCount() - 1, false, "");
            } else {
                setIndicatorNewIcon(adapter.getCount() - 1, false, "");
            }
        }
    }

    /**
     * 장바구니 개수 뱃지
     */
    private void setCartCnt() {
        // Nothing changes when the cart feature is off, since the badge then belongs to a hidden
        // shortcut.
        int cartCnt = SqlDbMgr.getInstance(this).selectCartDataCount();
        if (cartCnt > 0) {
            if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
                mAQuery.id(tvBadge).text(String.valueOf(cartCnt)).visible();
            }
        } else {
            if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
                mAQuery.id(tvBadge).invisible();
            }
        }
    }

    /**
     * 뱃지 설정
     */
    private void setIndicatorNewIcon(int index, boolean visibility, String num) {
        // index is a tab position in the strip, visibility shows or hides the badge, and num is
        // its text.
        indicator.setNewIcon(index, visibility, num);
    }

    /**
     * 카테고리 클릭 시, 1D -> 2D 단계 detailfragment 변경
     */
    public void category1DepthItemClicked(String title, String type, String categoryIdx) {
        // Type "10" opens an event screen under the name "EVENT_", which removeEventFragment can
        // pop; any other type opens a second-level category under no name.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LogUtil.e("type  : " + type);
        if ("10".equals(type)) {
            transaction.add(R.id.frame, EventFragment.newInstance(categoryIdx));
            LogUtil.e("10번등록");
            transaction.addToBackStack("EVENT_");
        } else {
            transaction.add(R.id.frame, CategoryDepth2Fragment.newInstance(categoryIdx, title));
            LogUtil.e("다른곳 등록");
            transaction.addToBackStack(null);
        }
        transaction.setBreadCrumbTitle(title);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 카테고리 클릭 시, 2D -> 3D 단계 detailfragment 변경
     */
    public void category2DepthItemClicked(String categoryCode, String categoryIdx, String categoryTitle) {

        // Named "3Depth"; the breadcrumb is the category title, which the back-stack listener
        // shows in the top bar.
        CategoryDepth3Fragment fragment = CategoryDepth3Fragment.newInstance(
                categoryCode,
                categoryIdx,
                categoryTitle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack("3Depth");
        transaction.setBreadCrumbTitle(categoryTitle);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 카테고리 클릭 시, 3D -> 4D(실제 Product Data)
     */
    public void category3DepthItemClicked(ArrayList<CategoryDetailData> datas, int selectPostion, int selectSubPosition) {
        // selectPostion must be a valid index into datas, since its title becomes the breadcrumb.
        ProductDetailFragment fragment = ProductDetailFragment.newInstance(datas, selectPostion, selectSubPosition);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(datas.get(selectPostion).getTitle());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 카테고리 클릭 시, 3D -> 4D(실제 Product Data)
     */
    public void category3DepthItemClickedSearch(ArrayList<CategoryDetailData> datas, int selectPostion, int selectSubPosition) {
        // Same as category3DepthItemClicked, but placed in the search detail container and named
        // "SEARCH", so removeSearchFragment and removeSearch2DFragment pop it.
        ProductDetailFragment fragment = ProductDetailFragment.newInstance(datas, selectPostion, selectSubPosition);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameSearchDetail, fragment);
        transaction.setBreadCrumbTitle(datas.get(selectPostion).getTitle());
        transaction.addToBackStack("SEARCH");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 매장리스트에서 클릭 시, 2D
     */
    public void store1DepthItemClicked(String storeIdx, String title) {
        // Store screens are added unnamed, so they leave only by back presses or
        // allRemoveFragment.
        StoreDepth2Fragment fragment = StoreDepth2Fragment.newInstance(storeIdx, title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(title);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 매장리스트에서 클릭 시, 3D -> 매장 구매화면
     */
    public void storeD2ItemClicked(StoreData data) {
        StoreD3Fragment fragment = StoreD3Fragment.newInstance(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(data.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * store cart
     */
    public void storeCart(StoreData data) {
        StoreCartFragment fragment = StoreCartFragment.newInstance(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(data.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * 매장리스트에서 클릭 시, 4D -> 주문화면 - 매장용
     */
    public void storeOrderFragment(StoreData data, ArrayList<PrdData> datas) {
        // Titled with the order string so the back-stack listener hides the search button and cart
        // shortcut, and named "ORDER" so removeOrderFragment can pop it.
        StoreOrderFragment fragment = StoreOrderFragment.newInstance(data, datas);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_order);
        transaction.addToBackStack("ORDER");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 카테고리 클릭 시, 4D -> 주문화면
     */
    public void setOrderFragment(ArrayList<CategoryDetailData> datas) {
        // Same order title and name as storeOrderFragment, so both order screens get the same
        // top-bar treatment and can be closed the same way.
        OrderFragment fragment = OrderFragment.newInstance(datas);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_order);
        transaction.addToBackStack("ORDER");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 주문 개수 클릭 시, 주문 index fragment
     */
    public void setOrderListFragment() {
        // The order list and order detail share one title, so the top bar does not change between
        // them.
        OrderListFragment fragment = OrderListFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_order_list);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 주문 개수 list에서 클릭 시, 주문 detail fragment
     */
    public void setOrderDetailFragment(String idx) {
        OrderDetailFragment fragment = OrderDetailFragment.newInstance(idx);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_order_list);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 정보 메뉴 클릭 시, 정보 화면 fragment
     */
    public void setInformationFragment() {
        InfomationFragment fragment = InfomationFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_mart_info);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 더보기의 공지사항 메뉴 클릭 시, 공지사항 리스트 화면 fragment
     */
    public void setNoticeListFragment() {
        NoticeListFragment fragment = NoticeListFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_notice);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 더보기의 공지사항 메뉴 클릭 시, 공지사항 디테일 화면 fragment
     */
    public void setNoticeDetailFragment(NoticeData data) {
        NoticeDetailFragment fragment = NoticeDetailFragment.newInstance(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_notice);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 푸쉬 메시지 목록
     */
    public void setPushListFragment() {
        // Closes the drawer before adding the screen, since this can be reached from the drawer.
        mainContainer.closeDrawers();
        PushListFragment fragment = PushListFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_msg_list);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * 장바구니 클릭 시 fragment
     */
    public void setCartFragment() {
        // The cart title makes the back-stack listener switch the top button to delete, and the
        // click listener turn it into a delete-all broadcast.
        CartFragment fragment = CartFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.setBreadCrumbTitle(R.string.title_cart);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 검색 클릭 시 fragment
     */
    public void setSearchFragment() {
        // Opens search in its own container with bottom slide animations for enter, exit and their
        // back-stack reverses, and hides the falling animation that the empty-stack listener shows
        // again.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ANIM_FALL_HIDE"));
        SearchFragment fragment = SearchFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.add(R.id.frameSearch, fragment);
        // Named so removeSearch2DFragment can pop it; no breadcrumb is set, so the top title is
        // cleared while it is on top.
        transaction.addToBackStack("SEARCH_LIST");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 검색어를 넘겨 검색 fragment
     */
    public void setSearchFragment(String word) {
        // Same screen with the search word passed as the "word" argument; this entry is added
        // unnamed, so it is popped by a named pop only when a named entry lies below it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ANIM_FALL_HIDE"));
        Fragment fragment = SearchFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.add(R.id.frameSearch, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void showSurfaceAnim(Bitmap bitmap, int[] location) {
    }

    /**
     * 이미지뷰 화면 클릭 시 fragment
     */
    public void setImageFragment(String img) {
        // Placed in its own image container with no breadcrumb, so the top title is cleared while
        // it shows.
        ImageFragment fragment = ImageFragment.newInstance(img);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameSearchImage, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    //쿠폰 상세 화면으로 이동
    public void setCouponDetailFragment(CouponData data) {
        // The coupon's name becomes the top title; setMyCouponDetailFragment below does the same
        // with the user's coupon.
        CouponDetailFragment fragment = CouponDetailFragment.newInstance(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(data.getName());
        transaction.commitAllowingStateLoss();
    }

    //쿠폰디테일 화면으로 이동
    public void setMyCouponDetailFragment(MyCouponData data) {
        MyCouponDetailFragment fragment = MyCouponDetailFragment.newInstance(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(data.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * 선물하기 화면
     */
    public void setGiftFragment() {
        GiftFragment fragment = GiftFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(R.string.title_gift);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 문의하기,설정 화면
     */
    public void setSupportFragment() {
        MoreFragment fragment = MoreFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(R.string.surpport);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 포인트카드 화면
     */
    public void setPointCardFragment() {
        PointCardFragment fragment = PointCardFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(R.string.title_point_card);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 장바구니 전 화면
     */
    public void cartBrfore() {
        // Stacks a second before-cart screen on top of the tab of the same kind when cart use is
        // on.
        CartBeforeFragment fragment = CartBeforeFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(R.string.title_before_cart);
        transaction.commitAllowingStateLoss();
    }


    /**
     * 기획전
     */
    public void setSpecialCategoryFragment(String subject) {
        // The caller's subject string is used as the top title.
        SpecialFragment fragment = SpecialFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(subject);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 베스트 상품 1
     */
    public void setBestPrd01Fragment() {
        // Stacks a best-products screen even though the same fragment type is also a tab.
        BestPrd1Fragment fragment = BestPrd1Fragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(getString(R.string.title_nav_best));
        transaction.commitAllowingStateLoss();
    }

    /**
     * 베스트 상품 2
     */
    public void setBestPrd02Fragment() {
        BestPrd2Fragment fragment = BestPrd2Fragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(getString(R.string.title_nav_best2));
        transaction.commitAllowingStateLoss();
    }

    /**
     * 매장 리스트
     */
    public void setStoreFragment() {
        StoreFragment fragment = StoreFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.setBreadCrumbTitle(R.string.title_nav_store);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 메인페이지 이동, position 가져오기, 설정
     */
    public int getViewPagerPosition() {
        // Current tab index, whose meaning depends on the cart and coupon settings used in
        // setViewPager.
        return viewPager.getCurrentItem();
    }

    public void setViewPagerPosition(int pos) {
        // Selecting another page fires onPageSelected, which pops every stacked fragment;
        // selecting the current page does not fire it.
        LogUtil.d("이전페이지 : " + viewPager.getCurrentItem() + " , 넘기는 페이지 : " + pos);
        viewPager.setCurrentItem(pos);
    }

    /**
     * 최초 실행 시, 서버에 등록하는 부분
     */
    private void requestAppRegist() {
        // Sent once, from the first-install branch of onCreate; the reply only lands in
        // onReceived's logging.
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The stored phone number is passed through CryptoUtil before it goes into the request.
        String phone = CryptoUtil.encryptoPBE(PreferUtil.getPreferences(this, "PREF_PHONE"));
        LogUtil.w(" phone :  " + phone);
        params.put("phone", phone);
        // getDefaultAdapter returns null on devices without Bluetooth, in which case no name is
        // sent.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            params.put("name", bluetoothAdapter.getName());
        }

        LogUtil.w("REGIST_APP");
        new NetworkMgr(this,
                TR_ID.REGIST_APP,
                params, this);
    }

    /**
     * 서버에서 발송된 번호 가져오는 부분
     */
    private void requestSendNum() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        LogUtil.w("SEND_NUM");
        new NetworkMgr(this,
                TR_ID.SEND_NUM,
                params, this);
    }

    /**
     * 배너 리스트 가져오는 부분
     */
    private void requestBannerData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        LogUtil.w("GET_BANNER_LIST");
        new NetworkMgr(this,
                TR_ID.GET_BANNER_LIST,
                params, this,
                false);
    }

    /**
     * 새로운 배너 가져오는 부분
     */
    private void requestNewBannerData() {
        // Its reply fills the per-scene banner lists in onReceived, which the home rotation and
        // the banner getters read.
        HashMap<String, Object> params = new HashMap<String, Object>();
        LogUtil.w("GET_NEW_BANNER_LIST");
        new NetworkMgr(this,
                TR_ID.GET_NEW_BANNER_LIST,
                params, this,
                false);
    }

    /**
     * 카테고리 리스트 가져오는 부분
     */
    private void requestCategoryAllData() {
        // Its reply builds the drawer's category view; until then ivBar has no value.
        HashMap<String, Object> params = new HashMap<String, Object>();
        LogUtil.w("GET_CATEGORY_ALL");
        new NetworkMgr(this,
                TR_ID.GET_CATEGORY_ALL,
                params, this,
                false);
    }

    /**
     * 페이지 이동 시, 페이지명 변경 부분
     */
    private void setPageTitle() {
        // Page 0 shows the stored app name instead of a tab title; choosing the coupon tab also
        // asks the coupon page to reload.
        int pos = viewPager.getCurrentItem();
        if (pos == 0) {
            setTvTopTitle(PreferUtil.getPreferences(this, "PREF_APP_NAME"));
        } else {
            setTvTopTitle(adapter.getPageTitle(pos).toString());
            // Compared against the text just set, so this fires only when the tab title matches
            // the coupon title string.
            if (tvTopTitle.getText().toString().equals(getString(R.string.title_coupon))) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("COUPON_REFRESH"));
            }
        }

        if (tvTopTitle.getText().toString().equals(getString(R.string.title_nav_before))) {
            btnTopMenu.setBackgroundResource(R.drawable.btn_nav_delete_normal);
        } else {
            btnTopMenu.setBackgroundResource(R.drawable.btn_nav_search_normal);
        }
    }

    /**
     * 광고를 설정하는 부분
     */
    private void setPageBanner() {

        // The bottom banner shows only with an empty back stack and only on the home, coupon or
        // push tabs; the Handler's isShown check then lets the rotation continue.
        int pos = viewPager.getCurrentItem();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            String title = adapter.getPageTitle(pos).toString();
            LogUtil.v("배너가  타이틀이  : " + title);
            if (title.equals(getString(R.string.title_nav_home))
                    || title.equals(getString(R.string.title_nav_coupon))
                    || title.equals(getString(R.string.title_nav_push))
                    ) {
                LogUtil.v("앱화면 하단에 배너가 보여집니다.");
                ivBanner.setVisibility(View.VISIBLE);
            } else {
                ivBanner.setVisibility(View.GONE);
            }
        } else {
            ivBanner.setVisibility(View.GONE);
        }
    }

    /**
     * 데이터 넘어오고 처리하는 부분
     */
    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject result) {
        // Failures are handled only for COUPON_GET; a failed banner or category request leaves the
        // lists empty and the drawer without categories.
        if (isSuccess) {
            LogUtil.e("  " + trId + "  :  " + result);
            if (trId == TR_ID.GET_NEW_BANNER_LIST) {
                // The whole reply is bound to NewBannerJSON; count is read as a decimal string,
                // and only a count above 0 leads to sorting.
                newBannerJSON = new Gson().fromJson(result.toString(), NewBannerJSON.class);
                if (Integer.parseInt(newBannerJSON.getResponse().getData().getCount()) > 0) {
                    LogUtil.e(newBannerJSON);

                    // Each response appends to the lists, so a second successful reply would add
                    // the same banners again.
                    for (int i = 0; i < newBannerJSON.getResponse().getData().getResp().size(); i++) {
                        int index = -1;
                        // A scene not listed keeps index -1 and matches no case below, so that
                        // banner is dropped.
                        switch (newBannerJSON.getResponse().getData().getResp().get(i).getScene()) {
                            case "P0101":
                                index = 0;
                                break;
                            case "P0401":
                                index = 1;
                                break;
                            case "P0510":
                                index = 2;
                                break;
                            case "P0610":
                                index = 3;
                                break;
                            case "P0710":
                                index = 4;
                                break;
                            case "P0801":
                                index = 5;
                                break;
                            case "P0901":
                                index = 6;
                                break;
                        }
                        // Maps the index back to its list; the home list is the only one this
                        // activity reads itself, the others are handed out through their getters.
                        switch (index) {
                            case 0:
                                HOME_BANNER_CODE_P0101.add(newBannerJSON.getResponse().getData().getResp().get(i));
                                break;
                            case 1:
                                COUPON_BANNER_CODE_P0401.add(newBannerJSON.getResponse().getData().getResp().get(i));
                                break;
                            case 2:
                                DEPTH3_BANNER_CODE_P0510.add(newBannerJSON.getResponse().getData().getResp().get(i));
                                break;
                            case 3:
                                BESTPRD2_BANNER_CODE_P0610.add(newBannerJSON.getResponse().getData().getResp().get(i));
                                break;
                            case 4:
                                BESTPRD1_BANNER_CODE_P0710.add(newBannerJSON.getResponse().getData().getResp().get(i));
                                break;
                            case 5:
                                SEARCH_BANNER_CODE_P0801.add(newBannerJSON.getResponse().getData().getResp().get(i));
                                break;
                            case 6:
                                PUSH_BANNER_CODE_P0901.add(newBannerJSON.getResponse().getData().getResp().get(i));
                                break;
                        }
                    }

                    // With no home banner, the view is hidden and no rotation is started.
                    if (getHOME_BANNER_CODE_P0101() == null || getHOME_BANNER_CODE_P0101().size() < 1) {
                        LogUtil.e("배너 등록이 하나도 없습니다.");
                        ivBanner.setVisibility(View.GONE);
                    } else if (getHOME_BANNER_CODE_P0101().size() == 1) {
                        // A single banner is shown without starting the Handler, so it stays until
                        // the activity is recreated.
                        LogUtil.e("배너 들어온거지???   배너가 한개..");
                        //홈화면 하단에 사용하는 배너데이터.

                        mAQuery.id(ivBanner).image(getHOME_BANNER_CODE_P0101().get(0).getFull_image(), true, true)
                                .clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bannerClick(getHOME_BANNER_CODE_P0101().get(0), MainActivity.this);
                                        BannerAction.action(getApplicationContext(), getHOME_BANNER_CODE_P0101().get(0));
                                    }
                                });
                    } else {

                        // With two or more home banners, the first one (timerCnt, normally 0) is
                        // shown at once. The rotation handler is then started after its view time,
                        // and timerCnt moves past the banner already shown.
                        final NewBannerData data = getHOME_BANNER_CODE_P0101().get(timerCnt);
                        LogUtil.e("배너 들어온거지? 배너가 2개 이상");
                        LogUtil.e("배너 들어온거지??? 핸들러 돌리나??");
                        LogUtil.e("핸들러에서 여기와서 다시보내나??  : " + !ivBanner.isShown());
                        mAQuery.id(ivBanner)
                                .image(data.getFull_image(), true, true)
                                .clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bannerClick(data, MainActivity.this);
                                        BannerAction.action(getApplicationContext(), data);
                                    }
                                });
                        // The handler then shows the banner at the new timerCnt and schedules the
                        // next one after that banner's view time.
                        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_HOME, Long.parseLong(data.getView_time()));
                        timerCnt++;
                    }
                    // Applies the visibility rule now that the image is set, because the banner
                    // may have arrived while a stacked screen or another tab was in front.
                    setPageBanner();
                }
            } else if (trId == TR_ID.GET_CATEGORY_ALL) {
                //카테고리 정상 오면, 사이드메뉴 설정해야함
                TypeRef<ArrayList<CategoryData>> typeRef = new TypeRef<ArrayList<CategoryData>>() {
                };
                // Both arrays are read from the same reply into CategoryData lists using the
                // Gson-backed JsonPath setup.
                ArrayList<CategoryData> top = JsonPath.using(JsonPathUtil.getGsonConf()).parse(result.toString()).read("$.response.data.topmenus", typeRef);
                ArrayList<CategoryData> ctg2 = JsonPath.using(JsonPathUtil.getGsonConf()).parse(result.toString()).read("$.response.data.categorys", typeRef);
                View view = CategoryViewUtil.getCatregory1DView(getThisContext(),
                        top,
                        ctg2);
                // The view is added only once, so another category reply builds a view that is
                // never attached.
                if (menuCategoryFrame.getChildCount() == 0) {
                    menuCategoryFrame.addView(view);
                    // The drawer-open animation targets this view, taken from inside the category
                    // layout.
                    ivBar = (ImageView) view.findViewById(R.id.ivBar);
                }
            } else if (trId == TR_ID.COUPON_GET) {
                // 정상
                PopupDialog.showAlert(MainActivity.this, 0, R.string.dialog_msg_get_coupon, null);
                // Sends NOTI after success and failure alike, so the receiver posts what 99 and
                // the push badge is recounted.
                LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("NOTI"));
            }
        } else {
            if (trId == TR_ID.COUPON_GET) {
                // 실패
                PopupDialog.showAlert(MainActivity.this, 0, R.string.dialog_msg_get_coupon_fail, null);
                LocalBroadcastManager.getInstance(getThisContext()).sendBroadcast(new Intent("NOTI"));
            }
        }
    }

    /**
     * 우측 메뉴 클릭 시
     */
    public void onMenuClick(View v) {
        // Handles drawer item taps by id; the drawer closes after any tap, including ids that
        // match no case.
        switch (v.getId()) {
            case R.id.btnFace:
                // 페이스북
                ShareUtil.shareFacebook(this);
                break;
            case R.id.btnEmail:
                // 이메일 보내기
                ShareUtil.shareEmail(this);
                break;
            case R.id.btnTwit:
                // 트위터 보내기
                ShareUtil.shareTwitter(this);
                break;
            case R.id.btnKakao:
                // 카카오톡 보내기
                ShareUtil.shareKakao(this);
                break;
            case R.id.btnSms:
                // 문자 보내기
                ShareUtil.shareSms(this);
                break;
            case R.id.menu01:
                // 매장 소개
                setInformationFragment();
                break;
            case R.id.menu02:
                // 공지 사항
                setNoticeListFragment();
                break;
            case R.id.menu03:
                // 주문 내역
                setOrderListFragment();
                break;
            case R.id.menu04:
                // 선물하기
                setGiftFragment();
                break;
            case R.id.menu05:
                // 포인트카드
                setPointCardFragment();
                break;
            case R.id.menu07:
                // 고객센터
                setSupportFragment();
                break;
        }
        mainContainer.closeDrawers();
    }

    /**
     * Types come from the intent's menuType extra; type 1 opens today's event, 2 the order list,
     * and 3 to 6 move the pager to positions that depend on the cart and coupon settings.
     */
    private void showQuickMenu(int type) {
        LogUtil.e("menuType   : " + type);
        switch (type) {
            case 1:
                // 오늘의 이벤트
                PreferUtil.setPreferencesBoolean(this, "PREF_EVENT_TODAY", true);
                // Type "10" makes category1DepthItemClicked open an event screen under the
                // "EVENT_" name, with the stored event title and category.
                category1DepthItemClicked(PreferUtil.getPreferences(this
                        , "PREF_EVENT_TITLE"), "10", PreferUtil.getPreferences(this
                        , "PREF_EVENT_CATEGORY"));
                break;
            case 2:
                // 주문 내역
                setOrderListFragment();
                break;
            case 3:
                // Traced through setViewPager's order, this always lands on the coupon tab when
                // coupons are on (index 4 with cart, 3 without) and on the second best tab when
                // they are off (3 with cart, 2 without).
                boolean isUseCart = PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART");
                if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_COUPON")) {//쿠폰사용한다.
                    if (isUseCart) {
                        LogUtil.e("쿠폰");
                        setViewPagerPosition(4);
                    } else {
                        LogUtil.e("기획전.");
                        setViewPagerPosition(3);
                    }
                } else {//쿠폰 사용하지 않는다.
                    if (isUseCart) {
                        LogUtil.e("기획전");
                        setViewPagerPosition(3);
                    } else {
                        LogUtil.e("베스트");
                        setViewPagerPosition(2);
                    }
                }

                break;
            // The last tab is the push list in every configuration.
            case 4:
                // 핫세일
                setViewPagerPosition(adapter.getCount() - 1);//푸쉬 으로 .(어댑터카운트 -1)
                break;
            case 5:
                // Page 1 is the before-cart tab only when cart use is on; without it this type
                // does nothing.
                if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
                    setViewPagerPosition(1);
                }
                break;
            case 6:
                // Both branches select the first best-products tab, which sits at index 2 with
                // cart use on and 1 without.
                if (PreferUtil.getPreferencesBoolean(this, "PREF_USE_CART")) {
                    setViewPagerPosition(2);
                } else {
                    setViewPagerPosition(1);
                }
                break;
        }
    }

    /**
     * Reflects only the view's own visibility flag, which setPageBanner and onReceived set.
     */
    public boolean getBannerVisible() {
        return ivBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Reports the click by the banner's idx under "ukey"; the reply goes to the given bridge, and
     * with this activity as bridge onReceived has no branch for it.
     */
    public void bannerClick(NewBannerData data, NetworkBridge bridge) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ukey", data.getIdx());

        new NetworkMgr(this,
                TR_ID.GET_NEW_BANNER_CLICK,
                params, bridge);
    }


    /**
     * Returns the live list, not a copy, so changes made by callers also affect the home rotation.
     */
    public ArrayList<NewBannerData> getHOME_BANNER_CODE_P0101() {
        return HOME_BANNER_CODE_P0101;
    }

    public ArrayList<NewBannerData> getCOUPON_BANNER_CODE_P0401() {
        return COUPON_BANNER_CODE_P0401;
    }

    public ArrayList<NewBannerData> getDEPTH3_BANNER_CODE_P0510() {
        return DEPTH3_BANNER_CODE_P0510;
    }

    public ArrayList<NewBannerData> getBESTPRD2_BANNER_CODE_P0610() {
        return BESTPRD2_BANNER_CODE_P0610;
    }

    public ArrayList<NewBannerData> getBESTPRD1_BANNER_CODE_P0710() {
        return BESTPRD1_BANNER_CODE_P0710;
    }

    public ArrayList<NewBannerData> getSEARCH_BANNER_CODE_P0801() {
        return SEARCH_BANNER_CODE_P0801;
    }

    public ArrayList<NewBannerData> getPUSH_BANNER_CODE_P0901() {
        return PUSH_BANNER_CODE_P0901;
    }

    public ArrayList<NewBannerData> getNewBannerDatas_P0201() {
        return newBannerDatas_P0201;
    }

    public ArrayList<NewBannerData> getNewBannerDatas_P0202() {
        return newBannerDatas_P0202;
    }

    public ArrayList<NewBannerData> getNewBannerDatas_P0203() {
        return newBannerDatas_P0203;
    }

    public ArrayList<NewBannerData> getNewBannerDatas_P0204() {
        return newBannerDatas_P0204;
    }

    public ArrayList<NewBannerData> getNewBannerDatas_P0205() {
        return newBannerDatas_P0205;
    }

    public ArrayList<NewBannerData> getNewBannerDatas_P0310() {
        return newBannerDatas_P0310;
    }

    public ArrayList<NewBannerData> getNewBannerDatas_P0311() {
        return newBannerDatas_P0311;
    }
}
