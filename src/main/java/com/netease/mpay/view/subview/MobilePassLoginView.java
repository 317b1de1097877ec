/*
 * Builds the password step of mobile login: an echo of the formatted phone passed in as the String
 * data, a password field, and links for SMS login and assistance. One debounced handler serves
 * both the field and the login button. It hands the raw field text to onPassLogin without checking
 * it. The field's behaviour comes from passwordEditOption in the global common config.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.view.widget.EditFieldHolder;
import com.netease.mpay.widget.DebouncedClickListener;

public class MobilePassLoginView extends SubView {

    private EditFieldHolder passEditor;

    public MobilePassLoginView(Activity activity, String args, PassLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_pass_login), args, callback);
    }

    @Override
    void initView() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__echo_mobile)).setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__login_echo_format,
                AccountUtils.formatPhoneDisplay((String) data)));

        // Shared by passEditor and the login button, so both routes submit the same way. It reads
        // passEditor only when clicked, after the field has been assigned below.
        DebouncedClickListener loginClick = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((PassLoginCallback) listener).onPassLogin(passEditor.getText());
            }
        }.build();
        passEditor = new EditFieldHolder(rootView.findViewById(R.id.netease_mpay__pass_editor),
                loginClick, new GlobalConfigStore(activity).getCommonConfig().passwordEditOption);
        passEditor.setHint(PluginFacade.getText(activity, R.string.netease_mpay__login_input_login_password));
        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(loginClick);

        rootView.findViewById(R.id.netease_mpay__sms_login).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((PassLoginCallback) listener).onSmsLoginClicked();
            }
        }.build());

        rootView.findViewById(R.id.netease_mpay__assist).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((PassLoginCallback) listener).onAssistClicked();
            }
        }.build());
    }

    /**
     * Besides the MessageListener calls, the host receives the entered password and the SMS-login
     * and assist taps.
     */
    public interface PassLoginCallback extends MessageListener {
        void onPassLogin(String password);
        void onSmsLoginClicked();
        void onAssistClicked();
    }
}
