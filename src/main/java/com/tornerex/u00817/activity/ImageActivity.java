package com.tornerex.u00817.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.tornerex.u00817.R;
import com.tornerex.u00817.common.Common;
import com.tornerex.u00817.popup.PopupDialog;
import com.tornerex.u00817.utils.UIHelper;

/**
 * 이미지 크게 보기 (img extra 의 URL). ImageFragment 와 같은 화면.
 */
public class ImageActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        UIHelper.mappingViews(this);

        String img = getIntent().getStringExtra("img");
        // With a URL, AQuery loads the image into the WebView and drives the progress bar.
        if (Common.isNotNullString(img)) {
            new AQuery(this).id(webView).progress(progressBar).webImage(img);
        } else {
            // Without a URL there is nothing to show, so the activity closes when the alert is
            // dismissed, whatever button is pressed.
            PopupDialog.showAlert(this, 0, R.string.error_img_loading, new PopupDialog.OnPopupCloseListener() {
                @Override
                public void OnClose(int buttonIdx) {
                    finish();
                }
            });
        }
    }
}
