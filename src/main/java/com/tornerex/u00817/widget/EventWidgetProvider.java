package com.tornerex.u00817.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.tornerex.u00817.R;
import com.tornerex.u00817.service.WidgetService;
import com.tornerex.u00817.utils.PreferUtil;

/**
 * 홈 화면 위젯: 갱신 때 WidgetService 를 띄우고, 그 WIDGET_REFRESH 로 진행 중인 행사 상품 하나의 이름과 사진을,
 * 없으면(PREF_WIDGET_EMPTY_FLAG) 빈 문구를 보인다.
 */
public class EventWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update only starts the service; the views change when its WIDGET_REFRESH arrives.
        context.startService(new Intent(context, WidgetService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super first, so APPWIDGET_UPDATE still reaches onUpdate.
        super.onReceive(context, intent);
        if (!"WIDGET_REFRESH".equals(intent.getAction())) return;

        boolean empty = PreferUtil.getPreferencesBoolean(context, "PREF_WIDGET_EMPTY_FLAG");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_event);
        views.setViewVisibility(R.id.frameItem, empty ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.tvEmpty, empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            // Name and picture are read only when not empty; otherwise the extras are ignored.
            views.setTextViewText(R.id.tvName, intent.getStringExtra("name"));
            views.setImageViewBitmap(R.id.ivImage, (Bitmap) intent.getParcelableExtra("bm"));
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every placed instance of this widget gets the same views.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, EventWidgetProvider.class)), views);
    }
}
