package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.dto.notice.NoticeData;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.UIHelper;

public class NoticeDetailFragment extends BaseFragment {

	private static final String ARG_PARAM1 = "data";
	
	private TextView tvTitle, tvTime, tvContent;
	private NoticeData data;
	
	private AQuery mAQuery;
	private ImageView imageView;
	
	
	public static NoticeDetailFragment newInstance(NoticeData data) {
		NoticeDetailFragment fragment = new NoticeDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			data = (NoticeData) getArguments().getSerializable(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notice_detail, container, false);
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
		setTop(R.string.title_notice);
		
		tvTime.setText(data.getRegdate().substring(0, 10));
		tvTitle.setText(data.getTitle());
		tvContent.setText(data.getContent());
		
		if(Common.isNotNullString(data.getImage())) {
			mAQuery.id(imageView).image("https://api.store.example/attach_file/article/" + PreferUtil.getPreferences(getActivity(), "PREF_NOTICE_IDX") + "/" + data.getImage());
		} else {
			imageView.setVisibility(View.GONE);
		}
		
	}
}
