package com.tornerex.u00817.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.ImageActivity;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.coupon.MyCouponData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class MyCouponDetailFragment extends BaseFragment implements NetworkBridge {
	
	private TextView tvTitle;
	private TextView tvMinPrice;
	private TextView tvPrice;
	private TextView tvContent;
	private TextView tvUseDate;
	private TextView tvNo;
	private ImageView ivCouponDetail;
	private Button btnGet;
	private Button btnOnline;
	private TextView tvTalkbox;
	
	private AQuery mAQuery;
	
	private DecimalFormat decimalFormat;
	
	private MyCouponData couponData;
	
	public static MyCouponDetailFragment newInstance(MyCouponData data) {
		MyCouponDetailFragment fragment = new MyCouponDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			couponData = (MyCouponData) getArguments().getSerializable("data");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon_detail, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Mapping Ui
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(view);
		decimalFormat = new DecimalFormat("#,###");
		setComponent();
	}
	
	private void setComponent() {
		mAQuery.id(ivCouponDetail).image(couponData.getImage_info(), true, true);
		
		tvTitle.setText(couponData.getName());
		
		if (Common.isNullString(couponData.getMin_order_amt()) || "0".equals(couponData.getMin_order_amt())) {
			tvMinPrice.setVisibility(View.GONE);
		} else {
			int price = Integer.parseInt(couponData.getMin_order_amt());
			tvMinPrice.setText(String.format(getString(R.string.coupon_min_price), decimalFormat.format(price)));
		}
		
		if (Common.isNullString(couponData.getDc_amt()) || "0".equals(couponData.getDc_amt())) {
			tvPrice.setVisibility(View.GONE);
		} else {
			int price = Integer.parseInt(couponData.getDc_amt());
			tvPrice.setText(String.format(getString(R.string.coupon_sale_price), decimalFormat.format(price)));
		}
		
		tvContent.setText(couponData.getInfo());
		
		tvUseDate.setText(String.format(getString(R.string.coupon_period), couponData.getExhale_date(), couponData.getExpire_date()));
		tvNo.setText(String.format("No. %s", couponData.getSn_no()));
		tvNo.setVisibility(View.VISIBLE);
		
		if (couponData.getType().equals("on")) {
			btnGet.setVisibility(View.GONE);
			btnOnline.setVisibility(View.VISIBLE);
		} else {
			btnGet.setText(R.string.button_coupon_use);
			tvTalkbox.setVisibility(View.VISIBLE);
		}
		
		
		btnGet.setOnClickListener(clickListener);
		ivCouponDetail.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnGet:
				confirmUseCoupon();
				break;
			case R.id.ivCouponDetail:
				startZoomImg();
				break;
			}
		}
	};
	
	private void startZoomImg() {
		Intent intent = new Intent(getActivity(), ImageActivity.class);
		intent.putExtra("img", couponData.getImage_info());
		LogUtil.d("이미지 액티비티 넘김");
		startActivity(intent);
	}
	
	private void confirmUseCoupon() {
		PopupDialog.showConfirm(getActivity(), 0, R.string.dialog_msg_coupon_use, new PopupDialog.OnPopupCloseListener() {
			
			@Override
			public void OnClose(int index) {
				if (index == 1) {
					requestUseCoupon();
				}
			}
		});
	}
	
	private void requestUseCoupon() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("sn_no", couponData.getSn_no());
		params.put("cp", couponData.getCp());
		LogUtil.w("COUPON_USE");
		new NetworkMgr(getActivity(), TR_ID.COUPON_USE, params, this, false);
	}

	@Override
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject resObj) {
		if (isSuccess) {
			LogUtil.d("  " + trId + "  :  " + resObj);
			PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_coupon_used, new PopupDialog.OnPopupCloseListener() {
				
				@Override
				public void OnClose(int index) {
					getMain().onBackPressed();					
				}
			});
		} else {
			PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_coupon_use_fail, null);
		}		
	}
}
