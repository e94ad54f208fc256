package com.tornerex.u00817.listener;

/**
 * 약관 동의 팝업 결과
 */
public interface OnTermsResult {
    /**
     * false means the user refused outright. Closing without a choice goes to onCanceled.
     */
    void onResult(boolean isAgree);

    void onCanceled();
}
