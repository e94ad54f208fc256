/*
 * Shows a best-product list in a RecyclerView with a banner header and a cart price bar.
 * onViewCreated wires views and the adapter, then sends the BEST_PRD_LIST_01 request. onReceived
 * rewrites each article's image paths, fills the adapter and, on the first response only, loads
 * banners from MainActivity after a one-second delay. With two or more banners, mHandler
 * reschedules itself to cycle them, sharing timerCnt as the index. onResume and onPause restart
 * and stop that loop, and register and unregister the receiver that keeps the cart total and badge
 * current.
 */
package com.tornerex.u00817.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.CategoryD3Adapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.newbanner.NewBannerData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.BannerAction;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.TypeRef;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONObject;

public class BestPrd1Fragment extends BaseFragment implements NetworkBridge {

    /**
     * Wrapped in a ScaleInAnimationAdapter before being set on the list. It receives the parsed
     * articles in onReceived.
     */
    private CategoryD3Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private AQuery mAQuery;
    /**
     * Preference value read in onViewCreated and placed in every image path built in onReceived.
     */
    private String idx;
    /**
     * Incremented on each cart broadcast and passed along with item clicks.
     */
    private int addCnt;
    /**
     * Last parsed article list; item clicks index into it by adapter position.
     */
    private ArrayList<CategoryDetailData> datas;
    /**
     * Set on the first successful response so banners are fetched and scheduled only once.
     */
    private boolean flagFirst;

    private RecyclerView recyclerView;
    private ImageView ivCategory, ivOldCart;
    private FrameLayout frameCart;
    private RelativeLayout framePriceDetail;
    private LinearLayout bottomFrame;
    private TextView tvTotalPrice;
    private TextView tvBubble01, tvBubble02; //장바구니 이미 있어요~

    private TextView tvBadge;
    private ArrayList<NewBannerData> bannerDatas;
    private ImageView ivBanner;
    /**
     * Index of the banner the handler shows next; it wraps back to 0 after the last one.
     */
    private int timerCnt;
    private View guideView;

