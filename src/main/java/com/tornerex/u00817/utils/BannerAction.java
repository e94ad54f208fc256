/*
 * Turns a tapped banner into a navigation step. Two overloads take either a NewBannerData or a
 * BannerData, and both dispatch on the banner's type string. PAGE, PRODUCT, CATEGORY and SEARCH,
 * plus STORE in the BannerData overload, drive MainActivity directly when the context is one;
 * otherwise they hand the banner to IntroActivity through tossIntro. LINK, TEL, IMG and APP start
 * activities from any context. Which pages open depends on the PREF_USE_CART and PREF_USE_COUPON
 * preference flags, read fresh on each call, and PRODUCT finishes later in a network callback.
 */
package com.tornerex.u00817.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tornerex.u00817.activity.ImageActivity;
import com.tornerex.u00817.activity.IntroActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.dto.ResponseCategoryOne;
import com.tornerex.u00817.dto.banner.BannerData;
import com.tornerex.u00817.dto.category.CategoryDetailData;
import com.tornerex.u00817.dto.newbanner.NewBannerData;
import com.tornerex.u00817.dto.store.StoreData;
import com.tornerex.u00817.network.NetworkContextBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every member is static, so callers use BannerAction.action(context, banner)
 * without an instance.
 */
public class BannerAction {
    /**
     * Banner type values. The switch statements below match on string literals equal to these, so
     * changing a constant here does not change the dispatch.
     */
    public static final String TYPE_PAGE = "PAGE";
    public static final String TYPE_PRODUCT = "PRODUCT";
    public static final String TYPE_CATEGORY = "CATEGORY";
    public static final String TYPE_STORE = "STORE";
    public static final String TYPE_SEARCH = "SEARCH";
    public static final String TYPE_LINK = "LINK";
    public static final String TYPE_TEL = "TEL";
    public static final String TYPE_IMG = "IMG";
    public static final String TYPE_APP = "APP";
    /**
     * A NOTHING banner is filtered out before the switch, so it never acts.
     */
    public static final String TYPE_NOTHING = "NOTHING";

    // PAGE일때
    public static final String PAGE_HOME = "HOME";
    /**
     * With PAGE_HOME above, these PAGE values map to the fixed indexes 0 to 5 in action's
     * if-chain; any other value maps to -1, and the inner switch then does nothing.
     */
    public static final String PAGE_CART = "CART";
    public static final String PAGE_PUSH = "PUSH";
    public static final String PAGE_COUPON = "COUPON";
    /**
     * PAGE_STORE has the same text as TYPE_STORE, but one is compared against the action value and
     * the other against the type, so they do not collide.
     */
    public static final String PAGE_STORE = "STORE";
    public static final String PAGE_MORE = "MORE";

