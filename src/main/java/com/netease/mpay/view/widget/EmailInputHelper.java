package com.netease.mpay.view.widget;

import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;

import org.json.JSONObject;

public class EmailInputHelper extends InputFieldPresenter {
    public EmailInputHelper(View parentView, View.OnClickListener clearHook, JSONObject clientCfg) {
        super((EditText) parentView.findViewById(R.id.netease_mpay__urs_email),
                parentView.findViewById(R.id.netease_mpay__delete), clearHook, clientCfg);
    }

    /**
     * The input is read and re-applied before returning, so the result is whatever setText
     * leaves in the field.
     */
    @Override
    public String getEmail() {
        setText(getText());
        return editText.getText().toString();
    }
}
