package com.tornerex.u00817.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.TypeRef;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.dto.push.PushServerData;
import com.tornerex.u00817.network.NetworkContextBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 자동 푸시 체크: MainActivity 의 알람이 한 시간마다 보내는 <package>.PUSH_CHECK 를 받아 이 기기의 푸시 목록을
 * 서버에서 받고, 아직 없는 푸시만 FcmListenerService 처럼 저장한 뒤 NOTI 를 보낸다.
 */
public class PushCheckReceiver extends BroadcastReceiver implements NetworkContextBridge {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.w("GET_PUSH_LIST");
        new NetworkMgr(context, TR_ID.GET_PUSH_LIST, new HashMap<String, Object>(), this, false);
    }

    /**
     * 성공("00")과 푸시 없음("03", 빈 목록)만 온다.
     */
    @Override
    public void onReceived(Context ctx, boolean success, TR_ID trId, JSONObject json) {
        LogUtil.e("  " + trId + "  :  " + json);
        TypeRef<ArrayList<PushServerData>> typeRef = new TypeRef<ArrayList<PushServerData>>() {
        };
        // Reads the list at $.response.data.pushs. For "03" this is an empty list, and the NOTI
        // broadcast below still goes out.
        ArrayList<PushServerData> pushs = JsonPath.using(JsonPathUtil.getGsonConf()).parse(json.toString()).read("$.response.data.pushs", typeRef);

        SqlDbMgr db = SqlDbMgr.getInstance(ctx);
        // 읽음/삭제가 date 로 찾으므로 한 번에 받은 푸시끼리도 date 가 겹치지 않게 한다
        long date = System.currentTimeMillis();
        for (PushServerData push : pushs) {
            // Pushes already stored are skipped, so hourly checks that return the same list never
            // insert a duplicate row.
            if (db.existsPushData(push.getIdx())) continue;
            PushData pushData = new PushData();
            pushData.setIdx(push.getIdx());
            pushData.setMessage(push.getMessage());
            pushData.setImg_url(push.getImg_url());
            pushData.setFull_image_url(push.getFull_image_url());
            pushData.setCategory(push.getCategory());
            pushData.setType(push.getPush_type());
            pushData.setUseIdx(push.getDivision_idx());
            // The post-increment gives each new push its own date. With a start of 1000, three new
            // pushes get 1000, 1001 and 1002.
            pushData.setDate(String.valueOf(date++));
            db.insertPushDatas(pushData);
        }

        // Sent even when nothing new was stored, so listeners refresh after every check.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("NOTI"));
    }
}
