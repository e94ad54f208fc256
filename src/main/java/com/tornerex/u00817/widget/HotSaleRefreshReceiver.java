package com.tornerex.u00817.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 핫세일 알림의 동기화 버튼(<package>.REFRESH_HOT_SALE): 불러오는 중 화면을 띄운 뒤 목록을 다시 올린다.
 */
public class HotSaleRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Order kept: the loading view goes up before the list is added again.
        StausBarWidget.refreshWidget(context);
        StausBarWidget.addWidget(context);
    }
}
