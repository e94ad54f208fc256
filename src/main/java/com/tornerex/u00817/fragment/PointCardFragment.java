/*
 * Shows a point-card barcode built from the stored phone number, or lets the user request a card.
 * setComponent chooses a path from two stored flags, PREF_APPROVE_CUSTOMER and
 * PREF_POINT_SEND_FLAG. Approved customers get the barcode at once, with a POINT_REQUEST sent
 * first if none is recorded. For others, the request button appears if nothing was sent yet;
 * otherwise a POINT_STATE query chooses between the barcode and a waiting notice. A successful
 * POINT_REQUEST sets PREF_POINT_SEND_FLAG, so later visits query the state instead of offering the
 * button, and tapping the barcode opens BarcodeViewActivity.
 */
package com.tornerex.u00817.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.BarcodeViewActivity;
import com.tornerex.u00817.dto.ResponsePointCard;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.BarcodeGenerator;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class PointCardFragment extends BaseFragment implements NetworkBridge {
    private Button btnRequest;
    private ImageView ivPoint;

    public static PointCardFragment newInstance() {
        return new PointCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pointcard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before setComponent, since btnRequest and ivPoint are not assigned anywhere
        // else in this class.
        UIHelper.mappingViews(this);
        setComponent();
    }

    private void setComponent() {
        btnRequest.setOnClickListener(clickListener);
        ivPoint.setOnClickListener(clickListener);

        // The four cases are: approved and not sent, which requests then shows the barcode;
        // approved and sent, which shows the barcode; not approved and not sent, which shows the
        // button; and not approved and sent, which asks the server for the card state.
        if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_APPROVE_CUSTOMER")) {
            if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_POINT_SEND_FLAG") == false) {
                requestPointCard();
            }
            // The barcode is drawn at once and does not wait for the POINT_REQUEST reply.
            showBarcode();
        } else {
            if (PreferUtil.getPreferencesBoolean(getActivity(), "PREF_POINT_SEND_FLAG") == false) {
                btnRequest.setVisibility(View.VISIBLE);
            } else {
                requestPointCardState();
            }
        }
    }

    private void requestPointCardState() {
        HashMap<String, Object> params = new HashMap<>();
        LogUtil.w("POINT_STATE");
        new NetworkMgr(getActivity(), TR_ID.POINT_STATE, params, this, true);
    }

    private void requestPointCard() {
        HashMap<String, Object> params = new HashMap<>();
        LogUtil.w("POINT_REQUEST");
        new NetworkMgr(getActivity(), TR_ID.POINT_REQUEST, params, this, true);
    }

    private void showBarcode() {
        // Height and quiet margin are given in dp and converted to pixels, while the width below
        // stays a raw pixel count.
        int height = AQUtility.dip2pixel(getActivity(), 70f);
        int whiteMargin = AQUtility.dip2pixel(getActivity(), 5f);
        String barcode = PreferUtil.getPreferences(getActivity(), "PREF_PHONE");

        int width = 400;
        // The barcode type trims the stored number. Type 1 drops the first three characters, so
        // "00012345678" becomes "12345678" at width 400. Type 2 keeps only characters 3 to 8,
        // giving "123456" at width 350. Any other value keeps the whole number at width 400.
        switch (PreferUtil.getPreferencesInt(getActivity(), "PREF_BARCODE_TYPE")) {
            case 1:
                barcode = barcode.substring(3, barcode.length());
                break;
            case 2:
                width = 350;
                barcode = barcode.substring(3, 9);
                break;
        }
        Bitmap bitmap = BarcodeGenerator.generateBarCode(barcode, width, height, whiteMargin);
        ivPoint.setImageBitmap(bitmap);
        ivPoint.setVisibility(View.VISIBLE);
    }

    private void showNotice() {
        // However the alert is closed, the activity's back action runs and leaves this screen.
        PopupDialog.showAlert(getActivity(), 0,
                R.string.dialog_msg_point_wait, new PopupDialog.OnPopupCloseListener() {
                    @Override
                    public void OnClose(int nResult) {
                        getMain().onBackPressed();
                    }
                });
    }

    @Override
    public void onReceived(boolean result, TR_ID trId, JSONObject jsonObject) {
        // On failure nothing changes, so the button or barcode stays as it was.
        if (result == false) return;

        LogUtil.e("  " + trId + "  :  " + jsonObject);
        if (trId == TR_ID.POINT_STATE) {
            try {
                // A malformed body, or a missing response, data or customer_card object, shows the
                // request button.
                ResponsePointCard responsePointCard = new Gson().fromJson(jsonObject.toString(), ResponsePointCard.class);
                String status = responsePointCard.getResponse().getData().getCustomer_card().getStatus();
                // Only status "A" shows the barcode; any other status, including null, shows the
                // waiting notice.
                if ("A".equals(status)) {
                    showBarcode();
                } else {
                    showNotice();
                }
            } catch (JsonSyntaxException | NullPointerException e) {
                btnRequest.setVisibility(View.VISIBLE);
                return;
            }
        } else if (trId == TR_ID.POINT_REQUEST) {
            // The flag is set for every successful request, including the automatic one from the
            // approved-customer path.
            PreferUtil.setPreferencesBoolean(getActivity(), "PREF_POINT_SEND_FLAG", true);
            // isShown is true only when the button and all its parents are visible, that is, when
            // the user asked by tapping it. The automatic request leaves the button hidden, so the
            // barcode stays up with no popup.
            if (btnRequest.isShown()) showNotice();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnRequest:
                    requestPointCard();
                    break;
                case R.id.ivPoint:
                    LogUtil.d("바코드 뷰 액타비티 넘김");
                    startActivity(new Intent(getActivity(), BarcodeViewActivity.class));
                    break;
            }
        }
    };

}