    /**
     * For a NewBannerData the target comes from getType_action, and the banner is ignored when the
     * type is empty, the type is NOTHING or the action value is empty. This overload has no STORE
     * case, so a STORE banner of this kind falls through the switch and does nothing.
     */
    public static void action(Context context, NewBannerData bannerData) {
        String type = bannerData.getType();
        String contentvalue = bannerData.getType_action();
        if (!TextUtils.isEmpty(type) && !TYPE_NOTHING.equals(type) &&
                !TextUtils.isEmpty(contentvalue)) {
            LogUtil.e("배너액션 :  " + type);
            LogUtil.e("배너액션 :  " + contentvalue);

            // A type with no matching case ends the call with no action beyond the two log lines
            // above.
            switch (type) {

                case "PAGE":
                    // Changing tabs needs MainActivity's methods, so any other context forwards
                    // the banner to IntroActivity instead.
                    if (context instanceof MainActivity) {

                        int index = -1;

                        if (PAGE_HOME.equals(contentvalue))
                            index = 0;
                        else if (PAGE_CART.equals(contentvalue))
                            index = 1;
                        else if (PAGE_PUSH.equals(contentvalue))
                            index = 2;
                        else if (PAGE_COUPON.equals(contentvalue))
                            index = 3;
                        else if (PAGE_STORE.equals(contentvalue))
                            index = 4;
                        else if (PAGE_MORE.equals(contentvalue))
                            index = 5;

                        // Example: PAGE with COUPON gives index 3. With coupons and cart both
                        // enabled the pager moves to position 4; with coupons on and cart off it
                        // moves to position 3; with coupons off nothing happens.
                        switch (index) {
                            case 0:
                                ((MainActivity) context).setViewPagerPosition(0);
                                break;
                            case 1:
                                // The cart page opens only while PREF_USE_CART is true; otherwise
                                // the banner is ignored without any message.
                                if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                    ((MainActivity) context).setCartFragment();
                                }
                                break;
                            case 2:
                                ((MainActivity) context).setPushListFragment();
                                break;
                            case 3:
                                if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_COUPON")) {
                                    if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                        ((MainActivity) context).setViewPagerPosition(4);
                                    } else {
                                        ((MainActivity) context).setViewPagerPosition(3);
                                    }
                                }
                                break;
                            case 4:
                                // Under either coupon setting the store page opens only when
                                // PREF_USE_CART is true, so the coupon flag does not change the
                                // result.
                                if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_COUPON")) {
                                    if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                        ((MainActivity) context).setStoreFragment();
                                    }
                                } else {
                                    if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                        ((MainActivity) context).setStoreFragment();
                                    }
                                }
                                break;
                            case 5:

                                ((MainActivity) context).setSupportFragment();
                                break;
                            default:
                                break;
                        }

                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "PRODUCT":
                    if (context instanceof MainActivity) {
                        // The banner's action value is sent as the idx parameter of a
                        // GET_NOTICE_DETAIL request.
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("idx", contentvalue);

                        LogUtil.w("GET_NOTICE_DETAIL");

                        // This call returns at once and the result arrives later in the callback,
                        // which casts the context it receives to MainActivity.
                        new NetworkMgr(context, TR_ID.GET_NOTICE_DETAIL, param, new NetworkContextBridge() {
                            @Override
                            public void onReceived(Context context, boolean success, TR_ID tr_id, JSONObject jsonObj) {
                                try {
                                    String json = jsonObj.toString();
                                    Gson gson = new Gson();
                                    ResponseCategoryOne responseCategory = gson.fromJson(json, ResponseCategoryOne.class);
                                    // A reply without response, data or article opens nothing.
                                    CategoryDetailData detailData = responseCategory.getResponse().getData().getArticle();
                                    if (detailData == null) return;
                                    // The single article is wrapped in a one-element list and
                                    // opened at position 0, which is the list-and-index form that
                                    // category3DepthItemClicked takes.
                                    ArrayList<CategoryDetailData> list = new ArrayList<>();
                                    list.add(detailData);
                                    ((MainActivity) context).category3DepthItemClicked(list, 0, 0);
                                } catch (JsonSyntaxException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, true);

                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "CATEGORY":
                    if (context instanceof MainActivity) {
                        try {
                            // For CATEGORY the action value must be JSON object text carrying
                            // parent_idx, status, category_idx and title. Text that does not parse
                            // goes to the catch below, and nothing is opened.
                            JSONObject jsonObject = new JSONObject(contentvalue);

                            String parentidx = JsonUtil.getJsonString(jsonObject, "parent_idx");
                            String parentSatus = JsonUtil.getJsonString(jsonObject, "status");
                            String worksidx = JsonUtil.getJsonString(jsonObject, "category_idx");
                            String title = JsonUtil.getJsonString(jsonObject, "title");

                            // A parent_idx of "0" marks a top-level category, opened by title,
                            // status and category_idx. Any other value takes the second-level
                            // branch, which also uses the product index string stored in
                            // PREF_PRODUCT.
                            if ("0".equals(parentidx))  // 1Depth
                                ((MainActivity) context).category1DepthItemClicked(title, parentSatus, worksidx);
                            else {      // 2Depth
                                String worksIdxStr = PreferUtil.getPreferences(context, "PREF_PRODUCT");
                                ((MainActivity) context).category2DepthItemClicked(worksIdxStr, worksidx, title);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "SEARCH":
                    if (context instanceof MainActivity) {

                        ((MainActivity) context).setSearchFragment(contentvalue);

                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "LINK":
                    // LINK expects a full URI. If no app handles it, or startActivity throws for
                    // another reason, the error is logged with the raw value and nothing else
                    // happens.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(contentvalue));
                        LogUtil.d("배너액션 action_view 넘김");
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(contentvalue);
                    }
                    break;
                case "TEL":
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The value is a bare number, and the tel: scheme is added here so that
                        // ACTION_VIEW resolves to an app that handles phone URIs; for example,
                        // 1234 becomes tel:1234.
                        i.setData(Uri.parse("tel:" + contentvalue));
                        LogUtil.d("배너액션 action_view 넘김");
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(contentvalue);
                    }
                    break;
                case "IMG":
                    // IMG works from any context and passes the value under the img extra.
                    // SINGLE_TOP reuses an ImageActivity already on top instead of stacking
                    // another one. This startActivity is outside any try, so a failure reaches the
                    // caller.
                    Intent i = new Intent(context, ImageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("img", contentvalue);
                    LogUtil.d("배너액션 action_view 넘김");
                    context.startActivity(i);
                    break;
                case "APP":

                    // The package name is read from the android key of the action value's JSON; it
                    // stays empty when that value does not parse.
                    String packageName = "";

                    try {
                        JSONObject jsonObject = new JSONObject(contentvalue);
                        packageName = JsonUtil.getJsonString(jsonObject, "android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and the else branch then opens the market page for
                    // that package.
                    Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                    LogUtil.e("111   appIntent : " + appIntent);

                    if (appIntent != null) {
                        LogUtil.d("배너액션 action_view 넘김");
                        context.startActivity(appIntent);
                    } else {
                        LogUtil.e("111   appIntent : " + appIntent);

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets this start work from a context that is not an Activity,
                        // which Android requires for activities started outside one.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                        context.startActivity(marketIntent);

                    }
                    break;
            }

        }
    }

    /**
     * Forwards a banner that needs MainActivity to IntroActivity, marked with fromBanner and
     * carrying the whole banner under bannerdata. NEW_TASK allows the call from a context that is
     * not an Activity.
     */
    public static void tossIntro(Context context, NewBannerData bannerData) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromBanner", true);
        intent.putExtra("bannerdata", bannerData);
        LogUtil.d("배너액션 action_view 넘김");
        context.startActivity(intent);
    }


    /**
     * Follows the same dispatch as the NewBannerData overload, but the target comes from
     * getType_info, and an extra STORE case reads the store from getInfo. tossIntro and the market
     * fallback in this overload add no NEW_TASK flag, so they rely on the context being an
     * Activity.
     */
    public static void action(Context context, BannerData bannerData) {
        String type = bannerData.getType();
        String contentvalue = bannerData.getType_info();
        if (!TextUtils.isEmpty(type) && !TYPE_NOTHING.equals(type) &&
                !TextUtils.isEmpty(contentvalue)) {
            LogUtil.e("배너액션 :  " + type);
            LogUtil.e("배너액션 :  " + contentvalue);

            switch (type) {

                // The PAGE mapping and preference rules below match the first overload step for
                // step.
                case "PAGE":
                    if (context instanceof MainActivity) {

                        int index = -1;

                        if (PAGE_HOME.equals(contentvalue))
                            index = 0;
                        else if (PAGE_CART.equals(contentvalue))
                            index = 1;
                        else if (PAGE_PUSH.equals(contentvalue))
                            index = 2;
                        else if (PAGE_COUPON.equals(contentvalue))
                            index = 3;
                        else if (PAGE_STORE.equals(contentvalue))
                            index = 4;
                        else if (PAGE_MORE.equals(contentvalue))
                            index = 5;

                        switch (index) {
                            case 0:
                                ((MainActivity) context).setViewPagerPosition(0);
                                break;
                            case 1:
                                if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                    ((MainActivity) context).setCartFragment();
                                }
                                break;
                            case 2:
                                ((MainActivity) context).setPushListFragment();
                                break;
                            case 3:
                                if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_COUPON")) {
                                    if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                        ((MainActivity) context).setViewPagerPosition(4);
                                    } else {
                                        ((MainActivity) context).setViewPagerPosition(3);
                                    }
                                }
                                break;
                            case 4:
                                if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_COUPON")) {
                                    if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                        ((MainActivity) context).setStoreFragment();
                                    }
                                } else {
                                    if (PreferUtil.getPreferencesBoolean(context, "PREF_USE_CART")) {
                                        ((MainActivity) context).setStoreFragment();
                                    }
                                }
                                break;
                            case 5:

                                ((MainActivity) context).setSupportFragment();
                                break;
                            default:
                                break;
                        }

                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "PRODUCT":
                    if (context instanceof MainActivity) {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("idx", contentvalue);

                        LogUtil.w("GET_NOTICE_DETAIL");

                        new NetworkMgr(context, TR_ID.GET_NOTICE_DETAIL, param, new NetworkContextBridge() {
                            @Override
                            public void onReceived(Context context, boolean success, TR_ID tr_id, JSONObject jsonObj) {
                                try {
                                    String json = jsonObj.toString();
                                    Gson gson = new Gson();
                                    ResponseCategoryOne responseCategory = gson.fromJson(json, ResponseCategoryOne.class);
                                    CategoryDetailData detailData = responseCategory.getResponse().getData().getArticle();
                                    if (detailData == null) return;
                                    ArrayList<CategoryDetailData> list = new ArrayList<>();
                                    list.add(detailData);
                                    ((MainActivity) context).category3DepthItemClicked(list, 0, 0);
                                } catch (JsonSyntaxException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, true);

                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "CATEGORY":
                    if (context instanceof MainActivity) {
                        try {
                            JSONObject jsonObject = new JSONObject(contentvalue);

                            String parentidx = JsonUtil.getJsonString(jsonObject, "parent_idx");
                            String parentSatus = JsonUtil.getJsonString(jsonObject, "status");
                            String worksidx = JsonUtil.getJsonString(jsonObject, "category_idx");
                            String title = JsonUtil.getJsonString(jsonObject, "title");

                            if ("0".equals(parentidx))  // 1Depth
                                ((MainActivity) context).category1DepthItemClicked(title, parentSatus, worksidx);
                            else {      // 2Depth
                                String worksIdxStr = PreferUtil.getPreferences(context, "PREF_PRODUCT");
                                ((MainActivity) context).category2DepthItemClicked(worksIdxStr, worksidx, title);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "STORE":

                    // STORE reads the store from getInfo, not from the action value, yet the outer
                    // check still requires getType_info to be non-empty. With empty info nothing
                    // happens, not even the hand-off to IntroActivity.
                    if (!TextUtils.isEmpty(bannerData.getInfo())) {
                        if (context instanceof MainActivity) {
                            try {
                                Gson gson = new Gson();
                                // Gson builds a StoreData from the JSON in info; any parse or
                                // navigation error is caught broadly and only logged.
                                StoreData storeData = gson.fromJson(bannerData.getInfo(), StoreData.class);
                                ((MainActivity) context).storeD2ItemClicked(storeData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            tossIntro(context, bannerData);
                        }
                    }

                    break;
                case "SEARCH":
                    if (context instanceof MainActivity) {

                        ((MainActivity) context).setSearchFragment(contentvalue);

                    } else {
                        tossIntro(context, bannerData);
                    }
                    break;
                case "LINK":
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(contentvalue));
                        LogUtil.d("배너액션 action_view 넘김");
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(contentvalue);
                    }
                    break;
                case "TEL":
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("tel:" + contentvalue));
                        LogUtil.d("배너액션 action_view 넘김");
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(contentvalue);
                    }
                    break;
                case "IMG":
                    Intent i = new Intent(context, ImageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("img", contentvalue);
                    LogUtil.d("배너액션 action_view 넘김");
                    context.startActivity(i);
                    break;
                case "APP":

                    String packageName = "";

                    try {
                        JSONObject jsonObject = new JSONObject(contentvalue);
                        packageName = JsonUtil.getJsonString(jsonObject, "android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                    LogUtil.e("111   appIntent : " + appIntent);

                    if (appIntent != null) {
                        LogUtil.d("배너액션 action_view 넘김");
                        context.startActivity(appIntent);
                    } else {
                        LogUtil.e("111   appIntent : " + appIntent);

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // Unlike the NewBannerData overload, no NEW_TASK flag is added here.
                        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                        context.startActivity(marketIntent);

                    }
                    break;
            }

        }
    }

    /**
     * Makes the same hand-off as the NewBannerData version but without NEW_TASK, so the caller's
     * context must be able to start an activity directly, as an Activity can.
     */
    public static void tossIntro(Context context, BannerData bannerData) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.putExtra("fromBanner", true);
        intent.putExtra("bannerdata", bannerData);
        LogUtil.d("배너액션 action_view 넘김");
        context.startActivity(intent);
    }

}
