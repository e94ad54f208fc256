package com.tornerex.u00817.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void showSoftKeyboard(Context context, EditText editText) {
        // Focus comes first so the keyboard has a target. SHOW_IMPLICIT is a request the system
        // may ignore.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view has to be attached, or it has no window token to hide against.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
