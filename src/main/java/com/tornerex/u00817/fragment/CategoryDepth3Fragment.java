package com.tornerex.u00817.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.CategoryD3Adapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.ResponseCategoryDetail;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.newbanner.NewBannerData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.BannerAction;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONObject;

/**
 * 카테고리 3뎁스: 한 카테고리의 상품 목록. 머리에 3뎁스 배너(P0510), 아래에 장바구니 바.
 */
public class CategoryDepth3Fragment extends BaseFragment implements NetworkBridge {

    private CategoryD3Adapter mAdapter;
    private AQuery mAQuery;
    private String code; // 상품 게시판 idx
    private String idx;  // 카테고리 idx
    /**
     * Counts the ORDER broadcasts received while this screen is resumed. The count is handed to
     * the item detail screen on click.
     */
    private int addCnt;
    /**
     * Null until the detail response arrives. Each response replaces the list rather than
     * appending to it.
     */
    private ArrayList<CategoryDetailData> datas;

    private RecyclerView recyclerView;
    private ImageView ivCategory, ivOldCart;
    private FrameLayout frameCart;
    private RelativeLayout framePriceDetail;
    private LinearLayout bottomFrame;
    private TextView tvTotalPrice;
    private TextView tvBubble01, tvBubble02;
    private TextView tvBadge;
    private ImageView ivBanner;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivCategory:
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SHOW_CATEGORY"));
                    break;
                case R.id.ivOldCart:
                    getMain().cartBrfore();
                    break;
                case R.id.frameCart:
                    getMain().setCartFragment();
                    break;
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ORDER".equals(intent.getAction())) { // 카트 갱신이 필요할 때
                addCnt++;
                setCartBar();
            }
        }
    };

    /**
     * title 은 MainActivity 가 back stack 제목으로 상단에 건다.
     */
    public static CategoryDepth3Fragment newInstance(String code, String idx, String title) {
        CategoryDepth3Fragment fragment = new CategoryDepth3Fragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("idx", idx);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code = getArguments().getString("code");
            idx = getArguments().getString("idx");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. The cart bar is also drawn in setComponent for the first
        // display.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("ORDER"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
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
        setComponent();
        requestCategoryDetailData();
    }

    private void setComponent() {
        frameCart.setOnClickListener(clickListener);
        ivCategory.setOnClickListener(clickListener);
        ivOldCart.setOnClickListener(clickListener);
        // Draws the total from the cart table before any list data has arrived.
        setCartBar();

        // When the cart is turned off, the price detail and both hint bubbles are hidden.
        // Otherwise one bubble is chosen and faded out.
        if (!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {
            mAQuery.id(framePriceDetail).gone();
            tvBubble01.setVisibility(View.GONE);
            tvBubble02.setVisibility(View.GONE);
        } else {
            setBottomBtn();
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down hides the bottom bar at once by shifting it down by its own
                // height, and scrolling up slides it back. A dy of 0 changes nothing.
                if (dy > 0) {
                    bottomFrame.setTranslationY(bottomFrame.getHeight());
                } else if (dy < 0) {
                    bottomFrame.animate().translationY(0);
                }
            }
        });

        // getHeaderView runs here, before the adapter exists, and it needs mAQuery, which
        // onViewCreated sets before calling setComponent.
        mAdapter = new CategoryD3Adapter(getActivity(), getHeaderView()) {
            @Override
            protected void OnAddAction(View view) {
                getMain().bang(view);
                refreshCart();
                ToastUtil.shortToast(getActivity(), R.string.msg_add_cart);
                setCartBar();
                // Brings the bar back if scrolling had hidden it, so the updated total is visible.
                if (bottomFrame.getTranslationY() != 0) {
                    bottomFrame.animate().translationY(0);
                }
            }

            @Override
            protected void OnClickAction(int position) {
                // Passes the whole list, the clicked position and addCnt to the detail screen.
                getMain().category3DepthItemClicked(datas, position, addCnt);
            }
        };
        // The wrapper only adds the scale-in animation; list updates still go through mAdapter.
        recyclerView.setAdapter(new ScaleInAnimationAdapter(mAdapter));
    }

    // 장바구니 전 상품이 있으면 그 말풍선, 없으면 장바구니 전 안내 말풍선을 잠시 보인다.
    private void setBottomBtn() {
        TextView bubble;
        if (SqlDbMgr.getInstance(getActivity()).selectCartBeforeDatas().size() > 0) {
            tvBubble01.setVisibility(View.GONE);
            bubble = tvBubble02;
        } else {
            tvBubble02.setVisibility(View.GONE);
            bubble = tvBubble01;
        }
        // The chosen bubble starts fading after 3 seconds and is fully transparent 1 second later.
        // It stays in the layout at alpha 0.
        bubble.animate().setStartDelay(3000).setDuration(1000).alpha(0).start();
    }

    // 합계와 뱃지 (합계가 있으면 N)
    private void setCartBar() {
        int total = SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas();
        tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(total)));
        // The badge follows the total, not the item count, so a cart whose total is 0 shows no
        // badge.
        if (total != 0) {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText("N");
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 3뎁스 배너 중 첫 번째를 머리에 보인다. 없으면 숨긴다.
     */
    private View getHeaderView() {
        // Inflated against recyclerView without attaching it, so the layout params fit the list.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, recyclerView, false);
        ivBanner = (ImageView) view.findViewById(R.id.ivBanner);

        final ArrayList<NewBannerData> bannerDatas = getMain().getDEPTH3_BANNER_CODE_P0510();
        if (bannerDatas.size() > 0) {
            mAQuery.id(ivBanner).image(bannerDatas.get(0).getFull_image(), true, true).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap runs the main screen's banner handler first, then BannerAction.
                    getMain().bannerClick(bannerDatas.get(0), CategoryDepth3Fragment.this);
                    BannerAction.action(getActivity(), bannerDatas.get(0));
                }
            });
        } else {
            ivBanner.setVisibility(View.GONE);
        }
        return view;
    }

    private void requestCategoryDetailData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idx", idx);
        LogUtil.w("GET_CATEGORY_DETAIL_DATA");
        new NetworkMgr(getActivity(), TR_ID.GET_CATEGORY_DETAIL_DATA, params, this);
    }

    @Override
    public void onReceived(boolean result, TR_ID actionId, JSONObject response) {
        if (!result) return;
        LogUtil.e("  " + actionId + "  :  " + response);
        if (actionId == TR_ID.GET_CATEGORY_DETAIL_DATA) {
            datas = new Gson().fromJson(response.toString(), ResponseCategoryDetail.class).getResponse().getData().getArticles();
            // 서버는 파일 이름만 준다: 게시판 폴더 아래 경로로 바꾼다.
            String url = "https://media.shop.example/attach_file/article/" + code + "/";
            for (CategoryDetailData data : datas) {
                // The full image and the thumbnail get the same prefix. For example, board 7 with
                // a.jpg becomes .../article/7/a.jpg.
                data.setImage(url + data.getImage());
                data.setImage_tn(url + data.getImage_tn());
                // The host is prefixed only when a badge path is present, so an empty badge does
                // not become a bare host.
                if (Common.isNotNullString(data.getBadge()))
                    data.setBadge("https://media.shop.example" + data.getBadge());
                // Every product starts at quantity 1 for adding to the cart.
                data.setCount("1");
            }
            mAdapter.addList(datas);
        }
    }
}
