/*
 * Binds a list of CategoryDetailData products into a RecyclerView that always has one header row
 * before the products and one empty footer row after them, so adapter positions are one ahead of
 * list indices. getItemViewType and onCreateViewHolder split positions into these three row kinds,
 * and onBindViewHolder fills only product rows with image, badge, title, price, count and an
 * optional discount block. Tapping the cart label or the count first passes checkRange, which
 * allows the action only inside the product's date window, and the count path also asks for a
 * quantity through showNumPopup. addCart then stores the product in the local cart database and
 * hands the row's image view to the subclass through OnAddAction, while taps on the row itself go
 * to OnClickAction.
 */
package com.tornerex.u00817.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.listener.OnNumPickListener;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.LogCollect;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.widget.AutoResizeTextView;

import java.util.ArrayList;

/**
 * <pre>
 * 카테고리 뎁스3 상품 리사이클러뷰용 어댑터
 * 첫 항목은 헤더뷰, 마지막 항목은 푸터뷰
 * </pre>
 *
 */
public abstract class CategoryD3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Loads remote thumbnails and badges into the row image views; the thumbnail call falls back
     * to the placeholder drawable.
     */
    private AQuery mAQuery;

    private Context mContext;
    /**
     * Adapter position p maps to index p - 1 here because position 0 is the header; the list must
     * be non-null since getItemCount calls size on it.
     */
    private ArrayList<CategoryDetailData> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * Read once in the constructor. When false, every product row hides its quantity and cart
     * block, and because the flag never changes, a hidden block never has to be shown again.
     */
    private boolean useCart;
    /**
     * Caller-supplied header view, wrapped as it is rather than inflated.
     */
    private View mHView;

    /**
     * These codes are view types, but getItemViewType also compares the position against
     * TYPE_HEADER, which works only because the header sits at position 0.
     */
    private static final int TYPE_HEADER = 0;  // 헤더뷰(1번째 항목)
    private static final int TYPE_ITEM = 1;    // 컨텐츠뷰
    private static final int TYPE_FOOTER = 2;  // 푸터뷰(마지막 항목)

    public CategoryD3Adapter(Context context, View headerView) {
        mContext = context;
        mList = new ArrayList<>();
        mHView = headerView;

        mAQuery = new AQuery(context);
        mLayoutInflater = LayoutInflater.from(context);
        useCart = PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART");
    }

    /**
     * Keeps the given list reference rather than a copy, so later addList calls append into the
     * caller's own list.
     */
    public void setList(ArrayList<CategoryDetailData> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current and redraws every row, not just the new ones.
     */
    public void addList(ArrayList<CategoryDetailData> mList) {
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // 헤더뷰 1번째 항목은 헤더뷰
            case TYPE_HEADER: {
                // No inflation here; the same header view from the constructor is returned inside
                // a holder.
                return new HViewHolder(mHView);
            }
            // 리스트 크기만큼의 컨텐츠뷰
            case TYPE_ITEM: {
                view = mLayoutInflater.inflate(R.layout.item_category_depth3_list, parent, false);
                return new IViewHolder(view);
            }
            // 마지막 항목은 푸터뷰
            case TYPE_FOOTER: {
                view = mLayoutInflater.inflate(R.layout.item_footer_empty_60, parent, false);
                // The footer reuses HViewHolder because it carries no bound data.
                return new HViewHolder(view);
            }
            default: {
                // Reached only if getItemViewType produces a code other than the three constants.
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
            }
        }
    }

    // 컨텐츠 뷰 처리
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 헤더뷰와 푸터뷰를 뺀 컨텐츠뷰 처리
        if (holder instanceof IViewHolder) {
            // Header and footer holders fall through untouched. For product rows the list index is
            // position - 1, so position 1 shows item 0.
            final IViewHolder iHolder = (IViewHolder) holder;
            // position 0에 있는 헤더뷰를 빼고 처리
            final CategoryDetailData data = mList.get(position - 1);

            // Without a thumbnail URL the placeholder drawable is shown directly.
            if (Common.isNotNullString(data.getImage_tn())) {
                mAQuery.id(iHolder.imageView).image(data.getImage_tn(), true, true, 300, R.drawable.icon_comingsoon);
            } else {
                mAQuery.id(iHolder.imageView).image(R.drawable.icon_comingsoon);
            }

            // Both branches set visibility because a recycled holder may still show the previous
            // product's badge.
            if (Common.isNotNullString(data.getBadge())) {
                mAQuery.id(iHolder.ivBadge)
                        .image(data.getBadge(), true, true)
                        .visible();
            } else {
                iHolder.ivBadge.setVisibility(View.GONE);
            }

            iHolder.tvTitle.setText(data.getTitle());
            iHolder.tvPrice.setText(String.format(mContext.getString(R.string.prod_price), StringHandler.commaString(data.getPrice())));

            iHolder.tvCnt.setText(data.getCount());

            // A missing or non-positive before-discount price hides the whole discount block. Both
            // prices must be numeric strings, or Integer.parseInt throws NumberFormatException.
            if (data.getBd_price() == null || Integer.parseInt(data.getBd_price()) <= 0) {
                iHolder.frameBeforePrice.setVisibility(View.GONE);
                iHolder.frameSale.setVisibility(View.GONE);
                iHolder.tvBeforePrice.setVisibility(View.GONE);
                iHolder.txSale.setVisibility(View.GONE);
            } else {
                iHolder.frameBeforePrice.setVisibility(View.VISIBLE);
                iHolder.frameSale.setVisibility(View.VISIBLE);
                iHolder.tvBeforePrice.setVisibility(View.VISIBLE);
                iHolder.txSale.setVisibility(View.VISIBLE);
                iHolder.tvBeforePrice.setText(String.format(mContext.getString(R.string.prod_price), StringHandler.commaString(data.getBd_price())));

                float before = Integer.parseInt(data.getBd_price());
                float price = Integer.parseInt(data.getPrice());
                // The percent saved is floored: before 10000 and price 7500 give 7500 / 10000 *
                // 100 = 75, so 100 - 75 = 25.
                int percent = (int) Math.floor(100 - (price / before * 100));
                // A price at or above the before-discount price gives zero or a negative percent,
                // and the block that was just made visible is hidden again.
                if(percent > 0) {
                    iHolder.tvSalePercent.setText(String.valueOf(percent));
                    iHolder.frameSale.setRotation(-15);
                } else {
                    iHolder.frameBeforePrice.setVisibility(View.GONE);
                    iHolder.frameSale.setVisibility(View.GONE);
                    iHolder.tvBeforePrice.setVisibility(View.GONE);
                    iHolder.txSale.setVisibility(View.GONE);
                }

            }

            // Listeners are replaced on every bind and capture this bind's data and holder, so a
            // recycled holder always acts on its current product.
            iHolder.tvCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkRange(data)) {
                        // Adds to the cart with the row's current count string, unchanged.
                        addCart(data, iHolder, data.getCount());
                    }
                }
            });

            iHolder.tvCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkRange(data)) {
                        // The picker starts at the stored count, so that count must parse as an
                        // integer. On confirmation the new count is saved on the item, every row
                        // is redrawn so tvCnt shows it, and the item is added with that count.
                        showNumPopup(new OnNumPickListener() {
                            @Override
                            public void onNumPickListener(int num) {
                                data.setCount(String.valueOf(num));
                                notifyDataSetChanged();
                                addCart(data, iHolder, String.valueOf(num));
                            }
                        }, Integer.parseInt(data.getCount()));
                    }
                }
            });

            iHolder.frameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured at bind time; subtracting one passes the list
                    // index, not the adapter position, to the subclass.
                    OnClickAction(position - 1);
                }
            });

            if (!useCart) {
                iHolder.frameAddCnt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Three products give five rows: the header at 0, products at 1 to 3 and the footer at 4.
        // An empty list still yields the header and the footer.
        return mList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from size + 1 onward is treated as the footer.
        if (position == TYPE_HEADER) return TYPE_HEADER;
        else if (position >= mList.size() + 1) return TYPE_FOOTER;
        else return TYPE_ITEM;
    }

    /**
     * Receives the tapped product's index into the list.
     */
    protected abstract void OnClickAction(int pos);

    /**
     * Called after a product has been stored in the cart, with that row's thumbnail view.
     */
    protected abstract void OnAddAction(View imageView);


    /**
     * One holder class serves both the header and the footer, since neither is bound to data.
     */
    public static class HViewHolder extends RecyclerView.ViewHolder {

        public HViewHolder(View headerView) {
            super(headerView);
        }

    }

    /**
     * Looks up each product-row view once, so binding needs no findViewById calls.
     */
    public static class IViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout frameItem;
        public RelativeLayout frameSale;
        public LinearLayout frameAddCnt;
        public FrameLayout frameImage;
        public ImageView imageView;
        public ImageView ivBadge;
        public AutoResizeTextView tvTitle;
        public TextView tvPrice;
        public TextView tvCart;

        public FrameLayout frameBeforePrice;
        public TextView tvSalePercent;
        public TextView txSale;
        public TextView tvBeforePrice;
        public TextView tvCnt;

        public IViewHolder(View itemView) {
            super(itemView);
            frameItem = itemView.findViewById(R.id.frameItem);
            frameSale = itemView.findViewById(R.id.frameSale);
            frameAddCnt = itemView.findViewById(R.id.frameAddCnt);
            frameImage = itemView.findViewById(R.id.frameImage);
            frameBeforePrice = itemView.findViewById(R.id.frameBeforePrice);
            imageView = itemView.findViewById(R.id.imageView);
            ivBadge = itemView.findViewById(R.id.ivBadge);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvCart = itemView.findViewById(R.id.tvCart);
            tvBeforePrice = itemView.findViewById(R.id.tvBeforePrice);
            tvSalePercent = itemView.findViewById(R.id.tvSalePercent);
            tvCnt = itemView.findViewById(R.id.tvCnt);
            txSale = itemView.findViewById(R.id.txSale);
        }

    }

    /**
     * The count parameter is the picker's starting value; the picker allows 1 to 100.
     */
    private void showNumPopup(final OnNumPickListener onNumPickListener, int count) {
        // The dialog is themed with the Holo light dialog style by wrapping the context.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_numberpicker, null);
        final NumberPicker picker = view.findViewById(R.id.numberPicker);

        picker.setMaxValue(100);
        picker.setMinValue(1);
        picker.setValue(count);

        builder.setView(view);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.dialog_title_select_count);
        // A null listener means the close button just dismisses the dialog.
        builder.setNegativeButton(R.string.button_close, null);
        builder.setPositiveButton(R.string.button_cart_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The chosen value is delivered only from the positive button, and only when a
                // listener was given.
                if (onNumPickListener != null) {
                    onNumPickListener.onNumPickListener(picker.getValue());
                }
            }
        });
        builder.show();
    }

    /**
     * Overwrites the item's count before inserting, so the stored cart row carries the chosen
     * quantity; it then notifies the subclass and logs the addition by title.
     */
    private void addCart(CategoryDetailData data, IViewHolder iHolder, String cnt) {
        data.setCount(cnt);
        SqlDbMgr.getInstance(mContext).insertCartData(data);
        OnAddAction(iHolder.imageView);

        // collect data - add product
        LogCollect.sendAddPrd(mContext, data.getTitle());
    }

    /**
     * Gates cart actions on TimeUtils.checkRangeDate: -1 shows the event-ended alert, 0 allows the
     * action, and 1 shows when the product becomes available. Any other result refuses without an
     * alert.
     */
    private boolean checkRange(CategoryDetailData data) {
        int ret = TimeUtils.checkRangeDate(data.getStart_date(), data.getEnd_date());
        if (ret == -1) {
            PopupDialog.showAlert(mContext, 0, R.string.dialog_msg_event_ended_prod, null);
            return false;
        } else if (ret == 0) {
            return true;
        } else if (ret == 1) {
            String text;
            // Compares the first 10 characters of each date string, so both need at least 10
            // characters. Equal prefixes choose the one-date message; otherwise the start-to-end
            // message is used.
            String startDate = data.getStart_date().substring(0, 10);
            String endDate = data.getEnd_date().substring(0, 10);
            if (startDate.equals(endDate)) {
                text = String.format(mContext.getString(R.string.dialog_msg_event_date_1_prod), TimeUtils.changeDateFormat(data.getStart_date()));
            } else {
                text = String.format(mContext.getString(R.string.dialog_msg_event_date_2_prod),
                        TimeUtils.changeDateFormat(data.getStart_date()),
                        TimeUtils.changeDateFormat(data.getEnd_date()));
            }
            PopupDialog.showAlert(mContext, "", text, null);
            return false;
        }
        return false;
    }

}
