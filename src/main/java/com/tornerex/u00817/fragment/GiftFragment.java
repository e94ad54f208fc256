/*
 * Shows whether the user has already received a gift and lets them request it. On view creation a
 * GIFT_STATE request is sent. If the reply parses with a receive date, the "already" panel is
 * shown with that date; if it does not parse, the request panel is shown. The button asks for
 * confirmation, sends GIFT_RECEIVE, and after the success alert checks the state again so the
 * screen flips panels.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.ResponseGift;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GiftFragment extends BaseFragment implements NetworkBridge {

	private Button btnGift;
	/**
	 * Only one of these two panels is visible at a time; setAlreadyView and setReqView toggle them
	 * as a pair.
	 */
	private RelativeLayout frameStateReq, frameStateAlready;
	private TextView tvReceiveTime;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnGift:
				showConfirm();
				break;
			}
		}
	};

	public static GiftFragment newInstance() {
		return new GiftFragment();
	}

	public GiftFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gift, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds the view fields, which are assigned nowhere else here, before setComponent uses
		// btnGift.
		UIHelper.mappingViews(this);
		setComponent();
		requestGiftState();
	}

	private void setComponent() {
		btnGift.setOnClickListener(clickListener);
	}

	private void requestGiftState() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		LogUtil.w("GIFT_STATE");
		new NetworkMgr(getActivity(), TR_ID.GIFT_STATE,
				params, this, true);
	}

	private void requestGiftReceive() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		LogUtil.w("GIFT_RECEIVE");
		new NetworkMgr(getActivity(), TR_ID.GIFT_RECEIVE,
				params, this, true);
	}

	private void setAlreadyView(String time) {
		frameStateReq.setVisibility(View.GONE);
		frameStateAlready.setVisibility(View.VISIBLE);
		// Fills the gift_already format with the stored PREF_APP_NAME value and the server's
		// receive time.
		tvReceiveTime.setText(getString(R.string.gift_already,
                PreferUtil.getPreferences(getActivity(), "PREF_APP_NAME"), time));
	}

	private void setReqView() {
		frameStateReq.setVisibility(View.VISIBLE);
		frameStateAlready.setVisibility(View.GONE);
	}

	private void showConfirm() {
		PopupDialog.showConfirm(getActivity(), R.string.dialog_title_gift,
				R.string.dialog_msg_get_gift,
				new PopupDialog.OnPopupCloseListener() {

					@Override
					public void OnClose(int buttonIdx) {
						// Only button index 1 sends the receive request; any other index just
						// closes the dialog.
						if (buttonIdx == 1) {
							requestGiftReceive();
						}
					}
				});
	}

	@Override
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject jsonObj) {
		if (!isSuccess)
			return;
		LogUtil.d("  " + trId + "  :  " + jsonObj);
		if (trId == TR_ID.GIFT_STATE) {
			// A reply that fails Gson parsing falls back to the request panel instead of the
			// "already" panel.
			try {
				String json = jsonObj.toString();
				ResponseGift response = new Gson().fromJson(json,
						ResponseGift.class);
				String regDate = response.getResponse().getData()
						.getGift_receive().getRegdate();
				setAlreadyView(regDate);
			} catch (JsonSyntaxException e) {
				setReqView();
			}
		} else if (trId == TR_ID.GIFT_RECEIVE) {
			PopupDialog.showAlert(getActivity(),
					0,
					R.string.dialog_msg_process_success,
					new PopupDialog.OnPopupCloseListener() {

						@Override
						public void OnClose(int buttonIdx) {
							// Re-queries the state after success, so the shown date comes from the
							// server.
							requestGiftState();
						}
					});
		}
	}

}
