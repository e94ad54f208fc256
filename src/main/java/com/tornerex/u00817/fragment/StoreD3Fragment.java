/*
 * Shows one store's detail screen: a header with the store's details, its products, and a cart bar
 * with an item-count badge and a total price. It requests the store info first, and only that
 * response triggers the product-list request, so categories are always known before products are
 * grouped. The using_category flag picks the layout: an expandable list with products grouped by
 * category, or a flat list with a two-column grid header for products that have images. Cart rows
 * live in SqlDbMgr, keyed by the store idx. The bar is refreshed after each add, and on a
 * "STORE_CHANGE" local broadcast while the fragment is resumed. In category mode, tapping a
 * product fetches its details and opens an option popup when mobile ordering is on.
 */
package com.tornerex.u00817.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.StoreD3Adapter;
import com.tornerex.u00817.adapter.StoreD3ExAdapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.custom.SquareImageView4Grid;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.ResponsePrdInfo;
import com.tornerex.u00817.dto.ResponsePrdList;
import com.tornerex.u00817.dto.ResponseStoreInfo;
import com.tornerex.u00817.dto.store.PrdCategoryData;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.dto.store.PrdOptData;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.listener.OnSelectOpt;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.popup.PopupStoreOpt;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StoreD3Fragment extends BaseFragment implements NetworkBridge {

    /**
     * Store passed in through newInstance. Its idx keys every store request and every cart query
     * or insert.
     */
    private StoreData data;

    // 모바일 주문 가능 여부 / 카테고리 사용 여부
    private boolean isAbleOnline;
    private boolean isUsingCategory;

    private ImageView ivOldCart, ivCart, ivCategory;
    private TextView tvBubble01, tvBubble02, tvBadge, tvTotalPrice;
    private RelativeLayout framePriceDetail;

    private ExpandableListView exListView;
    private StoreD3ExAdapter exAdapter;
    private ListView listView;
    /**
     * Created in setComponent, but attached to listView only when the product list arrives, after
     * the optional image header has been added.
     */
    private StoreD3Adapter adapter;

    private AQuery mAQuery;

    /**
     * Category groups taken from the STORE_INFO response. Child lists for the expandable adapter
     * are built in this same order, so group and child positions line up.
     */
    private ArrayList<PrdCategoryData> categoryDatas;

    /**
     * Packs the store into the arguments Bundle as a Serializable; onCreate reads it back under
     * the same "data" key.
     */
    public static StoreD3Fragment newInstance(StoreData data) {
        StoreD3Fragment fragment = new StoreD3Fragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = (StoreData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_d3, container, false);
    }

    /**
     * setComponent runs before requestStoreData, so the adapters exist before any response tries
     * to fill them. The flags are true only for the exact string "Y"; any other value, including
     * null, counts as off.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);

        // 선언
        mAQuery = new AQuery(getActivity());

        // 데이터 처리
        isAbleOnline = "Y".equals(data.getMobile_order());
        isUsingCategory = "Y".equals(data.getUsing_category());

        // 화면
        ivCategory.setVisibility(View.GONE);
        ivOldCart.setVisibility(View.GONE);
        tvBubble01.setVisibility(View.GONE);
        tvBubble02.setVisibility(View.GONE);

        // init & network
        setComponent();
        requestStoreData();

        // top
        if (data != null) {
            setTop(data.getName());
        }
    }

    // broadcast
    private BroadcastReceiver    receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCartData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause, so a "STORE_CHANGE" sent while
        // paused is not delivered. onResume does not re-read the cart itself.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("STORE_CHANGE"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Chooses exactly one of the two lists and hides the other. Header and footer views go onto
     * the chosen list here; for the expandable list, its adapter is also set here with no data
     * yet.
     */
    private void setComponent() {
        // 장바구니 버튼
        ivCart.setOnClickListener(clickListener);
        setCartData();

        // 서비스 사용 불가 -> GONE
        if( !isAbleOnline ) {
            framePriceDetail.setVisibility(View.GONE);
        }

        // 카테고리 사용
        if(isUsingCategory) {

            listView.setVisibility(View.GONE);

            // info 뷰
            exListView.addHeaderView(getInfoView());
            exListView.addFooterView(getFooterView());

            // A child tap only requests the product's full details. Any cart action waits for the
            // STORE_PRD_INFO response in onReceived.
            exAdapter = new StoreD3ExAdapter(getActivity(), isAbleOnline) {
                @Override
                public void onChildClick(PrdData data) {
                    requestPrdInfoData(data.getIdx());
                }
            };
            exListView.setAdapter(exAdapter);

        }
        // 기존
        else {

            exListView.setVisibility(View.GONE);

            // info 뷰
            listView.addHeaderView(getInfoView());
            listView.addFooterView(getFooterView());

            // An item tap in the flat list only shows a toast with the product's name and price;
            // it never adds to the cart.
            adapter = new StoreD3Adapter(getActivity(), isAbleOnline) {
                @Override
                public void onItemClick(PrdData data) {
                    ToastUtil.shortToast(getActivity(), data.getName() + "/" + data.getPrice());
                }
            };

        }

    }

    /**
     * view click
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Opens the cart for this store through the hosting activity. Only the cart icon is wired
        // to this listener.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivCart:
                    getMain().storeCart(data);
                    break;
            }
        }
    };


    /**
     * network
     */
    private void requestStoreData() {
        // First request of the chain. Its STORE_INFO response sets the categories and then calls
        // requestPrdData.
        HashMap<String, Object> params = new HashMap<>();
        params.put("idx", data.getIdx());
        LogUtil.w("STORE_INFO");
        new NetworkMgr(getActivity(), TR_ID.STORE_INFO, params, this);
    }

    /**
     * Called only from the STORE_INFO branch of onReceived. The category-mode grouping depends on
     * categoryDatas already being set.
     */
    private void requestPrdData() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("idx", data.getIdx());
        LogUtil.w("STORE_PRD_LIST");
        new NetworkMgr(getActivity(), TR_ID.STORE_PRD_LIST, params, this);
    }

    /**
     * Takes the product idx rather than the store idx. Its response opens the option popup.
     */
    private void requestPrdInfoData(String idx) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idx", idx);
        LogUtil.w("STORE_PRD_INFO");
        new NetworkMgr(getActivity(), TR_ID.STORE_PRD_INFO, params, this);
    }

    /**
     * 데이터
     */
    //장바구니에 넣기
    private void addCart(PrdData data) {
        // The store idx comes from this.data, because the parameter data shadows the field and is
        // the product being inserted. The bar is refreshed right after.
        SqlDbMgr.getInstance(getActivity()).insertStoreData(this.data.getIdx(), data);
        setCartData();
    }

    //장바구니 정보
    private void setCartData() {
        //count
        int count = SqlDbMgr.getInstance(getActivity()).selectStorePrdCnt(data.getIdx());
        //가격
        tvTotalPrice.setText(getString(R.string.prod_price, StringHandler.commaString(SqlDbMgr.getInstance(getActivity()).selectStorePrdTotalPrice(data.getIdx()))));
        //뱃지
        if (count > 0) {
            // The badge shows only for a positive count. With an empty cart it is hidden, while
            // the total price text is still updated from the database.
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(String.valueOf(count));
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }


    /**
     * listener
     */
    private OnSelectOpt onSelectOpt = new OnSelectOpt() {
        // A null result means the popup closed without a chosen option, so a toast asks for one
        // and nothing is added.
        @Override
        public void onResult(PrdData data) {
            if (data != null) {
                // 장바구니 담기
                addCart(data);
            } else {
                ToastUtil.shortToast(getActivity(), R.string.dialog_msg_must_select_opt);
            }
        }
    };

    /**
     * 옵션 선택 팝업
     */
    private void showPrdOption(PrdData data) {

        // Builds one label per option. The labels keep the option order, so a tapped row index
        // maps straight back to data.getOptions().
        String []arr = new String[data.getOptions().size()];

        for (int i = 0; i <data.getOptions().size() ; i++) {

            PrdOptData optData = data.getOptions().get(i);
            String plus;

            // A price string that already contains "-" gets no prefix; any other gets "+". For
            // example "500" shows as +500, while "-500" keeps its own sign instead of becoming
            // +-500.
            if(optData.getPrice().contains("-")) {
                plus = "";
            }
            else {
                plus = "+";
            }

            arr[i] = getString(R.string.store_opt, optData.getName(),plus, StringHandler.commaString(optData.getPrice()));
        }

        PopupDialog.showList(getActivity(), getString(R.string.dialog_title_select_opt),arr, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int which) {
                // An index only adds to the cart when it is non-negative and mobile ordering is
                // on. The chosen option is stored on the product before the insert.
                if(which > -1 && isAbleOnline) {
                    data.setSelectedOpt(data.getOptions().get(which));
                    addCart(data);
                }
            }
        });

    }

    /**
     * view
     */
    private View getFooterView() {
        // An empty footer added under the list so the last rows are not left at the very bottom
        // edge.
        return LayoutInflater.from(getActivity()).inflate(R.layout.item_footer_empty_60, null);
    }

    private View getInfoView() {
        // The image is loaded through AQuery, with a fallback drawable when it is missing or
        // fails. The address is drawn underlined and blue so it reads as a link.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_info_store3, null);

        SquareImageView4Grid imageView = headerView.findViewById(R.id.imageView);
        TextView tvTitle = headerView.findViewById(R.id.tvTitle);
        TextView tvTime = headerView.findViewById(R.id.tvTime);
        TextView tvPrice = headerView.findViewById(R.id.tvPrice);
        TextView tvLocation = headerView.findViewById(R.id.tvLocation);
        TextView tvArea = headerView.findViewById(R.id.tvArea);
        TextView tvAbleOnline = headerView.findViewById(R.id.tvAbleOnline);
        ImageView ivCall = headerView.findViewById(R.id.ivCall);

        mAQuery.id(imageView).image(data.getImage(), true, true, 300, R.drawable.icon_comingsoon);
        tvTitle.setText(data.getName());

        // Opening and closing times use one of two TimeUtils formatters, chosen by whether Common
        // reports a Korean setting, joined with "~".
        if(Common.isKorean(getActivity()))
            tvTime.setText(TimeUtils.getTimeMent03(data.getOpen_time()) + "~" + TimeUtils.getTimeMent03(data.getClose_time()));
        else
            tvTime.setText(TimeUtils.getTimeMent03En(data.getOpen_time()) + "~" + TimeUtils.getTimeMent03En(data.getClose_time()));

        tvPrice.setText(getString(R.string.min_delivery_price, StringHandler.commaString(data.getMin_delivery())));

        SpannableString content = new SpannableString(data.getAddress());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvLocation.setText(content);
        tvLocation.setTextColor(0xFF2196F3);
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The address goes encoded into a geo query with 0,0 coordinates, leaving the
                    // map app to search by text.
                    intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(data.getAddress())));

                    LogUtil.d("action_view넘김");
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // intent. The catch turns that into a logged stack trace instead of a crash.
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvArea.setText(data.getDelivery_area());

        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The phone string goes unencoded into a tel: URI through ACTION_VIEW, which
                    // opens a dialer with the number rather than placing the call.
                    intent.setData(Uri.parse("tel:" + data.getPhone()));
                    LogUtil.d("action_view 넘김");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The online-order label is shown only for stores that take mobile orders.
        if (!isAbleOnline)
            tvAbleOnline.setVisibility(View.GONE);

        return headerView;
    }

    /**
     * Lays out image products two per row in a header. A trailing odd item gets a row of its own
     * with the right cell invisible.
     */
    private View getImgPrdView(final ArrayList<PrdData> arr) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.header_img_store3, null);
        LinearLayout addImgFrame = (LinearLayout) headerView.findViewById(R.id.addImgFrame);

        for (int i = 0; i < arr.size(); i++) {
            //짝수일 때만 아이템 생성 (두개씩 묶어서)
            if ((i + 1) % 2 == 0) {

                // A row is built at each odd index i and pairs items i-1 and i. With 5 items, rows
                // are built at i=1 (items 0 and 1) and i=3 (items 2 and 3); item 4 is handled
                // after the loop.
                View item = inflater.inflate(R.layout.item_img_store3, null);

                //맵핑
                SquareImageView4Grid iv1 = item.findViewById(R.id.iv1);
                SquareImageView4Grid iv2 = item.findViewById(R.id.iv2);
                TextView tvName1 = item.findViewById(R.id.tvName1);
                TextView tvName2 = item.findViewById(R.id.tvName2);
                TextView tvPrice1 = item.findViewById(R.id.tvPrice1);
                TextView tvPrice2 = item.findViewById(R.id.tvPrice2);
                TextView tvAdd1 = item.findViewById(R.id.tvAdd1);
                TextView tvAdd2 = item.findViewById(R.id.tvAdd2);

                //값 적용할 객체 설정
                final PrdData data = arr.get(i - 1);
                final PrdData data2 = arr.get(i);

                mAQuery.id(iv1).image(data.getImage_01(), true, true, 300, R.drawable.icon_comingsoon);
                mAQuery.id(iv2).image(data2.getImage_01(), true, true, 300, R.drawable.icon_comingsoon);

                tvName1.setText(data.getName());
                tvName2.setText(data2.getName());

                tvPrice1.setText(getString(R.string.prod_price, data.getPrice()));
                tvPrice2.setText(getString(R.string.prod_price, data2.getPrice()));

                // The add buttons only toast the product idx; they never touch the cart.
                tvAdd1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil.shortToast(getActivity(), data.getIdx());
                    }
                });
                tvAdd2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil.shortToast(getActivity(), data2.getIdx());
                    }
                });

                //예약만 지원가능
                if (!isAbleOnline) {
                    tvAdd1.setVisibility(View.GONE);
                    tvAdd2.setVisibility(View.GONE);
                }

                addImgFrame.addView(item);
            }
        }

        // 2*n+1 배열인 경우 -> 구매 불가능할때 숨김처리
        if (arr.size() % 2 != 0) {
            // Runs only for an odd count. For 5 items this builds one more row holding item 4.
            View item = inflater.inflate(R.layout.item_img_store3, null);
            //맵핑
            SquareImageView4Grid iv1 = item.findViewById(R.id.iv1);
            TextView tvName1 = item.findViewById(R.id.tvName1);
            TextView tvPrice1 = item.findViewById(R.id.tvPrice1);
            TextView tvAdd1 = item.findViewById(R.id.tvAdd1);
            // The second cell is made INVISIBLE rather than GONE, so it still takes its space and
            // the single item keeps the same width as items in full rows.
            FrameLayout frame2 = item.findViewById(R.id.frame2);
            //값 적용
            final PrdData data = arr.get(arr.size() - 1);

            mAQuery.id(iv1).image(data.getImage_01(), true, true, 300, R.drawable.icon_comingsoon);
            tvName1.setText(data.getName());
            tvPrice1.setText(getString(R.string.prod_price, data.getPrice()));
            tvAdd1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.shortToast(getActivity(), data.getIdx());
                }
            });

            //아이템 크기 유지를 위해
            frame2.setVisibility(View.INVISIBLE);
            if (!isAbleOnline) tvAdd1.setVisibility(View.GONE);

            addImgFrame.addView(item);
        }


        return headerView;
    }


    /**
     * Failed responses are ignored with no message, so the screen stays as setComponent left it.
     */
    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject json) {
        if (isSuccess) {
            LogUtil.d("  " + trId + "  :  " + json);
            // 가맹점 정보
            if (trId == TR_ID.STORE_INFO) {
                // 데이터 매핑
                ResponseStoreInfo responseData = new Gson().fromJson(json.toString(), ResponseStoreInfo.class);
                // This local data shadows the field. The response updates only the categories; the
                // store shown in the header stays the one from the arguments.
                StoreData data = responseData.getResponse().getData().getLc_store();
                // 카테고리 사용 시 데이터 매핑
                if(isUsingCategory) {
                    categoryDatas = data.getCategorys();
                    exAdapter.setPList(categoryDatas);
                }
                // 상품 정보 호출
                requestPrdData();
            } else if(trId == TR_ID.STORE_PRD_LIST) {
                // 데이터 매핑
                ResponsePrdList responseData = new Gson().fromJson(json.toString(), ResponsePrdList.class);
                ArrayList<PrdData> data = responseData.getResponse().getData().getLc_products();

                // 카테고리 사용
                if(isUsingCategory) {
                    ArrayList<ArrayList<PrdData>> childList = new ArrayList<>();

                    // Groups products by category_idx. A category with no products gets an empty
                    // child list, and a product whose category is missing from categoryDatas is
                    // left out.
                    Multimap<String, PrdData> map = ArrayListMultimap.create();

                    for (PrdData prdData : data) {
                        if(Common.isNotNullString(prdData.getImage_01())) {
                            // Only non-empty file names are rewritten, into an absolute URL built
                            // from the product idx and file name. Empty ones stay as they are, and
                            // the adapter gets them as they are.
                            prdData.setImage_01("https://media.example/attach_file/lc_product/"
                                    + prdData.getIdx() + "/" + prdData.getImage_01());
                        }
                        map.put(prdData.getCategory_idx(), prdData);
                    }

                    // Walking categoryDatas in order keeps childList index i matched to group i
                    // from setPList.
                    for (PrdCategoryData categoryData : categoryDatas) {
                        ArrayList<PrdData> list = new ArrayList<PrdData>(map.get(categoryData.getIdx()));
                        childList.add(list);
                    }

                    exAdapter.setCList(childList);

                }
                // 기존
                else {
                    // 이미지 있는 상품, 이미지 없는 상품 나눔
                    ArrayList<PrdData> noImgArr = new ArrayList<>();
                    ArrayList<PrdData> imgArr = new ArrayList<>();

                    for (PrdData prdData : data) {
                        //절대경로 설정
                        if (Common.isNotNullString(prdData.getImage_01())) {
                            prdData.setImage_01("https://media.example/attach_file/lc_product/"
                                    + prdData.getIdx() + "/" + prdData.getImage_01());

                            // A product counts as an image product only when its image name is
                            // non-empty. Those go into the grid header; the rest go into the plain
                            // list.
                            imgArr.add(prdData);
                        } else {
                            noImgArr.add(prdData);
                        }
                    }

                    //이미지가 있다면 header 추가
                    if (imgArr.size() > 0) listView.addHeaderView(getImgPrdView(imgArr));

                    // The image header is added before the adapter is attached, and the adapter
                    // only then gets its no-image list.
                    listView.setAdapter(adapter);
                    adapter.setList(noImgArr);
                }



            } else if(trId == TR_ID.STORE_PRD_INFO) {
                // 데이터 매핑
                ResponsePrdInfo responseData = new Gson().fromJson(json.toString(), ResponsePrdInfo.class);
                PrdData data = responseData.getResponse().getData().getLc_product();

                // option 있는 경우 -> option 선택 (모바일 주문 매장만)
                if(data.getOptions().size() > 0 && isAbleOnline) {
                    // When mobile ordering is on, both branches open the same option popup. When
                    // it is off, nothing happens, whether or not the product has options.
                    new PopupStoreOpt(getActivity(), data, onSelectOpt).show();
                }
                // option 없는 경우
                else {

                    // 장바구니 사용 가능이면 옵션 팝업
                    if(isAbleOnline) {
                        new PopupStoreOpt(getActivity(), data, onSelectOpt).show();
                    }
                }
            }
        }
    }

}
