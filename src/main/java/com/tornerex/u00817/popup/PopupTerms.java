package com.tornerex.u00817.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tornerex.u00817.R;
import com.tornerex.u00817.listener.OnTermsResult;

/**
 * 약관 동의 팝업
 */
public class PopupTerms {

    /**
     * 마케팅 정보 수신 동의: 동의 / 동의 안 함은 onResult, 뒤로 가기나 바깥 터치는 onCanceled
     */
    public static void showMarketing(Context context, final OnTermsResult listener) {
        // Cancelable by default, so back or an outside tap reaches onCanceled. listener is called
        // without a null check and must not be null.
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_marketing)
                .setMessage(R.string.msg_marketing_terms)
                .setPositiveButton(R.string.button_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(true);
                    }
                })
                .setNegativeButton(R.string.button_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCanceled();
                    }
                })
                .show();
    }
}
