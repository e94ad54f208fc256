package com.tornerex.u00817.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.utils.BarcodeGenerator;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.SystemUtil;
import com.tornerex.u00817.utils.UIHelper;

/**
 * 회원 바코드 크게 보기. 번호와 자르는 방식은 PointCardFragment 와 같다.
 */
public class BarcodeViewActivity extends BaseActivity {

    private ImageView ivBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_view);
        UIHelper.mappingViews(this);

        String barcode = PreferUtil.getPreferences(this, "PREF_PHONE");
        // Type 1 drops the first three digits, and type 2 keeps the six digits after them. For
        // example, 01012345678 becomes 12345678 or 123456. Any other type shows the full number.
        switch (PreferUtil.getPreferencesInt(this, "PREF_BARCODE_TYPE")) {
            case 1:
                barcode = barcode.substring(3, barcode.length());
                break;
            case 2:
                barcode = barcode.substring(3, 9);
                break;
        }
        // 화면 너비, 높이는 너비의 1/3
        int width = SystemUtil.getScreenWidth(this);
        // For example, a 1080 px wide screen gives a 1080 x 360 bitmap.
        ivBarcode.setImageBitmap(BarcodeGenerator.generateBarCode(barcode, width, width / 3));
    }
}
