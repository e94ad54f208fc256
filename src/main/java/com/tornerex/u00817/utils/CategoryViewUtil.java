package com.tornerex.u00817.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.dto.category.CategoryData;

import java.util.ArrayList;

/**
 * 사이드 메뉴의 카테고리 뷰: 상단 메뉴마다 한 줄, 그 아래에 parent_idx 가 그 메뉴인 카테고리들.
 * 누르면 MainActivity 가 받는 로컬 브로드캐스트를 보낸다.
 */
public class CategoryViewUtil {

    /**
     * context must be a MainActivity: the status "10" branch casts it. Categories whose parent_idx
     * matches no top menu are not shown.
     */
    public static View getCatregory1DView(final Context context, ArrayList<CategoryData> topmenus, ArrayList<CategoryData> categorys) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_category_menu, null);
        LinearLayout categoryFrame = (LinearLayout) view.findViewById(R.id.categoryFrame);

        // Rows follow topmenus order, and each top row is followed directly by its own categories.
        for (final CategoryData top : topmenus) {
            TextView tvTop = (TextView) inflater.inflate(R.layout.item_menu_category, categoryFrame, false);
            tvTop.setText(top.getTitle());
            tvTop.setTypeface(Typeface.DEFAULT_BOLD);
            tvTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 이벤트 목록(status "10")은 MENU_CATEGORY_CLICK 으로 열 수 없다 (받는 쪽이 늘 2뎁스로 연다)
                    if ("10".equals(top.getStatus())) {
                        ((DrawerLayout) ((Activity) context).findViewById(R.id.mainContainer)).closeDrawers();
                        ((MainActivity) context).category1DepthItemClicked(top.getTitle(), "10", top.getIdx());
                    } else {
                        Intent intent = new Intent("MENU_CATEGORY_CLICK");
                        intent.putExtra("title", top.getTitle());
                        intent.putExtra("pIdx", top.getIdx());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            });
            categoryFrame.addView(tvTop);

            for (final CategoryData category : categorys) {
                // Every top menu idx must be non-null, since equals is called on it.
                if (!top.getIdx().equals(category.getParent_idx())) continue;
                TextView tvSub = (TextView) inflater.inflate(R.layout.item_menu_category, categoryFrame, false);
                tvSub.setText(category.getTitle());
                // Doubling the left padding indents sub-categories under their top menu.
                tvSub.setPadding(tvSub.getPaddingLeft() * 2, tvSub.getPaddingTop(), tvSub.getPaddingRight(), tvSub.getPaddingBottom());
                tvSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action and extra names must match what the receiver reads. Here pIdx
                        // is the category's own idx, not its parent's.
                        Intent intent = new Intent("SHOW_CATEGORY_CLICK");
                        intent.putExtra("pIdx", category.getIdx());
                        intent.putExtra("title", category.getTitle());
                        intent.putExtra("sDate", category.getStart_date());
                        intent.putExtra("eDate", category.getEnd_date());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
                categoryFrame.addView(tvSub);
            }
        }
        return view;
    }
}
