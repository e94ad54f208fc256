package com.tornerex.u00817.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.dto.store.PrdData;
import com.tornerex.u00817.dto.store.PrdOptData;
import com.tornerex.u00817.listener.OnSelectOpt;
import com.tornerex.u00817.utils.StringHandler;

/**
 * 매장 상품의 옵션과 수량 선택. 확인하면 선택한 옵션과 수량을 넣은 상품을 onResult 로 넘긴다.
 * 옵션이 있는 상품인데 고르지 않았으면 null.
 */
public class PopupStoreOpt {

    private Context mContext;
    private PrdData mData;
    private OnSelectOpt mListener;
    /**
     * Starts at 1 and survives repeated show() calls on the same instance. Minus stops at 1, and
     * plus has no upper limit.
     */
    private int mCount = 1;

    public PopupStoreOpt(Context context, PrdData data, OnSelectOpt listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }

    /**
     * Each call inflates a fresh view, so radio buttons never pile up from earlier calls.
     */
    public void show() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_store_opt, null);
        final RadioGroup rgOpt = (RadioGroup) view.findViewById(R.id.rgOpt);
        final TextView tvCnt = (TextView) view.findViewById(R.id.tvCnt);

        // 옵션 한 줄: "곱빼기 (+1,000원)", 음수 가격은 부호가 붙어 온다
        for (int i = 0; i < mData.getOptions().size(); i++) {
            PrdOptData opt = mData.getOptions().get(i);
            RadioButton rb = new RadioButton(mContext);
            rb.setId(i + 1);
            // A price that already has a minus, like "-500", gets no added "+".
            rb.setText(mContext.getString(R.string.store_opt, opt.getName(),
                    opt.getPrice().contains("-") ? "" : "+", StringHandler.commaString(opt.getPrice())));
            rgOpt.addView(rb);
        }

        tvCnt.setText(String.valueOf(mCount));
        view.findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCount > 1) tvCnt.setText(String.valueOf(--mCount));
            }
        });
        view.findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCnt.setText(String.valueOf(++mCount));
            }
        });

        new AlertDialog.Builder(mContext)
                .setTitle(mData.getName())
                .setView(view)
                .setPositiveButton(R.string.button_cart_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int checked = rgOpt.getCheckedRadioButtonId();
                        // The dialog still closes. The caller gets null and has to handle the
                        // missing choice itself.
                        if (mData.getOptions().size() > 0 && checked == -1) {
                            mListener.onResult(null);
                            return;
                        }
                        // A product with no options is returned with a null selected option.
                        mData.setSelectedOpt(checked == -1 ? null : mData.getOptions().get(checked - 1));
                        // This writes into the PrdData that was passed in, so the caller's object
                        // changes too.
                        mData.setCount(String.valueOf(mCount));
                        mListener.onResult(mData);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
