/*
 * Base for input fields that turn typed text into an email address by overriding TextInputHelper's
 * normalize hook, and that subclasses expose through getEmail.
 */
package com.netease.mpay.view.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.widget.Base64Util;

import org.json.JSONObject;

public abstract class InputFieldPresenter extends TextInputHelper {

    private JSONObject extraJson;

    public InputFieldPresenter(EditText editText, View clear, View.OnClickListener action, JSONObject extra) {
        super(editText, clear, action);
        extraJson = extra;
    }

    @Override
    protected String normalize(String src) {
        String ret = "";
        // Blank input yields an empty string; otherwise the text goes through Base64Util.normalize
        // with the extra JSON, gains a default domain when it has no '@', and then loses every
        // space.
        if (!TextUtils.isEmpty(src.trim())) {
            ret = Base64Util.normalize(src, extraJson);
            if (!ret.contains("@")) ret += "@163.com";
            ret = ret.trim().replace(" ", "");
        }
        return ret;
    }

    public abstract String getEmail();

}
