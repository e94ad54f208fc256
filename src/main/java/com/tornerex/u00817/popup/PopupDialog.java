package com.tornerex.u00817.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tornerex.u00817.R;

/**
 * 알림, 확인, 목록 팝업. 확인 버튼은 1, 취소 버튼은 0, 목록은 고른 위치, 목록을 그냥 닫으면 -1.
 */
public class PopupDialog {

    public interface OnPopupCloseListener {
        void OnClose(int result);
    }

    /**
     * Not cancelable, so back and outside taps do nothing. The button is the only way out and
     * always reports 1.
     */
    public static void showAlert(Context context, String title, String msg, final OnPopupCloseListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title bar.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.button_confirm, closeWith(listener, 1))
                .show();
    }

    /**
     * titleRes 가 0 이면 제목 없음
     */
    public static void showAlert(Context context, int titleRes, int msgRes, OnPopupCloseListener listener) {
        // titleRes 0 becomes a null title. msgRes must be a real resource, or getString throws.
        showAlert(context, titleRes == 0 ? null : context.getString(titleRes), context.getString(msgRes), listener);
    }

    public static void showConfirm(Context context, int titleRes, int msgRes, OnPopupCloseListener listener) {
        showConfirm(context, titleRes == 0 ? null : context.getString(titleRes), context.getString(msgRes), listener);
    }

    public static void showConfirm(Context context, String title, String msg, OnPopupCloseListener listener) {
        showConfirm(context, title, msg, listener, context.getString(R.string.button_confirm), context.getString(R.string.button_cancel));
    }

    /**
     * Reports 1 for the confirm button and 0 for cancel. The dialog is not cancelable, so -1 never
     * comes from here.
     */
    public static void showConfirm(Context context, String title, String msg, OnPopupCloseListener listener, String btnConfirm, String btnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnConfirm, closeWith(listener, 1))
                .setNegativeButton(btnCancel, closeWith(listener, 0))
                .show();
    }

    /**
     * Left cancelable on purpose: back or an outside tap reports -1, and a tapped row reports its
     * index `which`.
     */
    public static void showList(Context context, String title, String[] items, final OnPopupCloseListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.OnClose(which);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.OnClose(-1);
            }
        }).show();
    }

    /**
     * listener may be null. The button still closes the dialog.
     */
    private static DialogInterface.OnClickListener closeWith(final OnPopupCloseListener listener, final int result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.OnClose(result);
            }
        };
    }
}
