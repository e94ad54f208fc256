/*
 * Lists the child categories of one parent category and routes taps on them. The parent index
 * comes from the fragment arguments, and a second index comes from the PREF_PRODUCT preference;
 * both are sent with the GET_CATEGORY_DATA request. onReceived fills the adapter, then may jump
 * straight to a sub-category chosen by a pending push preference or by the "today" event flag. A
 * tap moves the main view pager or opens a sub-category screen, then warns when the item's date
 * range has ended or not yet started.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tornerex.u00817.R;
import com.tornerex.u00817.adapter.MainEventAdapter;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.ResponseCategory;
import com.tornerex.u00817.dto.category.CategoryData;
import com.tornerex.u00817.network.NetworkBridge;
import com.tornerex.u00817.network.NetworkMgr;
import com.tornerex.u00817.network.TR_ID;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.TimeUtils;
import com.tornerex.u00817.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EventFragment extends BaseFragment implements NetworkBridge {

	private static final String ARG_PARAM1 = "param1";
	private ListView listView;

	/**
	 * Taken from the arguments in onCreate and sent as parent_idx.
	 */
	private String parentIdx;

	private MainEventAdapter adapter;

	/**
	 * Read from preferences in onViewCreated; used in the request, in each image path and in every
	 * sub-category navigation.
	 */
	private String idx;

	public static EventFragment newInstance(String parentIdx) {
		EventFragment fragment = new EventFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, parentIdx);
		fragment.setArguments(args);
		return fragment;
	}

	public EventFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			parentIdx = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mainevent, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIHelper.mappingViews(this);

		// Must be read before requestCategoryData, which puts it into the request parameters.
		idx = PreferUtil.getPreferences(getActivity(), "PREF_PRODUCT");
		// Created before the request because onReceived adds items straight into this adapter.
		adapter = new MainEventAdapter(getActivity());
		requestCategoryData();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adapter != null) {
				CategoryData categoryData = adapter.getItem(position);
				LogUtil.e("CategoryData : " + categoryData);
				LogUtil.e("categoryData.getTitle() : " + categoryData.getTitle());
				// With PREF_USE_CART set, the two special titles map to pager pages 2 and 3;
				// without it they map to 1 and 2, one lower. Any other title removes this fragment
				// and opens that category's sub-category screen.
				if (PreferUtil.getPreferencesBoolean(getActivity(),
                        "PREF_USE_CART")) {
					if ("인기상품".equals(categoryData.getTitle())) {
						LogUtil.e("인기상품 : 2");
						getMain().setViewPagerPosition(2);
					} else if ("전단상품".equals(categoryData
							.getTitle())) {
						LogUtil.e("전단상품 : 3");
						getMain().setViewPagerPosition(3);
					} else {
						LogUtil.d("이전 카테고리 삭제하고 소분류 화면 이동한다");
						getMain().removeEventFragment();
						getMain().category2DepthItemClicked(idx, categoryData.getIdx(), 
								categoryData.getTitle());
					}
				} else {
					if ("인기상품".equals(categoryData.getTitle())) {
						LogUtil.e("인기상품 : 1");
						getMain().setViewPagerPosition(1);
					} else if ("전단상품".equals(categoryData
							.getTitle())) {
						LogUtil.e("전단상품 : 2");
						getMain().setViewPagerPosition(2);
					} else {
						LogUtil.d("이전 카테고리 삭제하고 소분류 화면 이동한다");
						getMain().removeEventFragment();
						getMain().category2DepthItemClicked(idx, categoryData.getIdx(), 
								categoryData.getTitle());
					}					
				}
				// This check runs after the navigation above. A result of -1 shows the ended
				// alert, 1 shows the start-date notice, and any other value shows nothing.
				int checkDate = TimeUtils.checkRangeDate(categoryData.getStart_date(), 
						categoryData.getEnd_date());
				if (checkDate == -1) {
					PopupDialog.showAlert(getActivity(), 
							0,
							R.string.dialog_msg_event_ended, null);
				} else if (checkDate == 1) {
					String msg;
					// When the first ten characters of the start and end strings match, the
					// single-date message is used; otherwise the range message gets both dates.
					// Both strings must be at least ten characters long.
					if (categoryData
							.getStart_date()
							.substring(0, 10)
							.equals(categoryData.getEnd_date()
									.substring(0, 10))) {
						msg = String.format(
								getString(R.string.dialog_msg_event_date_1),
								TimeUtils.changeDateFormat(categoryData
										.getStart_date()));
					} else {
						msg = String.format(
								getString(R.string.dialog_msg_event_date_2),
								TimeUtils.changeDateFormat(categoryData
										.getStart_date()), TimeUtils
										.changeDateFormat(categoryData
												.getEnd_date()));
					}
					PopupDialog.showAlert(getActivity(), "", msg, null);
				}

			}
		}
	};

	private void requestCategoryData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("idx", idx);
		params.put("parent_idx", parentIdx);
		LogUtil.w("GET_CATEGORY_DATA");
		new NetworkMgr(getActivity(), TR_ID.GET_CATEGORY_DATA,
				params, this, false);
	}

	@Override
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject jsonObj) {
		if (!isSuccess)
			return;
		LogUtil.e("  " + trId + "  :  " + jsonObj);

		if (trId == TR_ID.GET_CATEGORY_DATA) {
			String json = jsonObj.toString();
			ResponseCategory response = new Gson().fromJson(json,
					ResponseCategory.class);
			ArrayList<CategoryData> arrList = response.getResponse().getData()
					.getCategorys();
			// A missing list is treated as empty, so the no-product alert below still runs.
			if (arrList == null) {
				arrList = new ArrayList<CategoryData>();
			}

			// Keyed by category idx so a pushed category can be found directly; with a duplicate
			// idx, the last item wins.
			HashMap<String, CategoryData> mapCategory = new HashMap<String, CategoryData>();
			for (CategoryData categoryData : arrList) {
				// The image name is prefixed with a folder named after idx before the item reaches
				// the adapter.
				categoryData.setArticle_image("https://files.example/attach_file/article/" + idx
						+ "/" + categoryData.getArticle_image());
				adapter.addItem(categoryData);
				mapCategory.put(categoryData.getIdx(), categoryData);
			}
			
			// With no categories, the alert's close clears the pending push category and goes
			// back. The return skips the push and today handling.
			if(arrList.size() == 0){
				PopupDialog.showAlert(getActivity(),
						0,
						R.string.dialog_msg_ready_prod,
						new PopupDialog.OnPopupCloseListener() {

							@Override
							public void OnClose(int buttonIdx) {
								PreferUtil.removePreferences(getActivity(),
										"PREF_PUSH_CATEGORY");
								getMain().onBackPressed();
							}
						});
				return;
			}
			
			/*
			 * 푸시로 받은 카테고리가 목록에 있으면 해당 카테고리로 이동한다.
			 */
			String pushCategory = PreferUtil.getPreferences(getActivity(),
					"PREF_PUSH_CATEGORY");
			// The push preference is consumed whether or not it matches a listed category.
			if (Common.isNotNullString(pushCategory)) {
				PreferUtil.removePreferences(getActivity(),
						"PREF_PUSH_CATEGORY");
				if (mapCategory.containsKey(pushCategory)) {
					CategoryData categoryData = mapCategory.get(pushCategory);
					getMain().category2DepthItemClicked(idx,
							pushCategory, categoryData.getTitle());
				}
			}
			
			// The flag is consumed once; only the first category in list order whose range
			// contains today is opened.
			if(PreferUtil.getPreferencesBoolean(getActivity(), "PREF_EVENT_TODAY")){
				PreferUtil.removePreferences(getActivity(), "PREF_EVENT_TODAY");
				// 리스트에 오늘 날짜가 기간에 포함되는 항목이 존재한다면.
				for(CategoryData categoryData : arrList){
					if(TimeUtils.isInDate(categoryData.getStart_date(), 
							categoryData.getEnd_date())){
						getMain().category2DepthItemClicked(idx, 
								categoryData.getIdx(), categoryData.getTitle());
						break;
					}
				}
			}
		}
	}

}
