package com.tornerex.u00817.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.order.OrderDetailData;

import java.util.ArrayList;

/**
 * 주문 상세의 주문 상품 줄들
 */
public class OrderPrdViewUtil {

    /**
     * 상품마다 한 줄 (이름과 옵션, 수량, 단가) 을 frame 에 붙인다
     */
    public static void getPrdView(Context context, LinearLayout frame, ArrayList<OrderDetailData.Product> products) {
        // Rows are appended without clearing frame, so calling this twice on the same frame shows
        // every product twice.
        for (OrderDetailData.Product product : products) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_prd, frame, false);
            String name = product.getName();
            // The option is added only when non-empty, for example "Noodle (Large)".
            if (Common.isNotNullString(product.getOpt_name())) name += " (" + product.getOpt_name() + ")";
            ((TextView) view.findViewById(R.id.tvName)).setText(name);
            ((TextView) view.findViewById(R.id.tvCnt)).setText(context.getString(R.string.cart_count, product.getCount()));
            ((TextView) view.findViewById(R.id.tvPrice)).setText(context.getString(R.string.prod_price, StringHandler.commaString(product.getPrice())));
            frame.addView(view);
        }
    }
}
