/*
 * Shows a company profile screen. After the view is created it binds the views, wires four action
 * buttons to one shared click listener and sends a GET_COMPANY_DATA request through NetworkMgr
 * with this fragment as the callback. onReceived parses the profile out of the response into data,
 * fills the image and texts, hides buttons whose field is empty and turns the coordinate string
 * into latLng. The click listener reads that shared data and latLng, so each button does nothing
 * until a successful response has arrived.
 */
package com.tornerex.u00817.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.MapsActivity;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.config.ConfigProfileData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.utils.JsonPathUtil;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.UIHelper;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 업체정보 프래그먼트
 */
public class InfomationFragment extends BaseFragment implements NetworkBridge {

    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvContact;

    private AQuery mAQuery;
    /**
     * Set from the profile coordinate string in onReceived or by the geocoding callback in
     * requestLatLng; it stays null until then, which the map branch of the click listener checks.
     */
    private LatLng latLng;
    private Button btnWeb;
    private Button btnEmail;
    private Button btnMap;
    private Button btnPhone;
    /**
     * Profile from the last successful GET_COMPANY_DATA response; null before it arrives, which
     * each click branch checks first.
     */
    private ConfigProfileData data;

    public static InfomationFragment newInstance(){
        return new InfomationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_infomation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setComponent, which dereferences the button fields that are never
        // assigned anywhere else in this class.
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());
        setComponent();
        requestData();
    }

    /**
     * One listener shared by all four buttons, branching on the view id; each branch starts an
     * activity only when its value is present, so taps before the response arrives are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnWeb:
                    if(data != null && Common.isNotNullString(data.getUrl())){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(data.getUrl()));
                        LogUtil.d("web 넘김");
                        startActivity(i);
                    }
                    break;
                case R.id.btnEmail:
                    if(data != null && Common.isNotNullString(data.getEmail())){
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"+ data.getEmail()));
                        LogUtil.d("email 넘김");
                        startActivity(emailIntent);
                    }
                    break;
                case R.id.btnMap:
                    if(latLng != null){
                        Intent intent = new Intent(getActivity(), MapsActivity.class);
                        // LatLng is Parcelable, so it can travel as an intent extra under the key
                        // "location".
                        intent.putExtra("location", latLng);
                        LogUtil.d("map 액티비티 넘김");
                        startActivity(intent);
                    }
                    break;
                case R.id.btnPhone:
                    if(data != null && Common.isNotNullString(data.getPhone())){
                        Intent phoneIntent = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                        // rather than placing the call.
                        phoneIntent.setData(Uri.parse("tel:" + data.getPhone()));
                        LogUtil.d("전화걸기 넘김");
                        startActivity(phoneIntent);
                    }
                    break;
            }
        }
    };


    private void setComponent() {
        setTop(R.string.title_mart_info);
        btnWeb.setOnClickListener(clickListener);
        btnEmail.setOnClickListener(clickListener);
        btnMap.setOnClickListener(clickListener);
        btnPhone.setOnClickListener(clickListener);
    }

    private void requestData(){
        HashMap<String, Object> param = new HashMap<String, Object>();
        LogUtil.w(TR_ID.GET_COMPANY_DATA.name());
        // Constructing NetworkMgr sends the request; the empty map means no parameters, and the
        // reply comes back through onReceived on this fragment.
        new NetworkMgr(getActivity(), TR_ID.GET_COMPANY_DATA, param, this, false);
    }


    /**
     * 위경도 요청
     * @param address 주소
     */
    private void requestLatLng(String address){
        try{
            // The address is URL-encoded as UTF-8 so that spaces and non-ASCII characters survive
            // in the query string.
            String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
                    + URLEncoder.encode(address, "UTF-8") + "&sensor=false";
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    super.callback(url, json, status);
                    try {
                        // Only the first result is used; an empty results array or a missing key
                        // throws JSONException, which is printed and leaves latLng unchanged.
                        JSONObject obj = json.getJSONArray("results")
                                .getJSONObject(0)
                                .getJSONObject("geometry")
                                .getJSONObject("location");
                        latLng = new LatLng(obj.getDouble("lat") , obj.getDouble("lng"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The type makes AQuery hand callback a parsed JSONObject; the request is
            // asynchronous, so latLng is set some time after this method returns.
            cb.url(url).type(JSONObject.class);
            mAQuery.ajax(cb);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceived(boolean result, TR_ID tr_id, JSONObject json) {
        // A failed response is ignored, leaving the views empty and every button inert.
        if(result){
            LogUtil.d("  " + tr_id + "  :  " + json);

            if (tr_id == TR_ID.GET_COMPANY_DATA) {
                    Configuration conf = JsonPathUtil.getGsonConf();
                    // The JSONObject is turned back into a string so that JsonPath, using the
                    // configuration from JsonPathUtil.getGsonConf, can map the profile node
                    // straight to ConfigProfileData.
                    ReadContext readContext = JsonPath.using(conf).parse(json.toString());
                    data = readContext.read("$.response.data.profile", ConfigProfileData.class);

                    String photo = data.getPhoto();
                    if(Common.isNotNullString(photo)) {
                        // A non-empty photo value is a file name appended to the profile
                        // attachment path and loaded by AQuery; without one, the image is removed
                        // from the layout.
                        mAQuery.id(imageView).image("https://files.example/attach_file/profile/" + photo);
                    }else{
                        imageView.setVisibility(View.GONE);
                    }
                    tvTitle.setText(data.getName());
                    tvContent.setText(data.getProfile());

                    if(Common.isNullString(data.getPhone())){
                        btnPhone.setVisibility(View.GONE);
                    }

                    if(Common.isNotNullString(data.getAddress())) {
                        // Built only when an address exists, as three lines: for example, "Main St
                        // 1", "2F" and "0101234" give "Main St 1\n2F\nTEL.0101234".
                        tvContact.setText(data.getAddress() + "\n"
                                + data.getAddress_ext() + "\n"
                                + "TEL." + data.getPhone());
                    }

                    // 좌표는 "위도,경도" 형식
                    if(Common.isNotNullString(data.getCoordinate())){
                        // For example, "37.5,127.0" splits into two parts and gives LatLng(37.5,
                        // 127.0); any other part count leaves latLng null while the map button
                        // stays visible.
                        String[] tmp = data.getCoordinate().split(",");
                        if(tmp.length == 2){
                            latLng = new LatLng(Double.parseDouble(tmp[0]), Double.parseDouble(tmp[1]));
                        }
                    }else {
                        btnMap.setVisibility(View.GONE);
                    }
                    // The web and email buttons are hidden when their field is empty, matching the
                    // checks in the click listener.
                    if(Common.isNullString(data.getUrl())){
                        btnWeb.setVisibility(View.GONE);
                    }
                    if(Common.isNullString(data.getEmail())){
                        btnEmail.setVisibility(View.GONE);
                    }
            }
        }
    }
}
