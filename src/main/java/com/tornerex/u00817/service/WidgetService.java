/*
 * Fetches the category list for the stored product, takes the first category whose date range
 * includes now, fetches its articles and broadcasts WIDGET_REFRESH with one random article's title
 * and thumbnail bitmap. NetworkMgr reports each response to onReceived, which dispatches on TR_ID.
 * When there is no category in date range, or no articles, it sets PREF_WIDGET_EMPTY_FLAG and
 * broadcasts with no extras. Each success path ends in stopSelf, as does a failed request.
 */
package com.tornerex.u00817.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.gson.Gson;
import com.tornerex.u00817.dto.ResponseCategory;
import com.tornerex.u00817.dto.ResponseCategoryDetail;
import com.tornerex.u00817.dto.category.CategoryData;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.ImageUtils;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WidgetService extends Service implements NetworkBridge {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        HashMap map = new HashMap();
        // The category request uses the stored product as idx and the stored event category as
        // parent_idx.
        map.put("idx", PreferUtil.getPreferences(this, "PREF_PRODUCT"));
        map.put("parent_idx", PreferUtil.getPreferences(this, "PREF_EVENT_CATEGORY"));
        LogUtil.w("GET_CATEGORY_DATA");
        // This service passes itself as the NetworkBridge, so the response arrives in onReceived.
        new NetworkMgr(this, TR_ID.GET_CATEGORY_DATA, map, this, false);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.e(getClass().getSimpleName() + " [onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onReceived(boolean result, TR_ID id, JSONObject json) {

        // A failed request broadcasts nothing and stops the service.
        if (result) {
            LogUtil.e("  " + id + "  :  " + json);
            // Any response id other than GET_CATEGORY_DATA is parsed as a category detail
            // response.
            if (id == TR_ID.GET_CATEGORY_DATA) {
                ResponseCategory categorys = new Gson().fromJson(json.toString(), ResponseCategory.class);
                ArrayList<CategoryData> data = categorys.getResponse().getData().getCategorys();
                boolean empty = true;
                // Only the first category in date range triggers a detail request; the break skips
                // the rest.
                for (CategoryData d : data) {
                    if (!TimeUtils.isInDate(d.getStart_date(), d.getEnd_date())) continue;
                    HashMap map = new HashMap();
                    map.put("idx", d.getIdx());
                    LogUtil.w("GET_CATEGORY_DETAIL_DATA");
                    new NetworkMgr(this, TR_ID.GET_CATEGORY_DETAIL_DATA, map, this);
                    empty = false;
                    break;
                }

                if (empty) {
                    PreferUtil.setPreferencesBoolean(this, "PREF_WIDGET_EMPTY_FLAG", true);
                    sendBroadcast(new Intent("WIDGET_REFRESH"));
                    stopSelf();
                }

            } else {
                ResponseCategoryDetail details = new Gson().fromJson(json.toString(), ResponseCategoryDetail.class);
                ArrayList<CategoryDetailData> data = details.getResponse().getData().getArticles();
                if (data.size() > 0) {
                    String product = PreferUtil.getPreferences(this, "PREF_PRODUCT");
                    // Thumbnail names are turned into full URLs by prefixing a base path that
                    // includes the product.
                    String basicUrl = "https://media.example/attach_file/article/" + product + "/";
                    for (CategoryDetailData d : data) d.setImage_tn(basicUrl + d.getImage_tn());
                    // The index comes from Utils.getRangeRandomInt with size - 1 and 0; for 5
                    // articles those bounds are 4 and 0.
                    final CategoryDetailData randomArticle = data.get(Utils.getRangeRandomInt(data.size() - 1, 0));
                    PreferUtil.setPreferencesBoolean(this, "PREF_WIDGET_EMPTY_FLAG", false);
                    // The bitmap download runs in doInBackground, off the main thread, and the
                    // broadcast and stopSelf follow only after it returns.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            Intent it = new Intent("WIDGET_REFRESH");
                            it.putExtra("name", randomArticle.getTitle());
                            it.putExtra("bm", ImageUtils.getBitmapFromURL(randomArticle.getImage_tn()));
                            sendBroadcast(it);
                            stopSelf();
                            return null;
                        }
                    }.execute();
                } else {
                    // A detail response with no articles is treated the same as having no category
                    // in date range.
                    PreferUtil.setPreferencesBoolean(this, "PREF_WIDGET_EMPTY_FLAG", true);
                    sendBroadcast(new Intent("WIDGET_REFRESH"));
                    stopSelf();
                }
            }
        } else {
            stopSelf();
        }
    }

}
