/*
 * Lets the user set a password for the phone given as the String data, checking it locally before
 * passing it to onPasswordSet. The checks run in a fixed order, empty, then character range, then
 * length, and the first failing check picks the toast text. One handler serves the field's submit
 * action and the set button.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.view.widget.EditFieldHolder;
import com.netease.mpay.widget.DebouncedClickListener;

public class SetMobilePassView extends SubView {

    private EditFieldHolder passEditor;

    public SetMobilePassView(Activity activity, String phone, SetPassCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_set_pass), phone, callback);
    }

    @Override
    void initView() {
        TextView title = rootView.findViewById(R.id.netease_mpay__title);
        // The title appears only for a non-empty phone; TextUtils.isEmpty treats null as empty
        // too.
        if (!TextUtils.isEmpty((CharSequence) data)) {
            title.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__set_pass_title,
                    AccountUtils.formatPhoneDisplay((String) data)));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        DebouncedClickListener confirmClick = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                String password = passEditor.getText();
                boolean valid = false;
                int resId = 0;
                // The character check comes before the length check, so "ab c" shows the
                // illegal-character message, not the size message. "abc12" passes the character
                // check and then fails on its length of 5.
                if (password.equals("")) {
                    resId = R.string.netease_mpay__login_input_password;
                } else if (!isPasswordValid(password)) {
                    resId = R.string.netease_mpay__login_err_password_illeagal_character;
                } else if (password.length() < 6 || password.length() > 16) {
                    resId = R.string.netease_mpay__login_err_password_size;
                } else {
                    valid = true;
                }
                if (valid) {
                    ((SetPassCallback) listener).onPasswordSet(password);
                } else {
                    ((SetPassCallback) listener).showToast(PluginFacade.getText(activity, resId));
                }
            }
        }.build();

        passEditor = new EditFieldHolder(rootView.findViewById(R.id.netease_mpay__pass_editor),
                confirmClick, new GlobalConfigStore(activity).getCommonConfig().passwordEditOption);
        passEditor.setHint(PluginFacade.getText(activity, R.string.netease_mpay__set_mobile_pass_hint));
        rootView.findViewById(R.id.netease_mpay__set).setOnClickListener(confirmClick);
    }

    private boolean isPasswordValid(String password) {
        char[] charArray = password.toCharArray();
        for (char c : charArray) {
            // Allows only 33 through 126, printable ASCII without the space, so spaces, control
            // characters and any non-ASCII character fail. An empty string returns true, which the
            // caller has already ruled out.
            if (c < 33 || c > 126) {
                return false;
            }
        }
        return true;
    }

    public interface SetPassCallback extends MessageListener {
        void onPasswordSet(String password);
    }
}
