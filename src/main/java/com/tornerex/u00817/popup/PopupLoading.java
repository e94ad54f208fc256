package com.tornerex.u00817.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 요청 중에 보이는 로딩 스피너
 */
public class PopupLoading extends Dialog {

    public PopupLoading(Context context) {
        super(context);
        // Has to come before setContentView, because window features can't be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background leaves only the spinner visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
    }
}