    /**
     * Message code for the banner loop; removeMessages with it cancels only that loop.
     */
    private int HANDLER_MSG_BESTPRD1 = 222222;
    /**
     * One listener shared by the category, old-cart and cart views, dispatched on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivCategory:
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SHOW_CATEGORY")); // 카테고리 열리도록
                    break;
                case R.id.ivOldCart:
                    LogUtil.d("장바구니  setViewPagerPosition(1)");
                    getMain().setViewPagerPosition(1);
                    break;
                case R.id.frameCart:
                    LogUtil.d("장바구니  setCartFragment");
                    getMain().setCartFragment();
                    break;
            }
        }
    };

    public BestPrd1Fragment() {
    }

    public static BestPrd1Fragment newInstance() {
        return new BestPrd1Fragment();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only ORDER. The total is re-read from the local cart database
            // rather than passed in the intent.
            if (intent.getAction().equals("ORDER")) { // 카트 갱신이 필요할 때,
                tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas())));
                addCartCnt();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("ORDER");
        // Registered here and unregistered in onPause, so cart updates reach this fragment only
        // while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter); //카트 브로드캐스트

        // Only more than one banner needs the loop, since a single banner stays fixed. The delay
        // passes view_time to sendEmptyMessageDelayed, so it is read as milliseconds, and a
        // non-numeric value makes parseLong throw.
        if (mHandler != null && bannerDatas != null && bannerDatas.size() > 1) { //다시 배너 돌린다
            LogUtil.e("베스트 광고 부활");
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD1, Long.parseLong(bannerDatas.get(0).getView_time()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver); // 카트 브로드캐스트

        if (mHandler != null && bannerDatas != null && bannerDatas.size() > 1) {
            LogUtil.e("베스트 광고 제거");
            // Cancels the pending step so no banner changes while paused. onResume restarts from
            // the current timerCnt.
            mHandler.removeMessages(HANDLER_MSG_BESTPRD1); //배너 스톱
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gridview_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIHelper.mappingViews(this); // 뷰 매핑
        mAQuery = new AQuery(view);
        // Read before requestCategoryData so the URLs built on the response include it.
        idx = PreferUtil.getPreferences(getActivity(), "PREF_PRODUCT");

        setComponent(); // 컴포넌트 셋팅

        requestCategoryData();// 카테고리 네트워크 요청
    }

    private void setComponent() {

        frameCart.setOnClickListener(clickListener);
        tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas()))); // 총 금액

        ivCategory.setOnClickListener(clickListener);
        ivOldCart.setOnClickListener(clickListener);

        // Without the cart feature the price detail and both bubbles are hidden.
        if (!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {// 장바구니를 쓰는가?
            mAQuery.id(framePriceDetail).gone();
            tvBubble01.setVisibility(View.GONE);
            tvBubble02.setVisibility(View.GONE);
        } else {
            setBottomBtn();
        }

        setBottomBtn();

        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);


        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // listening to scroll events
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down moves the bottom bar off by its own height at once; scrolling up
                // animates it back. dy of 0 changes nothing.
                if (dy > 0) { // scrolling down
                    bottomFrame.setTranslationY(bottomFrame.getHeight());
                } else if (dy < 0) { // scrolling up
                    bottomFrame.animate().translationY(0);
                }
            }
        });

        // getHeaderView also assigns ivBanner, so the banner code in onReceived and mHandler
        // depends on this adapter being built first.
        mAdapter = new CategoryD3Adapter(getActivity(), getHeaderView()) {
            @Override
            protected void OnAddAction(View view) {
                // refreshCart's broadcast reaches this fragment's own receiver, which updates the
                // total and badge and bumps addCnt.
                getMain().bang(view);
                refreshCart();
                ToastUtil.shortToast(getActivity(), R.string.msg_add_cart);

                tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas())));

                // Brings the price bar back if a downward scroll had hidden it, so the new total
                // is visible.
                if (bottomFrame.getTranslationY() != 0) {
                    bottomFrame.animate().translationY(0);
                }
            }

            @Override
            protected void OnClickAction(int position) {
                // Hands the full list, the tapped position and the current add count to the
                // activity.
                getMain().category3DepthItemClicked(datas, position, addCnt);// 이동
            }
        };

        recyclerView.setAdapter(new ScaleInAnimationAdapter(mAdapter));//에니메이션으로, 처리하기
    }

    private void setBottomBtn() {
        // If pre-cart entries exist, bubble02 stays and bubble01 is hidden, otherwise the reverse.
        // The remaining bubble waits 3 seconds, then fades to alpha 0 over 1 second.
        if (SqlDbMgr.getInstance(getActivity()).selectCartBeforeDatas().size() > 0) { // 예비 장바구니 텍스트가 이미 있습니다.
            tvBubble01.setVisibility(View.GONE);
            try {
                tvBubble02.animate().setStartDelay(3000).setDuration(1000).alpha(0).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // 장바구니에 이미 있습니다.
            tvBubble02.setVisibility(View.GONE);
            try {
                tvBubble01.animate().setStartDelay(3000).setDuration(1000).alpha(0).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestCategoryData() {
        HashMap<String, Object> params = new HashMap<>();
        LogUtil.w("BEST_PRD_LIST_01");

        // Sent with empty params; this fragment is passed as the NetworkBridge whose onReceived
        // handles the reply.
        new NetworkMgr(getActivity(), TR_ID.BEST_PRD_LIST_01, params, this);
    }

    private View getHeaderView() {
        // Inflated with recyclerView as parent for layout parameters but not attached; the adapter
        // places it as the header.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, recyclerView, false);

        ivBanner = (ImageView) view.findViewById(R.id.ivBanner);

        return view;
    }

    private void addCartCnt() {

        addCnt++;

        // The badge shows "N" whenever the cart total is non-zero and hides at zero.
        if (SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas() != 0) {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText("N");
        } else {
            tvBadge.setVisibility(View.GONE);
        }

        if (addCnt == 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                }
            }, 500);
        }
    }

    @Override
    public void onReceived(boolean result, final TR_ID actionId, JSONObject response) {
        // A failed result is ignored, leaving the list and banner as they were.
        if (result) {
            LogUtil.e("  " + actionId + "  :  " + response);
            if (actionId == TR_ID.BEST_PRD_LIST_01) {

                TypeRef<ArrayList<CategoryDetailData>> typeRef = new TypeRef<ArrayList<CategoryDetailData>>() {
                };
                // Maps $.response.data.articles into CategoryDetailData objects through the
                // Gson-based JsonPath configuration.
                datas = JsonPath.using(JsonPathUtil.getGsonConf()).parse(response.toString()).read("$.response.data.articles", typeRef);

                for (CategoryDetailData data : datas) {

                    // Each image name is appended to a base path ending in idx and a slash. With
                    // idx 5 and image a.jpg, the result is the base path followed by 5/a.jpg;
                    // thumbnails are built the same way.
                    String url = "https://media.shop.example/attach_file/article/" + idx + "/";

                    String image = url + data.getImage();
                    String tn_image = url + data.getImage_tn();

                    data.setImage(image);
                    data.setImage_tn(tn_image);

                    // A badge path gets the host prefix only when it is present, so empty badges
                    // stay empty.
                    if (Common.isNotNullString(data.getBadge())) //뱃지 있을 경우~
                        data.setBadge("https://media.shop.example" + data.getBadge());

                    // Every article starts with a quantity of 1.
                    data.setCount("1");//일단 1개로 처리.

                }
                mAdapter.addList(datas);

                if (!flagFirst) {
                    flagFirst = true;

                    try {
                        // On any failure bannerDatas stays null, so the delayed block below hides
                        // the banner.
                        bannerDatas = getMain().getBESTPRD1_BANNER_CODE_P0710();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The banner setup runs one second after the first response.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (bannerDatas != null && bannerDatas.size() >= 1) {

                                // A single banner is shown once with its click handler and never
                                // cycles.
                                if (bannerDatas.size() == 1) {
                                    LogUtil.e("배너 들어온거지???   배너가 한개..");
                                    final NewBannerData bannerData = bannerDatas.get(0);

                                    mAQuery.id(ivBanner).image(bannerData.getFull_image(), true, true).clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getMain().bannerClick(bannerDatas.get(0), BestPrd1Fragment.this);
                                            BannerAction.action(getActivity(), bannerDatas.get(0));
                                        }
                                    });
                                } else { //2개 이상

                                    // timerCnt is 0 here, so banner 0 is shown now for its view_time;
                                    // with timerCnt then 1 the handler shows banner 1, then cycles.
                                    // A chain already started by onResume is replaced, and none
                                    // starts while paused (onResume starts it then).
                                    final NewBannerData newBannerData = bannerDatas.get(timerCnt);

                                    LogUtil.e("배너 들어온거지? 배너가 2개 이상");

                                    LogUtil.e("배너 들어온거지??? 핸들러 돌리나??");
                                    LogUtil.e("핸들러에서 여기와서 다시보내나??  : " + !ivBanner.isShown());

                                    mAQuery.id(ivBanner).image(newBannerData.getFull_image(), true, true).clicked(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getMain().bannerClick(newBannerData, BestPrd1Fragment.this);
                                            BannerAction.action(getActivity(), newBannerData);
                                        }
                                    });

                                    mHandler.removeMessages(HANDLER_MSG_BESTPRD1);
                                    if (isResumed()) mHandler.sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD1, Long.parseLong(newBannerData.getView_time()));

                                    timerCnt++;

                                }
                            } else {
                                LogUtil.e("배너 등록이 하나도 없습니다.");
                                // No banners at all hides the header image.
                                mAQuery.id(ivBanner).gone();
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * fragment's own callbacks post to it, and they share timerCnt with onReceived.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HANDLER_MSG_BESTPRD1) {

                if (bannerDatas != null && bannerDatas.size() >= 1) {

                    NewBannerData bannerData = null;

                    try {
                        // If timerCnt is out of range, for example after the list shrank, get
                        // throws and the index restarts at 0.
                        bannerData = bannerDatas.get(timerCnt);
                    } catch (Exception e) {
                        LogUtil.e(e.toString());
                        timerCnt = 0;
                        bannerData = bannerDatas.get(timerCnt);
                    }

                    // While the banner is not on screen, nothing is loaded, but the loop is kept
                    // alive at the same index.
                    if (!ivBanner.isShown()) {
                        sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD1, Long.parseLong(bannerData.getView_time()));
                        return;
                    }

                    final NewBannerData finalBannerData = bannerData;
                    // Same load as in onReceived, but with a fade-in between banners.
                    mAQuery.id(ivBanner).image(bannerData.getFull_image(), true, true, 0, 0, null, AQuery.FADE_IN).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMain().bannerClick(finalBannerData, BestPrd1Fragment.this);
                            BannerAction.action(getActivity(), finalBannerData);
                        }
                    });

                    // Wraps the index: with 3 banners it goes 0, 1, 2, 0, and so on.
                    if (timerCnt == bannerDatas.size() - 1) {
                        timerCnt = 0;
                    } else {
                        timerCnt++;
                    }

                    // Each step waits for the view_time of the banner just shown.
                    sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD1, Long.parseLong(bannerData.getView_time()));
                }
            }
        }
    };
}
