/*
 * Feeds product cells to a search-screen grid, recycling cell views through a tagged ViewHolder
 * and filling each with thumbnail, badge, title and price. Each cell's cart label runs the
 * date-window check itself. Inside the window it stores the product with a count of one in the
 * local cart database, flips the image frame with startAnim, and passes the cached thumbnail and
 * its on-screen position to the subclass through OnAddAction. Otherwise it shows an ended or
 * scheduled-date alert. Cells whose product is outside its date window are dimmed, and the cart
 * label is hidden when the cart preference is off.
 */
package com.tornerex.u00817.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.anim.Rotate3dAnimationX;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.custom.SquareImageView4Grid;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.ImageUtils;
import com.tornerex.u00817.utils.LogCollect;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 카테고리 뎁스3 상품 그리드뷰용
 * 검색화면용 그리드뷰
 */
public abstract class CategoryDepth3SearchGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CategoryDetailData> mList;
    private AQuery mAQuery;
    private LayoutInflater mLayoutInflater;
    /**
     * Read once at construction; a preference change later does not affect this adapter.
     */
    private boolean useCart;

    public CategoryDepth3SearchGridAdapter(Context context, ArrayList<CategoryDetailData> list) {
        mContext = context;
        mList = list;

        mAQuery = new AQuery(context);
        mLayoutInflater = LayoutInflater.from(context);
        useCart = PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART");

        LogUtil.e("CategoryDepth3SearchGridAdapter  : 생성되는 시기...");
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<CategoryDetailData> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CategoryDetailData getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_category_depth3_grid, null, false);
            holder = new ViewHolder();
            holder.frameImage = view.findViewById(R.id.frameImage);
            holder.imageView = view.findViewById(R.id.imageView);
            holder.ivBadge = view.findViewById(R.id.ivBadge);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvPrice = view.findViewById(R.id.tvPrice);
            holder.tvCart = view.findViewById(R.id.tvCart);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CategoryDetailData data = mList.get(i);

        if (Common.isNotNullString(data.getImage_tn())) {
            mAQuery.id(holder.imageView).image(data.getImage_tn(), true, true, 300, R.drawable.icon_comingsoon);
        } else {
            mAQuery.id(holder.imageView).image(R.drawable.icon_comingsoon);
        }
        // Both branches set the badge's state because a recycled cell may still show the previous
        // product's badge.
        if (Common.isNotNullString(data.getBadge())) {
            mAQuery.id(holder.ivBadge)
                    .image(data.getBadge(), true, true)
                    .visible();
        } else {
            holder.ivBadge.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(data.getTitle());
        holder.tvPrice.setText(String.format(mContext.getString(R.string.prod_price), StringHandler.commaString(data.getPrice())));
        
        // These final copies exist because holder is assigned in two branches, so the anonymous
        // listener cannot capture it directly.
        final ViewHolder capturedHolder = holder;
        final FrameLayout frame = holder.frameImage;
        holder.tvCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 adds the product, -1 shows the ended alert and 1 shows the date message; any
                // other result does nothing.
                int ret = TimeUtils.checkRangeDate(data.getStart_date(), data.getEnd_date());
                if (ret == 0) {
                    // Every tap stores a count of one, because this grid has no quantity picker.
                    data.setCount("1");
                    SqlDbMgr.getInstance(mContext).insertCartData(data);
                    startAnim(frame);

                    int[] location = new int[2];
                    // Screen coordinates of the thumbnail, plus its bitmap looked up in AQuery's
                    // cache at target width 150, are what the subclass receives.
                    capturedHolder.imageView.getLocationOnScreen(location);
                    Bitmap bitmap = mAQuery.getCachedImage(data.getImage_tn(), 150);
                    OnAddAction(bitmap, location);

                    // collect data - add product
                    LogCollect.sendAddPrd(mContext, data.getTitle());
                } else if (ret == -1) {
                    PopupDialog.showAlert(mContext, 0, R.string.dialog_msg_event_ended_prod, null);
                } else if (ret == 1) {
                    String text;
                    // Compares the first 10 characters of each date string: equal prefixes choose
                    // the one-date message, and different ones the start-to-end message.
                    String startDate = data.getStart_date().substring(0, 10);
                    String endDate = data.getEnd_date().substring(0, 10);
                    if (startDate.equals(endDate)) {
                        text = String.format(mContext.getString(R.string.dialog_msg_event_date_1_prod),
                                TimeUtils.changeDateFormat(data.getStart_date()));
                    } else {
                        text = String.format(mContext.getString(R.string.dialog_msg_event_date_2_prod),
                                TimeUtils.changeDateFormat(data.getStart_date()),
                                TimeUtils.changeDateFormat(data.getEnd_date()));
                    }
                    PopupDialog.showAlert(mContext, "", text, null);
                }
            }
        });

        // Both alpha branches run on every bind, so a recycled cell never keeps the dimming of its
        // previous product; out-of-window products are drawn at 30% opacity.
        if (TimeUtils.isInDate(data.getStart_date(), data.getEnd_date())) {
            ImageUtils.setAlpha(view, 1f);
        } else {
            ImageUtils.setAlpha(view, 0.3f);
        }

        // The label is never made visible again here, which holds because useCart is fixed for the
        // adapter's lifetime.
        if (!useCart) {
            holder.tvCart.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Receives the cached thumbnail bitmap and the thumbnail's on-screen x and y.
     */
    protected abstract void OnAddAction(Bitmap bitmap, int[] location);

    /**
     * Flips the view about its horizontal centre line: the first half turns it from 0 to 90
     * degrees in 300 ms, leaving it edge-on, and the second half brings it from -90 back to 0,
     * about 600 ms in all. The pivot comes from the current size, so an unmeasured view pivots at
     * its corner.
     */
    private void startAnim(final View view) {
        float px = view.getWidth() / 2.0f;
        float py = view.getHeight() / 2.0f;

        float fromDegrees = 0.0f, toDegrees = 90.0f;
        Rotate3dAnimationX anim = new Rotate3dAnimationX(fromDegrees, toDegrees, px, py, 0.0f, false);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                float fromDegrees = -90.0f, toDegrees = 0.0f;
                // The pivot is recomputed from the size at the moment the first half ends.
                Rotate3dAnimationX anim = new Rotate3dAnimationX(fromDegrees, toDegrees, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0.0f, false);
                anim.setDuration(300);
                view.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Holds the views found once per inflated grid cell.
     */
    private class ViewHolder {
        public FrameLayout frameImage;
        public SquareImageView4Grid imageView;
        public SquareImageView4Grid ivBadge;
        public TextView tvTitle;
        public TextView tvPrice;
        public TextView tvCart;
    }

}
