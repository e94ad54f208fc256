/*
 * Shows a popup over the lock screen for a push message whose idx comes in the launch intent,
 * loading its image, text, type and category from the local database. The window flags are set on
 * creation and again on each PUSH_REFRESH broadcast. Handler message 0 clears them and releases
 * the wake lock DELAY_FINISH later, unless a touch or click cancels it first. When the banner
 * preference is on, a banner list is requested, and its "P0901" entries drive either one fixed
 * banner or a rotation. The rotation is timed by each banner's view_time through HANDLER_MSG_PUSH
 * messages. The show button passes idx, and category when it is not "0", to the intro screen and
 * cancels the notification whose id is idx.
 */
package com.tornerex.u00817.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.db.SqlDbMgr;
import com.tornerex.u00817.dto.newbanner.NewBannerData;
import com.tornerex.u00817.dto.newbanner.NewBannerJSON;
import com.tornerex.u00817.dto.push.PushData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.BannerAction;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.WakeLocker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PushPopupActivity extends BaseActivity implements NetworkBridge {
	/**
	 * Milliseconds (20 seconds) before message 0 clears the lock-screen flags and releases the
	 * wake lock; the handler does not finish the activity.
	 */
	private static final long DELAY_FINISH = 20000;

	/**
	 * Filled by setData from the stored push row; idx is kept as the string key, and it is also
	 * parsed as the notification id when the popup is left through the show button.
	 */
	private String idx,
			msg,
			img,
			type,
			category;
	private AQuery mAQuery;
	/**
	 * Holds only banners whose scene is "P0901", appended in onReceived in the order of the
	 * response.
	 */
	private ArrayList<NewBannerData> bannerDatas = new ArrayList<>();
	/**
	 * Index of the next banner to show; it goes up after each display and is reset to 0 when it
	 * runs past the end of bannerDatas.
	 */
	private int timerCnt;
	private ImageView ivBanner;
	/**
	 * What value of the rotation messages, kept apart from 0 so that cancelling the timeout never
	 * stops the rotation.
	 */
	private int HANDLER_MSG_PUSH = 99999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 잠금화면 위까지이니...
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		setContentView(R.layout.activity_push_popup_banner);
		mAQuery = new AQuery(this);
		// Registered once here and unregistered in onDestroy, so a refresh also reaches a paused popup.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("PUSH_REFRESH"));

		LogUtil.e("푸시 받고 팝업발생..");
		// setData must run before setComponent, because setComponent reads img, msg and type from
		// the fields it fills.
		setData();
		setComponent();

		// The same preference hides ivBanner in setComponent, so no request is made for a banner
		// that is not shown.
		if(PreferUtil.getPreferencesBoolean(this, "PREF_USE_PUSH_BANNER")) {
			requestNewBannerData();
		}

		// Starts the timeout; the show and close buttons, touches and the click listener remove
		// message 0 to cancel it.
		handler.sendEmptyMessageDelayed(0, DELAY_FINISH);

		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder().setCategory("푸시").setAction("팝업 열림").build());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

     	// Rotation restarts only with two or more banners; the first delay is the first banner's
     	// view_time in milliseconds, which must parse as a long. A chain still running is replaced.
     	if (handler != null && bannerDatas != null && bannerDatas.size() > 1) {
			LogUtil.e("베스트 광고 부활");
			handler.removeMessages(HANDLER_MSG_PUSH);
			handler.sendEmptyMessageDelayed(HANDLER_MSG_PUSH,
					Long.parseLong(bannerDatas.get(0).getView_time()));
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();

		if (handler != null && bannerDatas != null && bannerDatas.size() > 1) {
			LogUtil.e("베스트 광고 제거");
			handler.removeMessages(HANDLER_MSG_PUSH);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// 트래킹 전송
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder().setCategory("푸시").setAction("백버튼").build());
		}
	}

	/*************************************************************
	 * 받아온 Idx 로 DB 에서 데이터 가져와서 팝업을 그린다.
     *************************************************************/
	private void setData() {
		idx = getIntent().getStringExtra("idx");

		SqlDbMgr db = SqlDbMgr.getInstance(getThisContext());
		// Row lookup by the idx string; its four fields overwrite the previous values, so a
		// refresh replaces all of them.
		PushData pushData = db.selectPushDataIdx(idx);

		img = pushData.getFull_image_url();
		msg = pushData.getMessage();
		type = pushData.getType();
		category = pushData.getCategory();
	}

	/*************************************************************
	 * 컴포넌트 세팅 부분
	 *************************************************************/
	private void setComponent() {
		// 컴포넌트
		ImageView ivPush = (ImageView)findViewById(R.id.ivPush);		// 배경
		ImageView ivIcon = (ImageView)findViewById(R.id.ivIcon);		// 아이콘
		TextView tvMsg = (TextView)findViewById(R.id.tvMsg);			// 메세지
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);		// 타이틀
		TextView tvShow = (TextView)findViewById(R.id.tvShow);
		TextView tvClose = (TextView)findViewById(R.id.tvClose);
		ScrollView scrollViewPopup = (ScrollView) findViewById(R.id.scrollViewPopup);
		ivBanner = (ImageView) findViewById(R.id.ivBanner);

		if(!PreferUtil.getPreferencesBoolean(this, "PREF_USE_PUSH_BANNER")) {
			ivBanner.setVisibility(View.GONE);
		}


		ivIcon.setImageResource(R.mipmap.ic_launcher);
		tvTitle.setText(PreferUtil.getPreferences(this, "PREF_APP_NAME"));

		// A non-empty image URL is loaded through AQuery with icon_comingsoon as the fallback, and
		// tapping it goes to onClickListener, which opens the enlarged view; without a URL the
		// view is hidden.
		if (Common.isNotNullString(img)) {
			mAQuery.id(ivPush).image(
					img,
					true,
					true,
					0,
					R.drawable.icon_comingsoon).clicked(onClickListener);
		} else {
			ivPush.setVisibility(View.GONE);
		}

		mAQuery.id(tvMsg).text(msg).clicked(onClickListener);

		scrollViewPopup.setOnTouchListener(onTouchListener);

		// Only a type containing "coupon" changes the button text; other types keep the layout's
		// default label.
		if(!TextUtils.isEmpty(type) && type.contains("coupon")) {
			tvShow.setText(R.string.button_coupon_receive);
		}

		tvShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.e("보러가기... category  : " + category);
				LogUtil.e("보러가기... idx  : " + idx);
				LogUtil.D("푸시받고 보러가기 클릭함...");
				// Removing message 0 first keeps the timeout from changing the window flags while
				// the popup is being left.
				handler.removeMessages(0);

				if (mTracker != null) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("푸시").setAction("보러가기").build());
				}

				// Both branches start IntroActivity with fromPush and idx; only a category other
				// than "0" is passed on. Integer.parseInt(idx) then needs idx to be a numeric
				// string to cancel the notification.
				if("0".equals(category)) {
					LogUtil.d("카테고리 데이터가 없음 인트로로 화면으로 넘긴다.");
					Intent introIntent = new Intent(getThisContext(), IntroActivity.class);
					introIntent.putExtra("fromPush", true);
					introIntent.putExtra("idx", idx);
					LogUtil.d("인트로 액티비티 넘김");
					startActivity(introIntent);
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(idx));
					finish();
				} else {
					LogUtil.d("카테고리 데이터가 있어서 인트로에서 전단상로 넘긴다.");
					Intent introIntent = new Intent(getThisContext(), IntroActivity.class);
					introIntent.putExtra("fromPush", true);
					introIntent.putExtra("idx", idx);
					introIntent.putExtra("category", category);
					LogUtil.d("인트로 액티비티 넘김");
					startActivity(introIntent);
					((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(idx));
					finish();
				}
			}
		});

		tvClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.D("푸시받고 닫기 누름.");
				handler.removeMessages(0);

				if (mTracker != null) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("푸시").setAction("닫기").build());
				}

				finish();
			}
		});

	}


	/*************************************************************
	 * 핸들러 부분
	 *************************************************************/
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Timeout: undoes the five flags added in onCreate and in the receiver, then turns off
			// and releases the wake lock.
			if ( msg.what == 0 ) {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
								WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
								WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
								WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
				WakeLocker.off(PushPopupActivity.this);
				WakeLocker.release();
			}

			if ( msg.what == HANDLER_MSG_PUSH ) {
				if ( bannerDatas != null && bannerDatas.size() > 1 ) {
					NewBannerData data;
					try {
						// Past the end, get throws and the rotation wraps. With three banners, the
						// first shows index 0 and sets timerCnt to 1; ticks then show 1 and 2; the
						// next tick fails on 3, shows 0, and timerCnt becomes 1 again.
						data = bannerDatas.get(timerCnt);
					} catch (Exception e) {
						data = bannerDatas.get(0);
						timerCnt = 0;
					}

					//이미 ImageView로 갖고 계시니 setImage 하면 되는거이죠...
					LogUtil.i("bannerData  :" + data);

					final NewBannerData finalData = data;
					mAQuery.id(ivBanner)
							.image(data.getFull_image(), true, true, 0, 0, null, AQuery.FADE_IN)
							.clicked(new OnClickListener() {
								@Override
								public void onClick(View view) {
									bannerClick(finalData, PushPopupActivity.this);
									BannerAction.action(getThisContext(), finalData);
								}
							});

					timerCnt++;

					// The next tick waits for the view_time of the banner just shown, so each
					// banner stays up for its own time; that value must parse as a long.
					handler.sendEmptyMessageDelayed(HANDLER_MSG_PUSH, Long.parseLong(data.getView_time()));
				}
			}
		}
	};

	/**
	 * Any touch on the scroll area cancels the timeout; returning false leaves the touch to the
	 * ScrollView, so scrolling still works.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handler.removeMessages(0);
			return false;
		}
	};


	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks from both ivPush and tvMsg cancel the timeout, but only ivPush opens the full
			// image.
			handler.removeMessages(0);
			// 이미지 눌렀을때 처리부분
			if (v.getId() == R.id.ivPush) {
				LogUtil.e("이미지 클릭했음...");
				/*
				 *  이미지를 확대해서 보여줌.
				 */
				Intent mIntent = new Intent(getThisContext(), ImageActivity.class);
				// SINGLE_TOP keeps a second ImageActivity from being stacked if one is already on
				// top.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mIntent.putExtra("img", img);
				LogUtil.d("이미지 액티비티 넘김");
				startActivity(mIntent);
			}
		}
	};

	/*************************************************************
	 * 브로드캐스트 리시버 부분
	 *************************************************************/
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Flags are set again because message 0 may already have cleared them for the previous
			// push.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			// setData reads idx from the activity intent, so the new idx goes there.
			getIntent().putExtra("idx", intent.getStringExtra("idx"));

			// setComponent rebinds every view and listener with the new idx's data.
			setData();
			setComponent();

			// The earlier countdown is dropped, so the full time runs again for the new push.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, DELAY_FINISH);
		}
	};

	@Override
	public void onReceived(boolean success, TR_ID trId, JSONObject result) {
		if ( success ) {
			LogUtil.e("  " + trId + "  :  " + result);
			LogUtil.e("  " + trId + "  :  " + result);

			// Only the banner-list response is handled; the replies to bannerClick reach this
			// method too, since the activity is their bridge, and are ignored.
			if ( trId == TR_ID.GET_NEW_BANNER_LIST ) {
					Gson gson = new Gson();
					NewBannerJSON json = gson.fromJson(result.toString(), NewBannerJSON.class);
					// The count comes as a string and is parsed; a count of 0 leaves bannerDatas
					// untouched and ivBanner as it was.
					if ( Integer.parseInt(json.getResponse().getData().getCount()) > 0 ) {

						LogUtil.e(json);

						for (int i=0; i<json.getResponse().getData().getResp().size(); i++) {
							String scene = json.getResponse().getData().getResp().get(i).getScene();
							switch (scene) {
								case "P0901" :
									bannerDatas.add(json.getResponse().getData().getResp().get(i));
									break;
							}
						}

						if ( bannerDatas != null && bannerDatas.size() >= 1 ) {
							// One banner is shown fixed, with no rotation messages.
							if ( bannerDatas.size() == 1 ) {
								LogUtil.e("배너 들어온거지???  " + "배너가 한개..");
								mAQuery.id(ivBanner).image(bannerDatas.get(0).getFull_image(), true, true)
										.clicked(new OnClickListener() {
											@Override
											public void onClick(View v) {
												bannerClick(bannerDatas.get(0), PushPopupActivity.this);
												BannerAction.action(getApplicationContext(), bannerDatas.get(0));
											}
										});
							} else {
								// On the first response timerCnt is 0, so this shows the first
								// banner.
								final NewBannerData data = bannerDatas.get(timerCnt);

								LogUtil.e("배너 들어온거지? " + "배너가 2개 이상");
								LogUtil.e("배너 들어온거지??? 핸들러 돌리나??");

								LogUtil.e("핸들러에서 여기와서 다시보내나??  : " + !ivBanner.isShown());

								mAQuery.id(ivBanner)
										.image(data.getFull_image(), true, true)
										.clicked(new OnClickListener() {
											@Override
											public void onClick(View v) {
												bannerClick(data, PushPopupActivity.this);
												BannerAction.action(getApplicationContext(), data);

											}
										});

								// The handler's first tick follows this banner's view_time and
								// shows the next index, because timerCnt++ runs before it.
								handler.sendEmptyMessageDelayed(HANDLER_MSG_PUSH, Long.parseLong(data.getView_time()));

								timerCnt++;
							}
						} else {
							LogUtil.e("배너 등록이 하나도 없습니다.");
							// No "P0901" entry among the results hides the banner area.
							ivBanner.setVisibility(View.GONE);
						}
					}
			}
		}
	}


	/*************************************************************
	 * 새로운 베너 가져오기...
	 *************************************************************/
	private void requestNewBannerData() {
		final HashMap<String,Object> param = new HashMap<String,Object>();

		LogUtil.w("GET_NEW_BANNER_LIST");
		// The response comes back through onReceived, since this activity is passed as the bridge.
		new NetworkMgr(this, TR_ID.GET_NEW_BANNER_LIST, param, this, false);
	}

	/**
	 * Reports a banner tap, sending the banner's idx as ukey; the result goes to the given bridge.
	 */
	public void bannerClick(NewBannerData bannerData, NetworkBridge bridge) {
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("ukey", bannerData.getIdx());

		new NetworkMgr(this, TR_ID.GET_NEW_BANNER_CLICK, param, bridge);
	}

}
