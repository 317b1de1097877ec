/*
 * Builds the account-and-password login or bind form from UrsLoginParams. It picks an email field
 * implementation from the type of the email editor in the layout, wires the password field and the
 * button to the listener's login, and inflates one of two footers depending on the mode. Both the
 * password editor's action and the login button send the email and password, and a failure clears
 * only the password. The hint and button text depend on isLoginMode, and the button always reads
 * as bind during a role-bind login.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.view.widget.EditFieldHolder;
import com.netease.mpay.view.widget.EmailField;
import com.netease.mpay.view.widget.EmailInputHelper;
import com.netease.mpay.view.widget.InputFieldPresenter;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

public class UrsLoginSubView extends SubView {

    /**
     * isLoginMode and accountHint are fixed at construction. bindMode, captcha and password are
     * optional setters, and this file reads them only in initView.
     */
    public static class UrsLoginParams {
        private boolean isLoginMode;
        private boolean bindMode;
        private String accountHint;
        private String captcha;
        private String password;

        public UrsLoginParams(boolean isLoginMode, String accountHint) {
            this.isLoginMode = isLoginMode;
            this.accountHint = accountHint;
        }

        public void setCaptcha(String captcha) {
            this.captcha = captcha;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setBindMode(boolean bindMode) {
            this.bindMode = bindMode;
        }

        /**
         * In login mode the account input hint is used, otherwise the bind template; accountHint
         * fills the format argument of whichever string is chosen.
         */
        String getAccountHint(Context context) {
            return PluginFacade.getFormattedText(
                    context,
                    isLoginMode ? R.string.netease_mpay__account_input_hint : R.string.netease_mpay__urs_login_bind_template,
                    accountHint);
        }

        String getButtonText(Context context) {
            // A role-bind login in SdkContext overrides the mode, so the button is labelled as
            // bind whatever isLoginMode says.
            if (SdkContext.getInstance().isRoleBindLogin()) {
                return PluginFacade.getText(context, R.string.netease_mpay__urs_login_bind);
            }
            return PluginFacade.getText(context, isLoginMode ? R.string.netease_mpay__login : R.string.netease_mpay__urs_login_bind);
        }
    }

    public interface UrsLoginCallback extends MessageListener {
        void register();
        void login(String email, String password, LoginFailureCallback cb);
        void forgotPassword();
    }

    public interface LoginFailureCallback {
        void onFailure();
    }

    /**
     * Holds either an EmailField or an EmailInputHelper, used through InputFieldPresenter for the
     * hint, the text and the email.
     */
    private InputFieldPresenter urlsEmailView;
    private EditFieldHolder passwordView;
    private Button loginButton;

    public UrsLoginSubView(Activity activity, UrsLoginParams params, UrsLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs), params, callback);
    }

    @Override
    void initView() {
        View emailBox = rootView.findViewById(R.id.netease_mpay__urs_email_box);
        EditText interactiveEditText = (EditText) emailBox.findViewById(R.id.netease_mpay__urs_email);
        // An AutoCompleteTextView editor gets an EmailField, which also moves focus to the
        // password when a suggestion is picked. Any other EditText gets an EmailInputHelper with
        // only the action handler.
        if (interactiveEditText instanceof AutoCompleteTextView) {
            urlsEmailView = new EmailField(
                    activity,
                    emailBox,
                    new EmailField.OnEmailSelectedListener() {
                        @Override
                        public void onEmailSelected() {
                            if (passwordView != null) {
                                passwordView.requestEdit();
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (passwordView != null) {
                                passwordView.requestEdit();
                            }
                        }
                    },
                    new GlobalConfigStore(activity).getCommonConfig().inputConfig
            );
        } else {
            urlsEmailView = new EmailInputHelper(emailBox,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (passwordView != null) {
                                passwordView.requestEdit();
                            }
                        }
                    },
                    new GlobalConfigStore(activity).getCommonConfig().inputConfig
            );
        }

        // The password field's action handler repeats the login button's request, so the keyboard
        // action logs in without the button.
        passwordView = new EditFieldHolder(
                rootView.findViewById(R.id.netease_mpay__urs_password_box),
                new ViewUtils.SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        ((UrsLoginCallback) listener).login(
                                urlsEmailView.getEmail(),
                                passwordView.getText(),
                                new LoginFailureCallback() {
                            @Override
                            public void onFailure() {
                                passwordView.clear();
                            }
                        }
                        );
                    }
                },
                new GlobalConfigStore(activity).getCommonConfig().inputConfig
        );

        urlsEmailView.setHint(((UrsLoginParams) data).getAccountHint(activity));
        passwordView.setHint(PluginFacade.getText(activity, R.string.netease_mpay__login_input_login_password));

        loginButton = (Button) rootView.findViewById(R.id.netease_mpay__login);
        loginButton.setText(((UrsLoginParams) data).getButtonText(activity));
        loginButton.setOnClickListener(new UrsLoginClickListener().build());

        // Footer choice: login mode without bindMode shows the register and forgot-password links,
        // and login mode with bindMode shows no footer. Bind mode inflates the bind footer, which
        // offers the same two actions.
        if (((UrsLoginParams) data).isLoginMode) {
            if (!((UrsLoginParams) data).bindMode) {
                View loginFooter = ViewUtils.inflateViewStub(
                        activity, rootView.findViewById(R.id.netease_mpay__login_urs_login_footer));
                loginFooter.findViewById(R.id.netease_mpay__register).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        ((UrsLoginCallback)listener).register();
                    }
                }.build());
                loginFooter.findViewById(R.id.netease_mpay__login_forget_password).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        ((UrsLoginCallback)listener).forgotPassword();
                    }
                }.build());
            }
        } else {
            View bindFooter = ViewUtils.inflateViewStub(
                    activity, rootView.findViewById(R.id.netease_mpay__login_urs_bind_footer));
            bindFooter.findViewById(R.id.netease_mpay__bind_register).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    ((UrsLoginCallback)listener).register();
                }
            }.build());
            bindFooter.findViewById(R.id.netease_mpay__bind_forget).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    ((UrsLoginCallback)listener).forgotPassword();
                }
            }.build());
        }
        if (!TextUtils.isEmpty(((UrsLoginParams) data).password)) {
            urlsEmailView.setText(((UrsLoginParams) data).password);
        }
        // A non-empty captcha string is shown to the user as a toast rather than filled into any
        // field.
        if (!TextUtils.isEmpty(((UrsLoginParams) data).captcha)) {
            ((UrsLoginCallback) listener).showToast(((UrsLoginParams) data).captcha);
        }
    }

    /**
     * Sends the same request as the password action; a failure clears the password field but keeps
     * the email.
     */
    private class UrsLoginClickListener extends DebouncedClickListener {
        @Override
        protected void onSingleClick(View v) {
            ((UrsLoginCallback) listener).login(
                    urlsEmailView.getEmail(),
                    passwordView.getText(),
                    new LoginFailureCallback() {
                @Override
                public void onFailure() {
                    passwordView.clear();
                }
            }
            );
        }
    }
}
