package com.tornerex.u00817.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tornerex.u00817.R;

import java.util.ArrayList;

/**
 * 메인 탭 페이저. 탭 이름은 그 자리에 있는 프래그먼트로 정해진다 (쓰는 탭만 들어오므로 위치로는 알 수 없다).
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private ArrayList<Fragment> mList;

    public MainPageAdapter(Context context, FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        mContext = context;
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs are matched by simple class name, so renaming a fragment class leaves its tab
        // without a title.
        switch (mList.get(position).getClass().getSimpleName()) {
            case "MainMsgFragment":
                return mContext.getString(R.string.title_nav_home);
            case "CartBeforeFragment":
                return mContext.getString(R.string.title_nav_before);
            case "BestPrd1Fragment":
                return mContext.getString(R.string.title_nav_best);
            case "BestPrd2Fragment":
                return mContext.getString(R.string.title_nav_best2);
            case "CouponFragment":
                return mContext.getString(R.string.title_nav_coupon);
            case "PushListFragment":
                return mContext.getString(R.string.title_nav_push);
            default:
                // Fragments not listed above get an empty tab title.
                return "";
        }
    }
}
