package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.dhxy.R;

import org.json.JSONObject;

/**
 * A verification page that takes what the user types: it pays once the input has its length (or, without one, on
 * the keyboard's "done" or the pay button), sending the input encrypted under its key.
 */
abstract class PayInputFragment extends PayFragment {
    private EditText input;

    /** The payment's field of the input. */
    abstract String inputKey();

    /** The input's length (0: any). */
    abstract int inputLength();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_pay, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initView(v);
        input = v.findViewById(R.id.et_pay_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputLength() > 0 && s.length() == inputLength()) {
                    pay();
                }
            }
        });
        input.setOnEditorActionListener((view, action, event) -> {
            if (action == EditorInfo.IME_ACTION_DONE && inputLength() == 0) {
                pay();
                return true;
            }
            return false;
        });
    }

    @Override
    void pay() {
        super.pay();
        if (btnPay != null) {
            btnPay.setEnabled(false);
        }
        JSONObject payInfo = new JSONObject();
        LogicUtil.jsonPut(payInfo, inputKey(), DigestUtil.aesEncode(input.getText().toString(), BaseData.getBus()));
        onPay(payInfo);
    }
}
