/*
 * Shows two server-fetched coupon lists, a general one and the user's own, and lets two tab
 * buttons switch between them. Each button click and the initial view setup call a request method,
 * which restyles the tab buttons and sends a request through NetworkMgr with this fragment as the
 * NetworkBridge callback. onReceived parses the JSON with Gson, rewrites each item's image fields
 * into full addresses, and hands the list to a lazily created adapter. While the fragment is
 * resumed, a local "COUPON_REFRESH" broadcast reloads a list, and a one-shot preference flag can
 * force the user's own list.
 */
package com.tornerex.u00817.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.CouponListAdapter;
import com.tornerex.u00817.adapter.MyCouponListAdapter;
import com.tornerex.u00817.dto.ResponseCouponList;
import com.tornerex.u00817.dto.ResponseMyCouponList;
import com.tornerex.u00817.dto.coupon.CouponData;
import com.tornerex.u00817.dto.coupon.MyCouponData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CouponFragment extends BaseFragment implements NetworkBridge {

	private FrameLayout frame1, frame2;
	private Button btnCoupon, btnMyCoupon;
	private ListView listView, listViewMy;
	private CouponListAdapter couponAdapter;
	private MyCouponListAdapter myCouponAdapter;
	/**
	 * Dispatches by view id, so one listener serves both tab buttons; each branch restyles the
	 * buttons and starts its request.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCoupon:
				requestCouponList();
				break;
			case R.id.btnMyCoupon:
				requestMyCouponList();
				break;
			}
		}
	};

	public static CouponFragment newInstance() {
		return new CouponFragment();
	}

	public CouponFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so refresh broadcasts are only acted on
		// while the fragment is in the foreground.
		IntentFilter filter = new IntentFilter("COUPON_REFRESH");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				broadcastReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No view field is assigned anywhere else in this class, so this mapping must run before
		// setComponent touches the buttons and lists.
		UIHelper.mappingViews(this);
		setComponent();
		// The first load always shows the general list, and the request also highlights the first
		// tab button.
		requestCouponList();
	}

	private void setComponent() {
		btnCoupon.setOnClickListener(clickListener);
		btnMyCoupon.setOnClickListener(clickListener);
		// footer
		listView.addFooterView(getFooterView());
		listViewMy.addFooterView(getFooterView());
	}

	private View getFooterView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.item_footer_empty, null);
	}

	/**
	 * The first call builds an adapter subclass whose item click opens the coupon detail screen
	 * through getMain(). Later calls reuse it, swap in the new data and assign it to the ListView
	 * again so the rows are rebuilt.
	 */
	private void setList(ArrayList<CouponData> arrList) {
		if (couponAdapter == null) {
			couponAdapter = new CouponListAdapter(getActivity(), arrList) {

				@Override
				public void itemClicked(CouponData couponData) {
					getMain().setCouponDetailFragment(couponData);
				}
			};
			listView.setAdapter(couponAdapter);
		} else {
			couponAdapter.setList(arrList);
			listView.setAdapter(couponAdapter);
		}
	}

	/**
	 * Follows the same lazy pattern as setList, with a click that opens the user-coupon detail
	 * screen.
	 */
	private void setMyList(ArrayList<MyCouponData> arrList) {
		if (myCouponAdapter == null) {
			myCouponAdapter = new MyCouponListAdapter(getActivity(), arrList) {

				@Override
				public void itemClicked(MyCouponData myCouponData) {
					getMain().setMyCouponDetailFragment(myCouponData);
				}
			};
			listView.setAdapter(myCouponAdapter);
		} else {
			myCouponAdapter.setList(arrList);
			listView.setAdapter(myCouponAdapter);
		}
	}

	/**
	 * Sends no parameters; the reply comes back through onReceived tagged TR_ID.COUPON_LIST.
	 */
	private void requestCouponList() {
		setBtnStyle(0);
		HashMap<String, Object> params = new HashMap<String, Object>();
		LogUtil.w("COUPON_LIST");
		new NetworkMgr(getActivity(), TR_ID.COUPON_LIST, params, this,
				false);
	}

	private void requestMyCouponList() {
		setBtnStyle(1);
		HashMap<String, Object> params = new HashMap<String, Object>();
		LogUtil.w("COUPON_MY_LIST");
		new NetworkMgr(getActivity(), TR_ID.COUPON_MY_LIST, params,
				this, false);
	}

	/**
	 * Resets both buttons to the unselected colours, then highlights one. Position 0 selects
	 * btnCoupon, and any other value selects btnMyCoupon. For example, setBtnStyle(1) gives
	 * btnMyCoupon the shape_btn2_p background and 0xffffffff text.
	 */
	private void setBtnStyle(int position) {
		btnCoupon.setBackgroundColor(Color.TRANSPARENT);
		btnMyCoupon.setBackgroundColor(Color.TRANSPARENT);

		btnCoupon.setTextColor(0xff2e6496);
		btnMyCoupon.setTextColor(0xff2e6496);

		switch (position) {
		case 0:
			btnCoupon.setBackgroundResource(R.drawable.shape_btn2_p);
			btnCoupon.setTextColor(0xffffffff);
			break;
		default:
			btnMyCoupon.setBackgroundResource(R.drawable.shape_btn2_p);
			btnMyCoupon.setTextColor(0xffffffff);
			break;
		}
	}

	private void refreshList() {
		// When listView is on screen the general list is reloaded; otherwise the user's own list
		// is.
		if (listView.isShown())
			requestCouponList();
		else
			requestMyCouponList();
	}

	private void clearList() {
		// Adapters exist only after a first non-null list has arrived, hence the null checks. Both
		// lists are emptied whichever response came back without data.
		if (couponAdapter != null)
			couponAdapter.clear();
		if (myCouponAdapter != null)
			myCouponAdapter.clear();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is removed before requesting, so it forces the user's own list for one
			// broadcast only; later broadcasts fall back to refreshList.
			if (PreferUtil.getPreferencesBoolean(getActivity(),
					"PREF_COUPON_FLAG")) {
				PreferUtil
						.removePreferences(getActivity(), "PREF_COUPON_FLAG");
				requestMyCouponList();
			} else {
				refreshList();
			}
		}
	};

	@Override
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject jsonObj) {
		// A failed request leaves the lists as they were.
		if (!isSuccess)
			return;
		LogUtil.d("  " + trId + "  :  " + jsonObj);

		if (trId == TR_ID.COUPON_LIST) {
			String json = jsonObj.toString();
			ResponseCouponList response = new Gson().fromJson(json,
					ResponseCouponList.class);
			// Expects the response and data objects to be present; only the list itself may be
			// null, and that case is handled below.
			ArrayList<CouponData> arrList = response.getResponse().getData()
					.getCoupon_cnfs();
			if (arrList != null) {
				for (CouponData couponData : arrList) {
					String cp = couponData.getCp(); // st, mt
					String baseUrl;
					String image, image_info;
					// A cp of "mt" picks the mt_coupon folder and any other value picks st_coupon.
					// The stored file name is appended after that base and a "/".
					if (cp.equals("mt")) {
						baseUrl = "https://files.example/attach_file/mt_coupon/";
					} else {
						baseUrl = "https://files.example/attach_file/st_coupon/";
					}
					image = baseUrl + "/" + couponData.getImage();
					image_info = baseUrl + "/" + couponData.getImage_info();
					// Gson builds fresh objects on every response, so each item gets the prefix
					// exactly once before reaching the adapter.
					couponData.setImage(image);
					couponData.setImage_info(image_info);
				}
				setList(arrList);
			} else
				clearList();

		} else if (trId == TR_ID.COUPON_MY_LIST) {
			String json = jsonObj.toString();
			ResponseMyCouponList response = new Gson().fromJson(json,
					ResponseMyCouponList.class);
			ArrayList<MyCouponData> arrList = response.getResponse().getData()
					.getCoupons();
			if (arrList != null) {
				for (MyCouponData couponData : arrList) {
					String cp = couponData.getCp(); // st, mt
					String baseUrl;
					String image, image_info;
					if (cp.equals("mt")) {
						baseUrl = "https://files.example/attach_file/mt_coupon/";
					} else {
						baseUrl = "https://files.example/attach_file/st_coupon/";
					}
					image = baseUrl + "/" + couponData.getImage();
					image_info = baseUrl + "/" + couponData.getImage_info();
					couponData.setImage(image);
					couponData.setImage_info(image_info);
				}
				setMyList(arrList);
			} else
				clearList();
		}
	}

}
