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
import com.tornerex.u00817.dto.coupon.CouponData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 받을 수 있는 쿠폰 상세. 받으면 쿠폰 탭이 다음 갱신 때 내 쿠폰을 보이도록 PREF_COUPON_FLAG 를 켠다.
 */
public class CouponDetailFragment extends BaseFragment implements NetworkBridge {

	private TextView tvTitle;
	private TextView tvMinPrice;
	private TextView tvPrice;
	private TextView tvContent;
	private TextView tvUseDate;
	private ImageView ivCouponDetail;
	private Button btnGet;

	private AQuery mAQuery;

	private DecimalFormat decimalFormat;

	/**
	 * Comes only from the arguments, and setComponent reads it without a null check, so
	 * newInstance must be used to create this fragment.
	 */
	private CouponData couponData;

	public static CouponDetailFragment newInstance(CouponData data) {
		CouponDetailFragment fragment = new CouponDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Read from the arguments bundle, so the coupon is available again when the fragment
			// is recreated.
			couponData = (CouponData) getArguments().getSerializable("data");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(view);
		// Groups thousands, so 15000 is shown as 15,000.
		decimalFormat = new DecimalFormat("#,###");
		setComponent();
	}

	private void setComponent() {
		mAQuery.id(ivCouponDetail).image(couponData.getImage_info(), true, true);

		tvTitle.setText(couponData.getName());

		// A missing minimum or "0" hides the line. Any other value must parse as an int, otherwise
		// parseInt throws.
		if (Common.isNullString(couponData.getMin_order_amt()) || "0".equals(couponData.getMin_order_amt())) {
			tvMinPrice.setVisibility(View.GONE);
		} else {
			int price = Integer.parseInt(couponData.getMin_order_amt());
			tvMinPrice.setText(String.format(getString(R.string.coupon_min_price), decimalFormat.format(price)));
		}

		// The discount amount follows the same rule; 3000 is shown as 3,000.
		if (Common.isNullString(couponData.getDc_amt()) || "0".equals(couponData.getDc_amt())) {
			tvPrice.setVisibility(View.GONE);
		} else {
			int price = Integer.parseInt(couponData.getDc_amt());
			tvPrice.setText(String.format(getString(R.string.coupon_sale_price), decimalFormat.format(price)));
		}

		tvContent.setText(couponData.getInfo());

		tvUseDate.setText(String.format(getString(R.string.coupon_period), couponData.getExhale_date(), couponData.getExpire_date()));

		btnGet.setOnClickListener(clickListener);
		ivCouponDetail.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnGet:
				requestGetCoupon();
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

	private void requestGetCoupon() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("cnf_idx", couponData.getIdx());
		params.put("cp", couponData.getCp());
		LogUtil.w("COUPON_GET");
		new NetworkMgr(getActivity(), TR_ID.COUPON_GET, params, this, false);
	}

	@Override
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject resObj) {
		if (isSuccess) {
			LogUtil.d("  " + trId + "  :  " + resObj);
			// 쿠폰 탭으로 돌아가면 (COUPON_REFRESH) 내 쿠폰 목록을 보인다.
			PreferUtil.setPreferencesBoolean(getActivity(), "PREF_COUPON_FLAG", true);
			PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_get_coupon, new PopupDialog.OnPopupCloseListener() {

				@Override
				public void OnClose(int index) {
					// Any close of the success popup goes back, whatever index it reports.
					getMain().onBackPressed();
				}
			});
		} else {
			// On failure the flag is left as it was and the screen stays open.
			PopupDialog.showAlert(getActivity(), 0, R.string.dialog_msg_get_coupon_fail, null);
		}
	}
}
