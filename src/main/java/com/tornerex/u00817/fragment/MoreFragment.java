package com.tornerex.u00817.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tornerex.u00817.R;
import com.tornerex.u00817.listener.OnTermsResult;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.popup.PopupTerms;
import com.tornerex.u00817.service.TopViewService;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.ShareUtil;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.UIHelper;
import com.tornerex.u00817.utils.Utils;
import com.tornerex.u00817.widget.StausBarWidget;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements NetworkBridge {

	private RelativeLayout frameInfo, frameNotice;
	private RelativeLayout frameMsg, frameStore;
	private RelativeLayout frameCart, frameOrder;
	private RelativeLayout frameGift, framePoint;
	
	private Button btnKakao, btnFace, btnTwit, btnSms, btnEmail;
	private RelativeLayout frameTerms, framePrivacy, frameProvide;
	private LinearLayout secondFrame, frameNewMore;
	
	private TextView tvVersion, tvTitleTerms;
	private LinearLayout frameAllTerms;
	
	private CheckBox cbPush;
	
	private RelativeLayout frameHotsale;
	private SwitchCompat hotsaleSwitch;
	private RelativeLayout frameQuick;
	private SwitchCompat quickSwitch;
	
	private TextView tvHotsaleTitle;
	private TextView tvQuickTitle;
	
	private RelativeLayout frameMarketing;
	
	private AQuery mAQuery;
	
	public static MoreFragment newInstance() {
		return new MoreFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Mapping Ui
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(getActivity());
		setComponent();
	}
	
	private void setComponent() {
		
		if (!PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART")) {
			frameCart.setVisibility(View.INVISIBLE);
			frameOrder.setAlpha(0.3f);
			frameOrder.setEnabled(false);
		}
		
		frameNewMore.setVisibility(View.VISIBLE);
		secondFrame.setVisibility(View.GONE);
		
		cbPush.setChecked(PreferUtil.getPreferencesBoolean(getActivity(), "PREF_PUSH_ON"));
		cbPush.setOnClickListener(clickListener);

		hotsaleSwitch.setChecked(PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_HOT_SALE_MENU"));
		hotsaleSwitch.setOnCheckedChangeListener(switchChangeListener);
		quickSwitch.setChecked(PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_QUICK_MENU"));
		quickSwitch.setOnCheckedChangeListener(switchChangeListener);

		// 고객센터
		frameInfo.setOnClickListener(clickListener);
		frameNotice.setOnClickListener(clickListener);
		frameMsg.setOnClickListener(clickListener);
		
		// 이용내역
		frameStore.setOnClickListener(clickListener);
		frameCart.setOnClickListener(clickListener);
		frameOrder.setOnClickListener(clickListener);
		frameGift.setOnClickListener(clickListener);
		framePoint.setOnClickListener(clickListener);
		
		// 공유
		btnKakao.setOnClickListener(clickListener);
		btnFace.setOnClickListener(clickListener);
		btnTwit.setOnClickListener(clickListener);
		btnSms.setOnClickListener(clickListener);
		btnEmail.setOnClickListener(clickListener);
		
		// 약관
		frameTerms.setOnClickListener(clickListener);
		framePrivacy.setOnClickListener(clickListener);
		frameProvide.setOnClickListener(clickListener);
		
		frameMarketing.setOnClickListener(clickListener);		
		
		tvVersion.setText(Utils.getAppVersion(getActivity()));
		tvVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cnt++;
				
				// every tenth tap reports the push token for debugging
				if (cnt % 10 == 0) {
					HashMap<String, Object> param = new HashMap<>();
					param.put("text", PreferUtil.getPreferences(getActivity(), "PREF_GCM_ID"));
					param.put("tag", "pushToken");
					param.put("appName", PreferUtil.getPreferences(getActivity(), "PREF_APP_NAME"));
					
					new AQuery(getActivity()).ajax("https://bugreport.store.example/log", param, String.class, new AjaxCallback<String>() {
					});
				}
			}
		});
					
		tvTitleTerms.setVisibility(View.VISIBLE);
		frameAllTerms.setVisibility(View.VISIBLE);
	}
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PreferUtil.setPreferencesBoolean(getActivity(), "PREF_PUSH_ON", isChecked);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()) {
			case R.id.hotsaleSwitch : 
				PreferUtil.setPreferencesBoolean(getActivity(), "PREF_USE_HOT_SALE_MENU", isChecked);
				
				if (isChecked) {
					StausBarWidget.addWidget(getActivity());
				} else {
					StausBarWidget.removeWidget(getActivity());
				}
				break;
			
			case R.id.quickSwitch :
				PreferUtil.setPreferencesBoolean(getActivity(), "PREF_USE_QUICK_MENU", isChecked);
				
				if (isChecked) {
					getActivity().startService(new Intent(getActivity(), TopViewService.class));
				} else {
					getActivity().stopService(new Intent(getActivity(), TopViewService.class));
				}
				break;
			}
		}
	};
		
	private AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {
			super.callback(url, json, status);
			if (json == null) {
				return;
			}
			try {
				if (url.equals("https://api.store.example/terms")) {
					showTermsContent(json.getString("description"));
				} else if (url.equals("https://api.store.example/information_collection")) {
					showPrivacyContent(json.getString("description"));
				} else if (url.equals("https://api.store.example/information_provide")) {
					showProvideContent(json.getString("description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			// Customer Center
			case R.id.frameInfo :
				getMain().setInformationFragment();
				break;
			case R.id.frameNotice :
				getMain().setNoticeListFragment();
				break;
			case R.id.frameMsg :
				getMain().setPushListFragment();
				break;
			// Used History
			case R.id.frameStore :
				boolean useCart = PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_CART");
				boolean useCoupon = PreferUtil.getPreferencesBoolean(getActivity(), "PREF_USE_COUPON");
				
				if (useCoupon) {
					if (useCart) {
						getMain().setViewPagerPosition(5);
					} else {
						getMain().setViewPagerPosition(4);
					}
				} else {
					if (useCart) {
						getMain().setViewPagerPosition(4);
					} else {
						getMain().setViewPagerPosition(3);
					}
				}
				break;
			case R.id.frameCart :
				getMain().setCartFragment();
				break;
			case R.id.frameOrder :
				getMain().setOrderListFragment();
				break;
			case R.id.frameGift :
				getMain().setGiftFragment();
				break;
			case R.id.framePoint :
				getMain().setPointCardFragment();
				break;
			// Share app
			case R.id.btnKakao :
				ShareUtil.shareKakao(getActivity());
				break;
			case R.id.btnFace :
				ShareUtil.shareFacebook(getActivity());
				break;
			case R.id.btnTwit :
				ShareUtil.shareTwitter(getActivity());
				break;
			case R.id.btnSms :
				ShareUtil.shareSms(getActivity());
				break;
			case R.id.btnEmail :
				ShareUtil.shareEmail(getActivity());
				break;
			// Terms
			case R.id.frameTerms :
				mAQuery.ajax("https://api.store.example/terms", JSONObject.class, callback);				
				break;
			case R.id.framePrivacy :
				mAQuery.ajax("https://api.store.example/information_collection", JSONObject.class, callback);				
				break;
			case R.id.frameProvide :
				mAQuery.ajax("https://api.store.example/information_provide", JSONObject.class, callback);				
				break;
				
			// Marketing set
			case R.id.frameMarketing :
			case R.id.cbPush :
				showTermsSelect();
				break;
			}
		}
	};

	private void showTermsContent(String desc) {
		PopupDialog.showAlert(getActivity(), getString(R.string.dialog_title_terms), desc, null);
	}
	
	private void showPrivacyContent(String desc) {
		PopupDialog.showAlert(getActivity(), getString(R.string.dialog_title_privacy), desc, null);
	}
	
	private void showProvideContent(String desc) {
		PopupDialog.showAlert(getActivity(), getString(R.string.dialog_title_provide), desc, null);
	}
	
	private void showTermsSelect() {	
		PopupTerms.showMarketing(getActivity(), new OnTermsResult() {

			@Override
			public void onResult(boolean isAgree) {
				cbPush.setChecked(isAgree);	
				if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_PUSH_ON") != isAgree) {
					PreferUtil.setPreferencesBoolean(getActivity(), "PREF_PUSH_ON", isAgree);
					
					// 서버에 PUSH  데이터 전송
					requestMarketingFlag(isAgree);					
					requestPushRegist();
				}	
			}

			@Override
			public void onCanceled() {
				cbPush.setChecked(PreferUtil.getPreferencesBoolean(getActivity(), "PREF_PUSH_ON"));
			}
		});
	}
	
	private void requestMarketingFlag(boolean isAgree) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("agree", isAgree ? "Y" : "N");
		LogUtil.w("MARKETING_FLAG");
		new NetworkMgr(getActivity(), TR_ID.MARKETING_FLAG, params, this, false);
	}
	
	private void requestPushRegist() {
		HashMap<String, Object> params = new HashMap<>();
		LogUtil.w("REGIST_PUSH");
		new NetworkMgr(getActivity(), TR_ID.REGIST_PUSH, params, this);
	}
	
	private int cnt;

	@Override
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject resObj) {
		if (isSuccess && trId == TR_ID.MARKETING_FLAG) {
			LogUtil.e("  " + trId + "  :  " + resObj);
			
			String content;
			if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_PUSH_ON")) {
				content = getString(R.string.marketing_agree, TimeUtils.getLogTime(System.currentTimeMillis(), 3));
			} else {
				content = getString(R.string.marketing_not_agree, TimeUtils.getLogTime(System.currentTimeMillis(), 3));
			}
			PopupDialog.showAlert(getActivity(), getString(R.string.dialog_title_marketing), content, null);
		}
	}
}
