/*
 * Runs the product search screen: a typed term, a scanned barcode or a tapped recent word is saved
 * to the local word table, the recent-words panel is rebuilt, and a GET_CATEGORY_DETAIL_DATA
 * request is sent through NetworkMgr with this fragment as its callback. onReceived parses the
 * reply with Gson, makes image and badge paths absolute, drops articles outside their date range
 * and hands the rest to the adapter. A banner header above the list rotates through mHandler,
 * which uses timerCnt and each banner's view_time; onResume starts that chain and onPause stops
 * it. Local broadcasts refresh the cart total and badge and show or hide the recent-words panel.
 */
package com.tornerex.u00817.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.BarcodeActivity;
import com.tornerex.u00817.adapter.CategoryD3Adapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.ResponseCategoryDetail;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.newbanner.NewBannerData;
import com.tornerex.u00817.listener.OnListOverScrollListener;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.BannerAction;
import com.tornerex.u00817.utils.KeyboardUtils;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;
import com.tornerex.u00817.utils.Utils;
import com.tornerex.u00817.utils.ValidUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements NetworkBridge {
    /**
     * Request code for BarcodeActivity; onActivityResult only handles results that carry this
     * code.
     */
    public static final int REQ_BARCODE = 1010;

    private EditText editSearch;
    private ImageView btnBarcode;
    private Button btnSearch;
    private TextView tvTotalPrice;
    private FrameLayout frameCart;
    private TextView tvBadge;
    private LinearLayout frameRecent;
    private LinearLayout addFrame;
    private RecyclerView recyclerView;
    private LinearLayout bottomFrame;
    private RelativeLayout framePriceDetail;

    private ImageView ivBanner;
    /**
     * Index of the next banner the handler will show; it wraps to 0 after the last banner and is
     * kept across pause and resume.
     */
    private int timerCnt = 0;
    private int recentSize;

    private CategoryD3Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private boolean flagBarcode;
    /**
     * Mirrors frameRecent's visibility, so repeated keyboard broadcasts only change the view when
     * the state actually flips.
     */
    private boolean flagRecent;
    /**
     * Set when an overscroll message is posted and cleared by the handler, so only one scroll
     * message is pending at a time.
     */
    private boolean flagScroll;

    /**
     * Board index read from preferences; it is sent as board_idx and is also part of every article
     * image path built in onReceived.
     */
    private String idx;
    /**
     * Initial search term from the fragment arguments; when present, onViewCreated runs the search
     * at once and setComponent hides the keyboard.
     */
    private String word;
    /**
     * Count of ORDER broadcasts received by this instance; it is shown on the cart badge and
     * passed along with item clicks.
     */
    private int addCnt;


    /**
     * Current result list, replaced on each successful search; item clicks pass this same list and
     * a position to the main screen.
     */
    private ArrayList<CategoryDetailData> datas;
    private ArrayList<NewBannerData> bannerDatas;

    private AQuery mAQuery;

    /**
     * Message code for banner rotation; messages 0 and 1 from the scroll listeners only reach the
     * final flagScroll reset in the handler.
     */
    private int HANDLER_MSG_SEARCH = 55555;


    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSearch:
                    searchAction();
                    break;
                // Hides the keyboard before launching the scanner; the scanned code comes back
                // through onActivityResult with REQ_BARCODE.
                case R.id.btnBarcode:
                    KeyboardUtils.hideSoftKeyboard(getActivity(), editSearch);
                    Intent intent = new Intent(getActivity(), BarcodeActivity.class);
                    LogUtil.d("바코드 액티비티 넘김  넘김 result");
                    startActivityForResult(intent, REQ_BARCODE);
                    break;
                // Removes the search result fragment before the cart fragment is shown.
                case R.id.frameCart:
                    getMain().removeSearch2DFragment();
                    getMain().setCartFragment();
                    break;
                // Tapping the field moves the cursor to the end of the text already in it.
                case R.id.editSearch:
                    editSearch.setSelection(editSearch.length());
                    break;
            }
        }
    };


    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchAction();
            }
            // Returning false leaves the action unconsumed, so the default IME handling still runs
            // after the search starts.
            return false;
        }
    };


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getMain().category3DepthItemClickedSearch(datas, position, addCnt);
        }
    };

    private OnListOverScrollListener onListOverScrollListener = new OnListOverScrollListener() {
        @Override
        public void OnOverScrollEvent(int deltaX, int deltaY, boolean isOverTop, boolean isOverBottom) {
            // Fires only when there is no delta, the list is at the bottom and not the top, and no
            // message is already pending; the handler later clears flagScroll.
            if (!flagScroll && deltaX == 0 && deltaY == 0) {
                if (!isOverTop && isOverBottom) {
                    flagScroll = true;
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Every scroll-state change posts message 1 unless a message is already pending; the
            // handler only clears flagScroll for it.
            if (!flagScroll) {
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Registered in onResume and unregistered in onPause. The filter only matches the three
     * actions handled here.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Recomputes the cart total from the database instead of adjusting it, then bumps the
            // badge count by one.
            if (action.equals("ORDER")) {
                SqlDbMgr db = SqlDbMgr.getInstance(getActivity());
                int priceAll = db.selectTotalPriceCartDatas();
                tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(priceAll)));
                addCartCnt();
            } else if (action.equals("KEYBOARD_SHOW")) {
                if (!flagRecent) {
                    frameRecent.setVisibility(View.VISIBLE);
                    flagRecent = true;
                }
            } else if (action.equals("KEYBOARD_HIDE")) {
                // INVISIBLE rather than GONE keeps the panel's layout space while the keyboard is
                // hidden.
                if (flagRecent) {
                    frameRecent.setVisibility(View.INVISIBLE);
                    flagRecent = false;
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            word = getArguments().getString("word");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setComponent and setRecentView use the view fields, so they follow
        // UIHelper.mappingViews.
        UIHelper.mappingViews(this);

        mAQuery = new AQuery(view);

        idx = PreferUtil.getPreferences(getActivity(), "PREF_PRODUCT");

        setComponent();
        setRecentView();

        // A term passed in the arguments is placed in the field and searched right away, which
        // also stores it as a recent word.
        if (Common.isNotNullString(word)) {
            editSearch.setText(word);
            searchAction();
        }
    }


    /**
     * Every message ends with flagScroll cleared, whatever its code. Only HANDLER_MSG_SEARCH with
     * at least one banner updates the banner.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LogUtil.e(" 검색 검색 검색 :   " + msg.what);
            if (msg.what == HANDLER_MSG_SEARCH && bannerDatas != null && bannerDatas.size() >= 1) {
                LogUtil.e("timerCnt    : " + timerCnt);
                NewBannerData bannerData;
                // If the list has shrunk below timerCnt, the lookup throws and the rotation
                // restarts at index 0.
                try {
                    bannerData = bannerDatas.get(timerCnt);
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                    timerCnt = 0;
                    bannerData = bannerDatas.get(timerCnt);
                }
                // Long.parseLong throws NumberFormatException if view_time is not a decimal long,
                // here and at every reschedule.
                LogUtil.e(" Long.parseLong(bannerData.getView_time()    : " + Long.parseLong(bannerData.getView_time()));

                // banner not on screen: retry later without rotating
                if (!ivBanner.isShown()) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEARCH, Long.parseLong(bannerData.getView_time()));
                    return;
                }

                NewBannerData finalBannerData = bannerData;
                mAQuery.id(ivBanner).image(bannerData.getFull_image(), true, true, 0, 0, null, AQuery.FADE_IN).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMain().bannerClick(finalBannerData, SearchFragment.this);
                        BannerAction.action(getActivity(), finalBannerData);
                    }
                });

                // Advances cyclically: with three banners, showing index 2 sets timerCnt to 0, and
                // showing index 0 sets it to 1.
                if (timerCnt == bannerDatas.size() - 1) {
                    timerCnt = 0;
                } else {
                    timerCnt = timerCnt + 1;
                }

                // The delay before the next banner is the view_time of the banner just shown.
                mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEARCH, Long.parseLong(bannerData.getView_time()));
            }

            flagScroll = false;
        }
    };


    /**
     * Wires the listeners, shows the cart total, sets up the list with its banner header and
     * schedules the first banner load. It must run after the views are mapped.
     */
    private void setComponent() {
        btnSearch.setOnClickListener(clickListener);
        btnBarcode.setOnClickListener(clickListener);
        frameCart.setOnClickListener(clickListener);
        editSearch.setOnEditorActionListener(onEditorActionListener);
        editSearch.setOnClickListener(clickListener);

        // The total shown is the sum reported by the cart table at creation; ORDER broadcasts and
        // add actions refresh it later.
        SqlDbMgr db = SqlDbMgr.getInstance(getActivity());
        int priceAll = db.selectTotalPriceCartDatas();
        tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(priceAll)));

        boolean useCart = PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART");

        // With PREF_USE_CART off, the price summary row is removed from the layout.
        if (!useCart) {
            framePriceDetail.setVisibility(View.GONE);
        }

        if (Common.isNullString(word)) {
            editSearch.requestFocus();
            KeyboardUtils.showSoftKeyboard(getActivity(), editSearch);
        } else {
            KeyboardUtils.hideSoftKeyboard(getActivity(), editSearch);
        }

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down moves the bottom bar off screen by its own height at once;
                // scrolling up animates it back to 0.
                if (dy > 0) {
                    bottomFrame.setTranslationY(bottomFrame.getHeight());
                } else if (dy < 0) {
                    bottomFrame.animate().translationY(0f);
                }
            }
        });

        // getHeaderView runs here and assigns ivBanner, which the delayed banner task and the
        // handler both use later.
        mAdapter = new CategoryD3Adapter(getActivity(), getHeaderView()) {
            @Override
            protected void OnAddAction(View view) {
                getMain().bang(view);
                refreshCart();
                ToastUtil.shortToast(getActivity(), R.string.msg_add_cart);
                SqlDbMgr db = SqlDbMgr.getInstance(getActivity());
                int priceAll = db.selectTotalPriceCartDatas();
                tvTotalPrice.setText(String.format(getString(R.string.prod_price), StringHandler.commaString(priceAll)));

                // An add while the bottom bar is scrolled away brings it back, so the updated
                // total is visible.
                if (bottomFrame.getTranslationY() != 0) {
                    bottomFrame.animate().translationY(0f);
                }
            }

            @Override
            protected void OnClickAction(int position) {
                getMain().category3DepthItemClickedSearch(datas, position, addCnt);
            }
        };
        // Wrapping in ScaleInAnimationAdapter makes list items scale in as they are bound.
        recyclerView.setAdapter(new ScaleInAnimationAdapter(mAdapter));


        // If fetching the banner list throws, bannerDatas keeps its previous value (null on a new
        // fragment), and the delayed task then hides the banner.
        try {
            bannerDatas = getMain().getSEARCH_BANNER_CODE_P0801();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs one second after setup. No banners hides the header, one banner is shown with no
        // rotation, and two or more start the handler chain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("banner  : " + bannerDatas);
                if (bannerDatas == null || bannerDatas.size() < 1) {
                    LogUtil.e("배너 등록이 하나도 없습니다.");
                    mAQuery.id(ivBanner).gone();
                    return;
                }

                // A single banner never gets a handler message, so onResume and onPause (which
                // need more than one) do nothing for it.
                if (bannerDatas.size() == 1) {
                    LogUtil.e("배너 들어온거지???   배너가 한개..");

                    mAQuery.id(ivBanner).image(bannerDatas.get(0).getFull_image(), true, true).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMain().bannerClick(bannerDatas.get(0), SearchFragment.this);
                            BannerAction.action(getActivity(), bannerDatas.get(0));
                        }
                    });
                    return;
                }
                NewBannerData bannerData = bannerDatas.get(timerCnt);
                LogUtil.e("배너 들어온거지? 배너가 2개 이상");

                LogUtil.e("배너 들어온거지??? 핸들러 돌리나??");
                LogUtil.e("핸들러에서 여기와서 다시보내나??  : " + !ivBanner.isShown());

                mAQuery.id(ivBanner).image(bannerData.getFull_image(), true, true).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMain().bannerClick(bannerData, SearchFragment.this);
                        BannerAction.action(getActivity(), bannerData);
                    }
                });

                // With two or more banners, the first message follows this banner's view_time.
                // timerCnt has been incremented by then, so the handler shows the next banner. The
                // chain onResume already started is replaced, and none starts while paused.
                mHandler.removeMessages(HANDLER_MSG_SEARCH);
                if (isResumed()) mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEARCH, Long.parseLong(bannerData.getView_time()));
                timerCnt++;
            }
        }, 1000);
    }

    /**
     * Inflating with recyclerView as the parent but attachToRoot false gives the header correct
     * layout params without adding it; the adapter takes it as its header.
     */
    private View getHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, recyclerView, false);
        ivBanner = headerView.findViewById(R.id.ivBanner);
        return headerView;
    }

    /**
     * Rebuilds the recent-words panel from the word table, one row per stored word in the order
     * the database returns them.
     */
    private void setRecentView() {
        SqlDbMgr db = SqlDbMgr.getInstance(getActivity());
        ArrayList<String> words = db.selectWordDatas();
        recentSize = words.size();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Clearing first makes this safe to call again after each insert or delete without
        // duplicating rows.
        addFrame.removeAllViews();
        for (final String word : words) {
            // With a null root, the row root's layout_ attributes are not applied; addView gives
            // it default layout params.
            View recentView = inflater.inflate(R.layout.item_recent, null);

            RelativeLayout frame = recentView.findViewById(R.id.frame);
            TextView tvWord = recentView.findViewById(R.id.tvWord);
            ImageView ivReplace = recentView.findViewById(R.id.ivReplace);

            tvWord.setText(word);
            // Only copies the word into the field, without searching.
            ivReplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSearch.setText(word);
                }
            });

            // Copies the word, moves the cursor to the end and runs a full search, which also
            // stores the word again.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSearch.setText(word);
                    editSearch.setSelection(editSearch.length());
                    searchAction();
                }
            });

            ImageView ivRecent = recentView.findViewById(R.id.ivRecent);
            ivRecent.setTag(word);
            LogUtil.e("word(): " + word);
            // The word is kept in the view's tag, and the confirm callback reads it back from
            // there to delete that entry.
            ivRecent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    LogUtil.e("getTag(): " + v.getTag());
                    PopupDialog.showConfirm(getActivity(), getString(R.string.dialog_msg_search_del), getString(R.string.dialog_msg_search_delete),
                            new PopupDialog.OnPopupCloseListener() {
                                @Override
                                public void OnClose(int index) {
                                    LogUtil.e("index : " + index);
                                    // Only popup index 1 deletes the word and clears the field;
                                    // any other index leaves both unchanged.
                                    if (1 == index) {
                                        deleteWordDB(v.getTag().toString());
                                        editSearch.setText("");
                                    }
                                }
                            }, getString(R.string.button_confirm), getString(R.string.button_cancel));
                }
            });

            addFrame.addView(recentView);
        }
    }

    /**
     * Deletes every stored row matching the word as the database call defines it, then rebuilds
     * the panel so the row disappears.
     */
    private void deleteWordDB(String word) {
        SqlDbMgr db = SqlDbMgr.getInstance(getActivity());
        db.deleteWordDatas(word);
        setRecentView();
    }

    /**
     * An empty field only shows an alert. Otherwise the keyboard is hidden, the previous result
     * fragment is removed, the request is sent, and the word is saved and the panel rebuilt.
     */
    private void searchAction() {
        String word = editSearch.getText().toString();
        if (Common.isNotNullString(word)) {
            Utils.hideSoftKeyboard(editSearch);
            getMain().removeSearchFragment();
            requestSearch(word);
            SqlDbMgr db = SqlDbMgr.getInstance(getActivity());
            db.insertWordDatas(word);
            setRecentView();
        } else {
            PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_input_search, null);
        }
    }

    private void requestSearch(String word) {
        // long numeric input is treated as a barcode
        if (word.length() > 5 && ValidUtil.isNum(word)) {
            requestBarcodeSearch(word);
        } else {
            // Non-numeric input, or numbers of five characters or fewer such as "12345", are
            // matched against titles; "123456" takes the barcode path instead.
            HashMap<String, Object> params = new HashMap();
            params.put("board_idx", idx);
            params.put("q", word);
            params.put("w", "title");

            LogUtil.w("GET_CATEGORY_DETAIL_DATA");
            new NetworkMgr(getActivity(), TR_ID.GET_CATEGORY_DETAIL_DATA, params, this);
        }
    }

    /**
     * Sends the same request as a title search but matches the name field. Scanned codes come here
     * directly, with no length or digit check.
     */
    private void requestBarcodeSearch(String word) {
        flagBarcode = !flagBarcode;
        HashMap<String, Object> params = new HashMap();
        params.put("board_idx", idx);
        params.put("q", word);
        params.put("w", "name");

        LogUtil.w("GET_CATEGORY_DETAIL_DATA");
        new NetworkMgr(getActivity(), TR_ID.GET_CATEGORY_DETAIL_DATA, params, this);
    }

    /**
     * The badge is made visible on the first increment and then shows the running count.
     */
    private void addCartCnt() {
        addCnt++;
        tvBadge.setVisibility(View.VISIBLE);
        tvBadge.setText(String.valueOf(addCnt));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; any returned intent with data triggers a name search, and a
        // scanned code is not stored as a recent word.
        if (requestCode == REQ_BARCODE && data != null) {
            String barcode = data.getStringExtra("barcode");
            editSearch.setText(barcode);
            requestBarcodeSearch(barcode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("ORDER");
        intentFilter.addAction("KEYBOARD_SHOW");
        intentFilter.addAction("KEYBOARD_HIDE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);

        // Restarts banner rotation only with two or more banners. The first delay uses banner 0's
        // view_time, while the handler shows the banner at the saved timerCnt.
        if (mHandler != null && bannerDatas != null && bannerDatas.size() > 1) {
            LogUtil.e("search 광고 부활");
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEARCH, Long.parseLong(bannerDatas.get(0).getView_time()));
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        Utils.hideSoftKeyboard(editSearch);
        super.onPause();

        // Removes any pending rotation message, so no banner loads while the fragment is paused.
        if (mHandler != null && bannerDatas != null && bannerDatas.size() > 1) {
            LogUtil.e("search 광고 제거");
            mHandler.removeMessages(HANDLER_MSG_SEARCH);
        }
    }

    /**
     * Failed calls and other transaction ids are ignored, leaving the previous list on screen.
     */
    @Override
    public void onReceived(boolean success, TR_ID id, JSONObject obj) {
        if (success) {
            LogUtil.e("  " + id + "  :  " + obj);
            if (id == TR_ID.GET_CATEGORY_DETAIL_DATA) {
                ResponseCategoryDetail rs = new Gson().fromJson(obj.toString(), ResponseCategoryDetail.class);
                // The new article list replaces datas entirely, so item clicks always refer to the
                // latest search.
                datas = rs.getResponse().getData().getArticles();

                ArrayList<CategoryDetailData> removeDatas = new ArrayList();
                // Each image and thumbnail name becomes an absolute path under the board's folder,
                // for example idx "7" and image "a.jpg" give …/attach_file/article/7/a.jpg. Count
                // resets to "1", and non-empty badges get the host prefix.
                for (CategoryDetailData data : datas) {
                    String image = "https://ml.shop.example/attach_file/article/" + idx + "/" + data.getImage();
                    String thumb = "https://ml.shop.example/attach_file/article/" + idx + "/" + data.getImage_tn();
                    data.setImage(image);
                    data.setImage_tn(thumb);
                    data.setCount("1");

                    if (Common.isNotNullString(data.getBadge())) {
                        data.setBadge("https://ml.shop.example" + data.getBadge());
                    }

                    int dateResultType = TimeUtils.checkRangeDate(data.getStart_date(), data.getEnd_date());

                    if (dateResultType == -1) {
                        removeDatas.add(data);
                    }
                }
                // Expired items are collected during the loop and removed afterwards, because
                // removing from datas inside the for-each would throw
                // ConcurrentModificationException.
                datas.removeAll(removeDatas);

                mAdapter.setList(datas);

                // An empty list after filtering still replaces the adapter contents, then shows
                // the no-results alert.
                if (datas.size() == 0) {
                    PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_empty_search, null);
                }

                Utils.hideSoftKeyboard(editSearch);
            }
        }
    }
}
