/*
 * Pages through a product list passed in as arguments, starting at a given index, and lets the
 * user add the shown product to a local cart. newInstance packs the list, the start position and
 * the current cart count into arguments, and onCreate reads them back. setComponent then builds
 * the pager, the title, the cart total and the badge. Page changes update the title and show the
 * add button only for products within their date range. Adding writes to the SqlDbMgr cart,
 * refreshes the total, flips the button and raises the badge. The stored PREF_USE_CART and
 * PREF_USE_QUICK flags hide the cart and direct-order controls.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.adapter.ProductViewPagerAdapter;
import com.tornerex.u00817.anim.Rotate3dAnimationY;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.LogCollect;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.ToastUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;

public class ProductDetailFragment extends BaseFragment {
    private Button btnCartDetail;
    private Button btnDirectDetail;
    private ViewPager viewPagerDetail;
    private RelativeLayout framePriceDetail;
    private TextView tvTotalPrice;

    private FrameLayout frameCart;
    private TextView tvBadge;

    private static final String ARG_PARAM1 = "param1";//리스트 데이터
    private static final String ARG_PARAM2 = "param2";//현재 좌표값
    private static final String ARG_PARAM3 = "param3";//장바구니 수량

    private ProductViewPagerAdapter adapter;
    private ArrayList<CategoryDetailData> mList;
    /**
     * Used only as the starting page during setup; later steps read the pager's current item
     * instead.
     */
    private int mPosition;
    /**
     * Count shown on the cart badge; it starts from the caller's value and rises by one per
     * successful add.
     */
    private int mAddCnt;

    private AQuery mAQuery;

    public static ProductDetailFragment newInstance(ArrayList<CategoryDetailData> ary, int position, int addCnt) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, ary);
        args.putInt(ARG_PARAM2, position);
        args.putInt(ARG_PARAM3, addCnt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setComponent reads mList and mPosition, so the fragment has to be created through
        // newInstance for these to be set.
        if (getArguments() != null) {
            mList = (ArrayList<CategoryDetailData>) getArguments().getSerializable(ARG_PARAM1);
            LogUtil.e("상세정보 전체 사진 보기" + mList);
            mPosition = getArguments().getInt(ARG_PARAM2);
            mAddCnt = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(view);

        setComponent();
    }

    private void setComponent() {
        btnCartDetail.setOnClickListener(clickListener);
        btnDirectDetail.setOnClickListener(clickListener);
        frameCart.setOnClickListener(clickListener);

        adapter = new ProductViewPagerAdapter(getActivity(), mList);
        viewPagerDetail.setAdapter(adapter);
        // The page is set before the listener is attached, so this first selection does not reach
        // onPageSelected; the title and button for the start page are therefore set below by hand.
        viewPagerDetail.setCurrentItem(mPosition);
        viewPagerDetail.setOnPageChangeListener(pageChangeListener);

        if (getActivity() instanceof MainActivity) {
            getMain().setTvTopTitle(mList.get(mPosition).getTitle());
        }

        // The total is the price of the whole cart as read from the database, not the price of
        // this product.
        String price = StringHandler.commaString(SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas());
        tvTotalPrice.setText(String.format(getString(R.string.prod_price), price));

        CategoryDetailData data = mList.get(mPosition);
        if (TimeUtils.isInDate(data.getStart_date(), data.getEnd_date()) == false) {
            btnCartDetail.setVisibility(View.GONE);
        } else {
            btnCartDetail.setVisibility(View.VISIBLE);
        }

        // This runs after the date check, so turning off the cart hides the button even for an
        // in-range product.
        if (!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {
            mAQuery.id(framePriceDetail).gone();
            mAQuery.id(btnCartDetail).gone();
        }
        if (!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_QUICK"))
            btnDirectDetail.setVisibility(View.GONE);

        // Decrementing and then calling addCartCnt, which increments, leaves the count unchanged
        // but makes the badge visible; for example 3 becomes 2, then 3, and the badge shows "3".
        // With zero the badge keeps its layout state.
        if (mAddCnt != 0) {
            mAddCnt--;
            addCartCnt();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            CategoryDetailData data = mList.get(position);
            if (!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {
                //무조건 가림.
            } else {
                // Each product has its own date range, so the button is re-evaluated on every
                // page.
                if (TimeUtils.isInDate(data.getStart_date(), data.getEnd_date()) == false) {
                    btnCartDetail.setVisibility(View.GONE);
                } else {
                    btnCartDetail.setVisibility(View.VISIBLE);
                }
            }

            if(getActivity() instanceof MainActivity) {
                getMain().setTvTopTitle(data.getTitle());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCartDetail:
                    addCart();
                    break;
                case R.id.btnDirectDetail:
                    directAction();
                    break;
                case R.id.frameCart:
                    // The search fragment is removed before the cart is opened.
                    getMain().removeSearch2DFragment();
                    getMain().setCartFragment();
                    break;
            }
        }
    };

    private void addCart() {
        // Uses the page on screen now, which may differ from mPosition after swiping.
        CategoryDetailData data = mList.get(viewPagerDetail.getCurrentItem());

        // Only results 0, -1 and 1 are handled; any other value does nothing.
        int result = TimeUtils.checkRangeDate(data.getStart_date(), data.getEnd_date());
        //기간안에 드는 데이터임
        if (result == 0) {
            // Every add inserts the product with count "1".
            data.setCount("1");
            SqlDbMgr.getInstance(getActivity()).insertCartData(data);

            // The total is reread after the insert, so it includes the item just added.
            String price = StringHandler.commaString(SqlDbMgr.getInstance(getActivity()).selectTotalPriceCartDatas());
            tvTotalPrice.setText(String.format(getString(R.string.prod_price), price));
            refreshCart();
            startAnim(btnCartDetail);
            ToastUtil.shortToastCenter(getActivity(), getString(R.string.msg_add_cart));
            addCartCnt();
            LogCollect.sendAddPrd(getActivity(), data.getTitle());

        } else if(result == -1) {// - : 이미 지난 데이터임, 얼럿창 띄움
            PopupDialog.showAlert(getActivity(), 0,
                    R.string.dialog_msg_event_ended_prod, null);
        } else if(result == 1) {// + : 미래 데이터임, 얼럿창 띄운 뒤 리스트에 그대로 남김.
            String msg = "";
            // When start and end share their first ten characters, a single-date message is used;
            // otherwise the message shows both the start and the end.
            if(data.getStart_date().substring(0, 10).equals(data.getEnd_date().substring(0, 10))) {
                msg = String.format(getActivity().getString(R.string.dialog_msg_event_date_1_prod), TimeUtils.changeDateFormat(data.getStart_date()));
            } else {
                msg = String.format(getActivity().getString(R.string.dialog_msg_event_date_2_prod), TimeUtils.changeDateFormat(data.getStart_date()), TimeUtils.changeDateFormat(data.getEnd_date()));
            }
            PopupDialog.showAlert(getActivity(), "", msg,null);
        }

    }

    private void directAction() {
    }

    private void addCartCnt() {
        // Raised before display, so the badge always shows the new count.
        mAddCnt++;
        tvBadge.setVisibility(View.VISIBLE);
        tvBadge.setText(String.valueOf(mAddCnt));
    }

    private void startAnim(final View view) {
        // Two 300 ms Rotate3dAnimationY steps run back to back, both centred on half the view's
        // width and height. The second step is built in onAnimationEnd, so together they take 600
        // ms.
        Rotate3dAnimationY rotation = new Rotate3dAnimationY(0, 90, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0.0f, false);
        rotation.setDuration(300);
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second step is built from the view's size at the time the first one ends.
                Rotate3dAnimationY rotation2 = new Rotate3dAnimationY(-90, 0, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0.0f, false);
                rotation2.setDuration(300);
                view.startAnimation(rotation2);
            }
        });
        view.startAnimation(rotation);
    }

}
