/*
 * Shows one image, whose address is passed in the fragment arguments, inside a WebView through
 * AQuery, with a progress bar while it loads; when no address is given it shows an error alert and
 * navigates back.
 */
package com.tornerex.u00817.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.UIHelper;

public class ImageFragment extends BaseFragment {

	private String img;
	private AQuery mAQuery;
	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * The address travels under the "img" argument key, so it survives fragment re-creation.
	 */
	public static ImageFragment newInstance(String img) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putString("img", img);
		fragment.setArguments(args);
		return fragment;
	}

	public ImageFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			img = getArguments().getString("img");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_image, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIHelper.mappingViews(this);
		// AQuery is built on the root view after the mapping, so webView and progressBar are
		// already bound when setComponet uses them.
		mAQuery = new AQuery(view);
		setComponet();
	}

	private void setComponet() {
		// Loads only when Common.isNotNullString accepts the address; otherwise the alert's close
		// calls the main screen's back handling.
		if (Common.isNotNullString(img)) {
			mAQuery.id(webView).progress(progressBar).webImage(img);
		} else {
			PopupDialog.showAlert(getActivity(),
					0,
					R.string.error_img_loading,
					new PopupDialog.OnPopupCloseListener() {

						@Override
						public void OnClose(int buttonIdx) {
							getMain().onBackPressed();
						}
					});
		}
	}

}
