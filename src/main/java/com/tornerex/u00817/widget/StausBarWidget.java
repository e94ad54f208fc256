/*
 * Posts a persistent status bar notification that shows up to five hot sale items, each with a
 * price and an image. addWidget requests the item list from the server, then either builds a
 * custom notification layout from it or cancels the notification when the list comes back empty.
 * refreshWidget swaps in a separate refresh layout, and removeWidget cancels the notification. All
 * three act on the same notification id, so each call replaces or removes what the previous one
 * posted.
 */
package com.tornerex.u00817.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.IntroActivity;
import com.tornerex.u00817.dto.hotsale.HotSaleData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.ImageUtils;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.StringHandler;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.TypeRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class StausBarWidget {

	/**
	 * Shared id for every notify and cancel call here, and also the request code of the activity
	 * PendingIntents, so a later post replaces the earlier notification instead of adding a second
	 * one.
	 */
	private final static int WIDGET_ID = 20151029;
	public static void addWidget(final Context context) {
		LogUtil.w("HOT_SALE");

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The request is sent with no parameters, and all the work happens in onReceived, so
		// nothing is posted or cancelled until the response arrives.
		new NetworkMgr(context, TR_ID.HOT_SALE, params, new NetworkBridge()
		{
			public void onReceived(boolean success, TR_ID resultId, JSONObject resultData) {
				// On a failed request nothing changes, so any notification already showing stays
				// as it was.
				if(success) {
					LogUtil.e("  " + resultId + "  :  " + resultData);

					TypeRef<ArrayList<HotSaleData>> typeDefinition = new TypeRef<ArrayList<HotSaleData>>() {};
					// Items are read from the articles array under response.data and mapped to
					// HotSaleData through the Gson-backed JsonPath configuration.
					ArrayList<HotSaleData> hotSaleDataList = JsonPath.using(JsonPathUtil.getGsonConf()).parse(resultData.toString()).read("$.response.data.articles", typeDefinition);

					// An empty list removes the notification rather than showing an empty layout.
					if(hotSaleDataList.size() == 0) {
						removeWidget(context);
					}
					else {
						String[] urls = new String[hotSaleDataList.size()];
						for(int i = 0; i < hotSaleDataList.size(); i++) {
							urls[i] = hotSaleDataList.get(i).getImage();
						}
						// Image URLs are collected in list order, so bitmapImages[i] lines up with
						// item i in the slot loop below.
						final Bitmap[] bitmapImages = ImageUtils.getBitmapArrFromURL(urls);

						// init remoteView
						RemoteViews notiView = new RemoteViews(context.getPackageName(), R.layout.view_hot_sale);
						// Prints the current month.day on one line and an AM/PM marker with
						// 12-hour time on the next, always using English locale names.
						notiView.setTextViewText(R.id.tvTime, new SimpleDateFormat("MM.dd\na hh:mm", Locale.ENGLISH).format(new Date()));
						// Tapping the sync area sends a broadcast whose action is the package name
						// plus .REFRESH_HOT_SALE. Request code 1000 keeps this PendingIntent apart
						// from the one that uses WIDGET_ID.
						notiView.setOnClickPendingIntent(R.id.frameSync, PendingIntent.getBroadcast(context, 1000, new Intent(context.getPackageName() + ".REFRESH_HOT_SALE"), PendingIntent.FLAG_UPDATE_CURRENT));

						// Only the first five items have slots, and the switch ignores any index
						// from 5 upward.
						for(int i = 0; i < hotSaleDataList.size(); i++) {
							switch(i) {
								case 0:
									notiView.setTextViewText(R.id.tv1, context.getString(R.string.prod_price, StringHandler.commaString(hotSaleDataList.get(i).getPrice())));
									notiView.setImageViewBitmap(R.id.iv1, bitmapImages[i]);
									break;
								case 1:
									notiView.setTextViewText(R.id.tv2, context.getString(R.string.prod_price, StringHandler.commaString(hotSaleDataList.get(i).getPrice())));
									notiView.setImageViewBitmap(R.id.iv2, bitmapImages[i]);
									break;
								case 2:
									notiView.setTextViewText(R.id.tv3, context.getString(R.string.prod_price, StringHandler.commaString(hotSaleDataList.get(i).getPrice())));
									notiView.setImageViewBitmap(R.id.iv3, bitmapImages[i]);
									break;
								case 3:
									notiView.setTextViewText(R.id.tv4, context.getString(R.string.prod_price, StringHandler.commaString(hotSaleDataList.get(i).getPrice())));
									notiView.setImageViewBitmap(R.id.iv4, bitmapImages[i]);
									break;
								case 4:
									notiView.setTextViewText(R.id.tv5, context.getString(R.string.prod_price, StringHandler.commaString(hotSaleDataList.get(i).getPrice())));
									notiView.setImageViewBitmap(R.id.iv5, bitmapImages[i]);
									break;
							}
						}

						// Hides the slots that have no item. With 3 items, count is 2, so i runs
						// over 2 and 3 and hides sale4 and sale5. With 1 item, it hides sale2
						// through sale5, and slot 1 is never hidden.
						if(hotSaleDataList.size() < 5) {
							// i = 0 hides slot 2, so the loop starts at the first slot without an item
							int count = hotSaleDataList.size() - 1;
							for(int i = count; i < 4; i++) {
								switch(i) {
									case 0:
										notiView.setViewVisibility(R.id.sale2, View.GONE);
										break;
									case 1:
										notiView.setViewVisibility(R.id.sale3, View.GONE);
										break;
									case 2:
										notiView.setViewVisibility(R.id.sale4, View.GONE);
										break;
									case 3:
										notiView.setViewVisibility(R.id.sale5, View.GONE);
										break;
								}
							}
						}

						NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

						Intent notifyIntent = new Intent(context, IntroActivity.class);
						notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Tapping the notification body opens IntroActivity in a new task.
						PendingIntent pendIntent = PendingIntent.getActivity(context, WIDGET_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						// The notification is ongoing and not auto-cancelled, so the user cannot
						// swipe it away and a tap does not dismiss it. setOnlyAlertOnce keeps
						// reposts under the same id from alerting again.
						Notification noti = new NotificationCompat.Builder(context)
								.setSmallIcon(R.drawable.notify_icon)
								.setContentTitle(PreferUtil.getPreferences(context, "PREF_APP_NAME"))
								.setContent(notiView)
								.setTicker("Hot SALE 정보")
								.setAutoCancel(false)
								.setContentIntent(pendIntent)
								.setOnlyAlertOnce(true)
								.setOngoing(true)
								.build();

						nm.notify(WIDGET_ID, noti);

					}
				}
			}
		}, false);
	}

	/**
	 * Replaces the hot sale content under the same id with the refresh layout and its ticker text.
	 * It fetches nothing itself.
	 */
	public static void refreshWidget(Context context) {

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// init remoteView
		RemoteViews notiView = new RemoteViews(context.getPackageName(), R.layout.view_hot_sale_refresh);

		Intent notifyIntent = new Intent();
		PendingIntent pendIntent = PendingIntent.getActivity(context, WIDGET_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notify_icon)
				.setContentTitle(PreferUtil.getPreferences(context, "PREF_APP_NAME"))
				.setContent(notiView)
				.setTicker(context.getText(R.string.hotsale_refresh))
				.setAutoCancel(false)
				.setContentIntent(pendIntent)
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.build();

		nm.notify(WIDGET_ID, noti);

	}

	/**
	 * Cancels the notification posted by either method above, and has no visible effect when none
	 * is showing.
	 */
	public static void removeWidget(Context context) {

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(WIDGET_ID);
	}
}
