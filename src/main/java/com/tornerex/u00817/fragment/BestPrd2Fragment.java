/*
 * Shows a paged product list with a rotating banner header and a cart summary bar. onViewCreated
 * reads the stored product key, wires the views in setComponent and fetches page 0. onReceived
 * rewrites image URLs and appends each page to both the local list and the adapter, while
 * scrolling to the end raises pageCnt and asks for the next page. Banners come from the host
 * activity; with two or more, mHandler re-posts one message per banner view_time to cycle them, a
 * chain that onResume restarts and onPause stops. An "ORDER" local broadcast, registered only
 * while resumed, refreshes the total price and the badge.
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

public class BestPrd2Fragment extends BaseFragment implements NetworkBridge{

    /**
     * Only ever grows; passed along with every item click in OnClickAction.
     */
    private int addCnt;   // 상품 장바구니 추가시 카운팅
    /**
     * Index of the banner the next handler tick shows; wraps back to 0 after the last banner.
     */
    private int timerCnt;

    private AQuery mAQuery;


    private LinearLayoutManager mLayoutManager;
    private RelativeLayout framePriceDetail;

    private CategoryD3Adapter mAdapter;

    private TextView tvTotalPrice,tvBubble01,tvBubble02, tvBadge;

    private FrameLayout frameCart;

    /**
     * Every item received so far, in page order, so positions passed to OnClickAction index into
     * it; filled alongside the adapter's own list.
     */
    private ArrayList<CategoryDetailData> datas = new ArrayList<>();

    /**
     * True while a page request is outstanding, so further scrolling does not send a second one;
     * an empty page leaves it true, which ends paging.
     */
    private boolean flagLoding;

    /**
     * Zero-based page number sent with each request; the first fetch uses 0.
     */
    private int pageCnt;

    /**
     * Stored preference value used as a path segment in every product image URL.
     */
    private String idx;


    private RecyclerView recyclerView;
    private ImageView ivCategory;
    private ImageView ivOldCart;
    private ImageView ivBanner;
    private LinearLayout bottomFrame;
    private View guideView;



    /**
     * Banners taken from the host activity; stays null if fetching them threw, which hides the
     * banner.
     */
    private ArrayList<NewBannerData> bannerDatas;

    /**
     * Message code of the banner rotation; the same value is used to send and to remove it.
     */
    private int HANDLER_MSG_BESTPRD2 = 33333;


    public static BestPrd2Fragment newInstance() {
        return new BestPrd2Fragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("ORDER");   // 주문시
        // Registered here and unregistered in onPause, so cart updates are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);



        //기획전 타이머 시작
        if(mHandler !=null && bannerDatas!=null && bannerDatas.size()>1){
            LogUtil.e("기획전 광고 부활");
            // Only more than one banner rotates; the first tick waits the first banner's
            // view_time.
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD2,Long.parseLong(bannerDatas.get(0).getView_time()));
        }

    }


    @Override
    public void onPause() {
        super.onPause();


        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);


        //타이머 멈추기
        if(mHandler !=null && bannerDatas!=null && bannerDatas.size()>1){
            LogUtil.e("기획전 광고 제거");
            // Dropping pending ticks ends the chain; timerCnt keeps its value, so rotation
            // continues from the same banner after resume.
            mHandler.removeMessages(HANDLER_MSG_BESTPRD2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gridview_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIHelper.mappingViews(this);

        mAQuery = new AQuery(view);


        // Read before the first request, because onReceived builds every image URL from it.
        idx = PreferUtil.getPreferences(getActivity(), "PREF_PRODUCT");


        setComponent();

        // First request goes out with pageCnt still 0.
        requestCategoryData();
    }


    private void setComponent() {

        frameCart.setOnClickListener(clickListener);


        // Total price comes from the local cart database, passed through StringHandler.commaString
        // into the prod_price string.
        tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString( SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas())));

        ivCategory.setOnClickListener(clickListener);
        ivOldCart.setOnClickListener(clickListener);

        // With the cart switched off, the price panel and both hint bubbles are hidden;
        // setBottomBtn still runs just below in either case.
        if(!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART"))
        {
            mAQuery.id(framePriceDetail).gone();
            tvBubble01.setVisibility(View.GONE);
            tvBubble02.setVisibility(View.GONE);

        } else{
            setBottomBtn();

        }





        setBottomBtn();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        },1000);



        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down moves the bottom bar off by its own height at once; scrolling up
                // animates it back to 0.
                if (dy > 0) {

                    bottomFrame.setTranslationY(bottomFrame.getHeight());



                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!flagLoding) {
                        // Example: 5 children visible starting at position 25 with 30 items gives
                        // 30 >= 30, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            flagLoding = true;

                            // Raised before the request; a failed reply lowers it again in
                            // onReceived.
                            pageCnt++;

                            requestCategoryData();
                        }
                    }
                } else if(dy <0 ){
                    bottomFrame.animate().translationY(0);
                }
            }
        });
        // getHeaderView also assigns ivBanner, so ivBanner is usable only after this line; the
        // header carries the banner image.
        mAdapter = new CategoryD3Adapter(getActivity(),getHeaderView()) {
            @Override
            protected void OnAddAction(View view) {

                getMain().bang(view);
                refreshCart();
                ToastUtil.shortToast(getActivity(), R.string.msg_add_cart);

                // Price is re-read from the database after each add so the bar matches the stored
                // cart.
                tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString( SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas())));


                //위로 되게


                if(bottomFrame.getTranslationY() != 0){
                    // Brings the bar back if scrolling had pushed it off screen, so the new total
                    // is visible.
                    bottomFrame.animate().translationY(0);
                }


            }


            @Override
            protected void OnClickAction(int position) {
                // The whole datas list is passed with the position, so datas and the adapter must
                // stay in the same order.
                getMain().category3DepthItemClicked(datas, position,addCnt);
            }
        };

        // The adapter is wrapped so items appear with a scale-in animation.
        recyclerView.setAdapter(new ScaleInAnimationAdapter(mAdapter));



        //배너 불러오기
        try {
            // Any exception is swallowed, leaving bannerDatas null, and the delayed block below
            // then hides the banner.
            bannerDatas = getMain().getBESTPRD2_BANNER_CODE_P0610();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Banner setup runs one second after view creation; no banners hides the image, one shows
        // it fixed, more start rotation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(bannerDatas != null && bannerDatas.size()>=1){

                    if(bannerDatas.size() == 1 ){
                        LogUtil.e("배너 들어온거지???   배너가 한개..");

                        // Loads through AQuery with memory and file caching; the click handler
                        // reports the banner to the activity and runs its action.
                        mAQuery.id(ivBanner).image(bannerDatas.get(0).getFull_image(),true,true).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                getMain().bannerClick(bannerDatas.get(0), BestPrd2Fragment.this);
                                BannerAction.action(getActivity(),bannerDatas.get(0));


                            }
                        });


                    }else{
                        // timerCnt is 0 on the first pass, so banner 0 is shown here for its
                        // view_time. It is then advanced, so the handler's first tick shows banner 1.
                        final NewBannerData data = bannerDatas.get(timerCnt);

                        LogUtil.e("배너 들어온거지? 배너가 2개 이상");

                        LogUtil.e("배너 들어온거지??? 핸들러 돌리나??");

                        LogUtil.e("핸들러에서 여기와서 다시보내나??  : " + !ivBanner.isShown());



                        mAQuery.id(ivBanner).image(data.getFull_image(),true,true).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                getMain().bannerClick(data, BestPrd2Fragment.this);
                                BannerAction.action(getActivity(),data);


                            }
                        });

                        // The chain onResume already started is replaced, and none starts while
                        // paused (onResume starts it then).
                        mHandler.removeMessages(HANDLER_MSG_BESTPRD2);
                        if (isResumed()) mHandler.sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD2, Long.parseLong(data.getView_time()));
                        timerCnt++;
                    }

                }else{
                    LogUtil.e("배너 등록이 하나도 없습니다.");

                    mAQuery.id(ivBanner).gone();
                }


            }
        },1000);








    }



    private void setBottomBtn() {
        // If selectCartBeforeDatas returns any rows, the first bubble hides at once and the second
        // fades to transparent after 3 seconds over 1 second; otherwise the roles swap.
        if(SqlDbMgr.getInstance(getActivity()).selectCartBeforeDatas().size()>0) {

            tvBubble01.setVisibility(View.GONE);
            //애니로 사라지게
            try {
                tvBubble02.animate().setStartDelay(3000).setDuration(1000).alpha(0).start();
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {

            tvBubble02.setVisibility(View.GONE);
            try {
                tvBubble01.animate().setStartDelay(3000).setDuration(1000).alpha(0).start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes the three clickable views by id; the category button goes out as a local
            // "SHOW_CATEGORY" broadcast rather than a direct call.
            switch (v.getId()) {
                case R.id.frameCart:
                    LogUtil.d("장바구니.  setCartFragment");
                    getMain().setCartFragment();
                    break;

                case R.id.ivCategory:
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast( new Intent("SHOW_CATEGORY"));
                    break;

                case R.id.ivOldCart:
                    LogUtil.d("장바구니.  setViewPagerPosition(1)");
                    getMain().setViewPagerPosition(1);
                    break;
            }
        }
    };


    /**
     * 장바구니 추가 후 몇개(숫자)가 되었는지 체크..
     */
    private void addCartCnt() {
        // Counts each ORDER broadcast; the badge then shows "N" whenever the cart total is nonzero
        // and hides otherwise.
        addCnt++;

        if(SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas() != 0)
        {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText("N");
        }
        else
            tvBadge.setVisibility(View.GONE);



        if (addCnt == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }

    }
    private void requestCategoryData() {

        HashMap<String, Object> map = new HashMap<>();
        // Each request asks for 30 items of the current page, values sent as strings; the reply
        // comes back to onReceived because this fragment is the NetworkBridge.
        map.put("count", "30");
        map.put("page", String.valueOf(pageCnt));


        LogUtil.w( "BEST_PRD_LIST_02");
        new NetworkMgr(getActivity(), TR_ID.BEST_PRD_LIST_02, map, this);
    }

    private View getHeaderView() {
        // Inflated against the RecyclerView for layout params but not attached, leaving placement
        // to the adapter.
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, recyclerView, false);
        ivBanner = (ImageView) itemView.findViewById(R.id.ivBanner);
        return itemView;
    }



    /**
     * Created at field initialisation, so it runs on the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == HANDLER_MSG_BESTPRD2 ){

                if(bannerDatas !=null && bannerDatas.size()>=1) {


                    NewBannerData data;

                    try{
                        // An index past the end of the list throws and resets rotation to banner
                        // 0.
                        data = bannerDatas.get(timerCnt);
                    }catch (Exception e){
                        LogUtil.e(e.toString());
                        timerCnt = 0;
                        data = bannerDatas.get(timerCnt);
                    }



                    //배너가 화면에 보이지 않으면 메세지만 다시 보낸다.
                    if(!ivBanner.isShown())
                    {
                        // timerCnt is not advanced here, so the same banner is tried again after
                        // its view_time once the header is visible.
                        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD2,Long.parseLong(data.getView_time()));

                        return;
                    }



                    final NewBannerData finalData = data;


                    // Ticks fade the new image in, unlike the first load in setComponent.
                    mAQuery.id(ivBanner).image(data.getFull_image(),true,true,0,0,null,AQuery.FADE_IN).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            getMain().bannerClick(finalData, BestPrd2Fragment.this);
                            BannerAction.action(getActivity(),finalData);

                        }
                    });


                    // Example with 3 banners: ticks show 0, 1, 2, then timerCnt returns to 0; each
                    // delay is the view_time of the banner just shown.
                    if(timerCnt == bannerDatas.size()-1){
                        timerCnt = 0;
                    }else{
                        timerCnt++;
                    }
                    mHandler.sendEmptyMessageDelayed(HANDLER_MSG_BESTPRD2,Long.parseLong(data.getView_time()));
                }

            }



        }
    };





    /**
     * 장바구니 업데이트
     */

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ORDER")) {
                // Total price is re-read from the database on every order broadcast before the
                // badge is updated.
                tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString( SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas())));
                addCartCnt();



            }
        }
    };



    @Override
    public void onReceived(boolean isSuccess, TR_ID id, JSONObject result) {
        if(isSuccess) {
            LogUtil.e("  " + id + "  :  " + result);

            switch (id) {
                case BEST_PRD_LIST_02:

                    // Image paths become host + idx + "/" + file name; with idx "7" and image
                    // "a.jpg" the result is host followed by "7/a.jpg".
                    String host = "https://media.shop.example/attach_file/article/";
                    TypeRef<ArrayList<CategoryDetailData>> typeRef = new TypeRef<ArrayList<CategoryDetailData>>() {};
                    // Reads the article array at $.response.data.articles into CategoryDetailData
                    // objects using the Gson configuration from JsonPathUtil.
                    final ArrayList<CategoryDetailData> list = JsonPath.using(JsonPathUtil.getGsonConf()).parse(result.toString()).read("$.response.data.articles", typeRef);
                    for (CategoryDetailData data : list) {

                        String imagePath, thumbPath;
                        imagePath = host + idx + "/" + data.getImage();
                        thumbPath = host + idx + "/" + data.getImage_tn();

                        data.setImage(imagePath);
                        data.setImage_tn(thumbPath);

                        // 뱃지 이미지
                        if (Common.isNotNullString(data.getBadge()))
                        {
                            // Badge paths are prefixed with the media origin only when non-empty,
                            // so a missing badge stays as it was.
                            String badge = "https://media.shop.example"+ data.getBadge();
                            data.setBadge(badge);
                        }

                        // Every received item starts with count "1".
                        data.setCount("1");
                    }

                    // Both datas and the adapter receive the same list in the same order, keeping
                    // click positions aligned.
                    datas.addAll(list);

                    mAdapter.addList(list);

                    // An empty page keeps flagLoding true, so scrolling no longer requests further
                    // pages.
                    if(list.size() > 0)
                        flagLoding = false;

                    break;
            }
        }
        else{
            // A failed request clears the loading flag so a later scroll can retry, and takes
            // pageCnt back so the retry asks for the same page.
            flagLoding = false;
            pageCnt--;
        }


    }



}
