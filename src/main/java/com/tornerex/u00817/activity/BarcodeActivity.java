package com.tornerex.u00817.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.tornerex.u00817.utils.LogUtil;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 바코드 스캔. 읽은 값을 barcode extra 로 돌려준다 (SearchFragment).
 */
public class BarcodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set on every resume before the camera starts, so scans after coming back
        // to this screen still reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on each pause and started again in onResume.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        LogUtil.d("barcode : " + result.getText());
        Intent data = new Intent();
        data.putExtra("barcode", result.getText());
        // Callers should read the "barcode" extra only when the result is RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }
}
