/*
 * Receives data messages from Firebase Cloud Messaging and saves each new one as a PushData row.
 * It then turns the message into a system notification, followed by either a popup or an in-app
 * refresh, and a launcher badge update. A message flows through onMessageReceived, checkPush, the
 * SqlDbMgr insert with a local NOTI broadcast, downloadImg, sendNotification and finally
 * showPopup. The image download is asynchronous, so the notification and everything after it may
 * run later in the AQuery callback. sendNotification stores the parsed push id in mNotiId before
 * notificationNotify reads it.
 */
package com.tornerex.u00817.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.IntroActivity;
import com.tornerex.u00817.activity.PushPopupActivity;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.WakeLocker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FcmListenerService extends FirebaseMessagingService implements NetworkBridge {

    // 알림 id 는 푸시 idx: PushPopupActivity 가 이 번호로 알림을 지운다
    private int mNotiId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessages) {
        // Only the data map drives the work below; a notification block, if there is one, is only
        // logged.
        Map<String, String> dataMap = remoteMessages.getData();
        LogUtil.w("MESS RECE 00001 메세지 수신 : " + dataMap.toString());
        LogUtil.d("MESS RECE From: " + remoteMessages.getFrom());
        LogUtil.d("MESS DATA SIZE : " + remoteMessages.getData().size());

        //payload가 있을 때.
        if (remoteMessages.getData().size() > 0) {
            LogUtil.d("MESS RECE DATA : " + remoteMessages.getData());
            // Each of these seven keys must be present, since toString is called directly on every
            // lookup. cnf_idx becomes the stored idx and idx becomes useIdx.
            String msg = dataMap.get("msg").toString();
            String img = dataMap.get("img").toString();
            String fullImgUrl = dataMap.get("full_image_url").toString();
            String category = dataMap.get("category").toString();
            String cnfIdx = dataMap.get("cnf_idx").toString();
            String idx = dataMap.get("idx").toString();
            String type = dataMap.get("type").toString();

            if (Common.isNotNullString(msg)) {
                LogUtil.d("MESS DATA : Common.isNotNullString(msg) :"+Common.isNotNullString(msg));

                //checkPush가 없으면 넘어갑니다. 이미 저장되어있는지 판단
                if (checkPush(cnfIdx)) {

                    LogUtil.d("MESS DATA : checkPush(cnfIdx) :"+checkPush(cnfIdx));
                    PushData pushData = new PushData();
                    pushData.setIdx(cnfIdx);
                    pushData.setMessage(msg);
                    pushData.setImg_url(img);
                    pushData.setFull_image_url(fullImgUrl);
                    pushData.setCategory(category);
                    pushData.setType(type);
                    pushData.setUseIdx(idx);
                    // showPopup later compares this arrival time in milliseconds against
                    // PREF_LAST_PLAY to get the badge count.
                    pushData.setDate(String.valueOf(System.currentTimeMillis()));
                    // The row is saved before the push-on preference is checked, so the message
                    // still lands in the list when notifications are switched off.
                    SqlDbMgr.getInstance(this).insertPushDatas(pushData);

                    // Lets any registered in-app receiver reload after the insert; the intent
                    // carries no extras.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTI"));
                    LogUtil.d("MESS DATA : LocalBroadcastManager :");
                    downloadImg(pushData);
                }
            }
        }

        if (remoteMessages.getNotification() != null) {
            LogUtil.d("MESS RECE BODY: " + remoteMessages.getNotification().getBody());
        }

        LogUtil.w("MESS RECE 00001 메세지 수신 END");
    }

    /**
     * 푸쉬 설정이 켜져 있으면 이미지를 url로부터 다운받은 뒤 notify를 합니다.
     * 이미지 url이 없으면 이미지 없이 notify 합니다.
     */
    private void downloadImg(final PushData data) {
        // With the preference off the method stops, so this message gets no notification, popup or
        // badge update.
        if(!PreferUtil.getPreferencesBoolean(this,"PREF_PUSH_ON")){
            LogUtil.d("MESS DATA : downloadImg : return ");
            return;
        }
        if (Common.isNotNullString(data.getFull_image_url())) {
            LogUtil.d("MESS DATA : Common.isNotNullString(data.getFull_image_url()) ");
            AQuery aq = new AQuery(this);
            // AQuery fetches the bitmap asynchronously and calls back later, so this method
            // returns before any notification is posted.
            aq.ajax(data.getFull_image_url(), Bitmap.class, new AjaxCallback<Bitmap>() {

                @Override
                public void callback(String url, Bitmap object, AjaxStatus status) {
                    super.callback(url, object, status);
                    // A failed download leaves object null, and then the notification goes out
                    // without the picture.
                    if (object != null) {
                        // The wake lock is taken only when the image arrived. A handler releases
                        // it 10000 ms later, which keeps the device awake while the notification
                        // goes out.
                        WakeLocker.acquire(FcmListenerService.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WakeLocker.release();
                            }
                        }, 10000);

                        LogUtil.d("MESS DATA : sendNotification(object, data.getMessage(), data.getIdx(), data) ");
                        sendNotification(object, data.getMessage(), data.getIdx(), data);
                    } else {
                        sendNotification(null, data.getMessage(), data.getIdx(), data);
                    }
                }
            });
        } else {
            // Without an image URL the notification is posted at once with text only.
            sendNotification(null, data.getMessage(), data.getIdx(), data);
        }
    }

    /**
     * 푸쉬 메세지가 오면 팝업을 띄우거나 갱신을 알리고, 뱃지 수를 갱신합니다.
     */
    private void showPopup(PushData data) {
        // The app counts as shown only if a process named exactly as the package reports
        // IMPORTANCE_FOREGROUND.
        boolean isActivityFound = false;
        //현재 실행중인 어플리케이션이 있는지 확인한다.
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo processInfo : processInfos){
            //포그라운드 앱 확인
            if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                if (processInfo.processName.equals(this.getPackageName())) {
                    isActivityFound = true;
                    break;
                }
            }
        }
        // In the background, the popup activity is started in a new task with the push idx. In the
        // foreground, the running screens get PUSH_REFRESH with the same idx instead.
        if (isActivityFound == false) {
            LogUtil.e("MESS RECE 푸시가 옵니다.  " + data.getCategory());
            Intent intent = new Intent(this, PushPopupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("idx", data.getIdx());
            LogUtil.d("MESS RECE 푸시팝업 액티비티 넘김");
            startActivity(intent);
        } else {
            LogUtil.d("MESS RECE 푸시에서 PUSH_REFRESH 로 넘김");
            Intent intent = new Intent("PUSH_REFRESH");
            intent.putExtra("idx", data.getIdx());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        int pushCnt = 0;

        ArrayList<PushData> newPushList = SqlDbMgr.getInstance(this).selectPushDatas();

        // The badge counts stored pushes newer than this time. For example, dates 1000, 2000 and
        // 3000 against a last time of 1500 give 2. With no saved time the default 0 counts every
        // row.
        long lastTime = PreferUtil.getPreferenceslong(this, "PREF_LAST_PLAY", 0);

        for (PushData pd : newPushList) {
            if (Long.valueOf(pd.getDate()) > lastTime) {
                pushCnt++;
            }
        }
        // Sends the count as a system-wide broadcast that names this package and IntroActivity as
        // the badged class.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", getPackageName() + ".activity.IntroActivity");
        intent.putExtra("badge_count", pushCnt);
        sendBroadcast(intent);
    }

    /**
     * 푸쉬 알림을 띄웁니다. icon이 있으면 큰 그림으로, 없으면 긴 텍스트로 보여줍니다.
     */
    private void sendNotification(Bitmap icon, String message, String pushIdx, PushData data) {
        LogUtil.e("sendNotification   :" + pushIdx+"push : "+data);
        // A non-numeric idx makes parseInt throw before anything is posted. The parsed value
        // reaches notificationNotify through mNotiId.
        mNotiId = Integer.parseInt(pushIdx);
        // A random request code from 0 to 9999 keeps the PendingIntents apart. FLAG_CANCEL_CURRENT
        // replaces any existing one with the same code, so its category extra is fresh.
        int requestID = (int) (Math.random() * 10000);


        Intent intent = new Intent(this, IntroActivity.class);
        // Tapping the notification opens IntroActivity with the push category as an extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("category", data.getCategory());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID /* Request code */, intent, PendingIntent.FLAG_CANCEL_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android O a channel is required. Creating it again with the same id does not reset
        // it, and that id must match the channel id given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Example Store",
                    "Example Store", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Example Store 푸쉬");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Alternating off and on durations in milliseconds, starting with a 100 ms wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setLockscreenVisibility(0);
            notificationManager.createNotificationChannel(channel);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The title comes from the saved PREF_APP_NAME preference. On Jelly Bean and later, this
        // style is replaced by one of the styles set below.
        NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle().setBigContentTitle(PreferUtil.getPreferences(FcmListenerService.this, "PREF_APP_NAME"))
                .setSummaryText(message).bigPicture(icon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Example Store").setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(largeIcon)
                .setContentTitle(PreferUtil.getPreferences(FcmListenerService.this, "PREF_APP_NAME"))
                .setContentText(message).setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE).setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setStyle(bps);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            notificationBuilder.setLargeIcon(largeIcon);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // With a bitmap the expanded view shows the picture; without one it shows the full
            // message text.
            if (icon != null) {
                NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle();
                picStyle.bigPicture(icon);
                notificationBuilder.setStyle(picStyle);
                notificationNotify(notificationManager, notificationBuilder.build());
            } else {
                bigTextStyle.bigText(message);
                notificationBuilder.setStyle(bigTextStyle);
                notificationNotify(notificationManager, notificationBuilder.build());
            }
        } else {
            notificationNotify(notificationManager, notificationBuilder.build());
        }
        // Popup and badge work runs only after the notification is posted, and only on this path.
        showPopup(data);
    }

    /**
     * Posts under mNotiId, so a later notification with the same id replaces this one instead of
     * adding another.
     */
    public void notificationNotify(NotificationManager notificationManager, Notification notification) {
        notificationManager.notify(mNotiId, notification);
    }

    /**
     * True only for a non-empty cnf_idx that SqlDbMgr does not already hold.
     */
    private boolean checkPush(String cnfIdx) {
        if (!TextUtils.isEmpty(cnfIdx) && !SqlDbMgr.getInstance(this).existsPushData(cnfIdx)) {
            return true;
        }

        return false;

    }

    @Override
    public void onReceived(boolean success, TR_ID id, JSONObject payload) {

    }

}
