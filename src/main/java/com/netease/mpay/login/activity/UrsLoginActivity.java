/*
 * Shows the email-account login page and runs its login. showUrsLoginView builds a UrsLoginContent
 * from the intent data, the stored preferred account and the login config, and records the
 * orientation and resources it was built with. When the orientation changes,
 * onConfigurationChanged rebuilds the view through the same method. The view talks back through
 * loginViewListener. login validates the input and runs a CreateAccountTask, whose result finishes
 * the intent data with a LoginResult2. The other callbacks open registration or password recovery,
 * or navigate away.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PreferAccountIntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.CreateAccountTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.UrsLoginContent;
import com.netease.mpay.view.subview.UrsLoginSubView;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.ViewUtils;

public class UrsLoginActivity extends BaseLoginActivity2 {

    /**
     * Orientation at the last showUrsLoginView call, compared in onConfigurationChanged to detect
     * a rotation.
     */
    private boolean isLandscape = false;
    /**
     * Set in showUrsLoginView and read by the toasts in doUrsLogin, so login must not run before
     * the view has been shown.
     */
    private Resources resources;
    private final UrsLoginContent.UrsLoginHostListener loginViewListener = new UrsLoginContent.UrsLoginHostListener() {
        @Override
        public void register() {
            openRegistration();
        }

        /** The close button leaves the login flow. */
        @Override
        public void onClose() {
            navigateToStart();
        }

        @Override
        public void login(String userName, String pwd,
                          UrsLoginSubView.LoginFailureCallback failureCallback) {
            // The last login type is saved before validation, so it is set even when doUrsLogin
            // rejects the input.
            SdkContext.getInstance().setLastLoginType(1, false);
            UrsLoginActivity.this.doUrsLogin(userName, pwd, failureCallback);
        }

        @Override
        public void showToast(String msg) {
            UrsLoginActivity.this.toast(msg);
        }

        /** The back button goes back a page. */
        @Override
        public void onCancel() {
            goBack();
        }

        @Override
        public void forgotPassword() {
            openForgotPassword();
        }
    };

    public UrsLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void showUrsLoginView() {
        // Nothing is rebuilt while isViewAlive() is true. This also applies when
        // onConfigurationChanged calls this method, and in that case isLandscape and resources
        // keep their old values.
        if (isViewAlive()) {
            return;
        }

        isLandscape = ViewUtils.isLandscape(activity);
        resources = activity.getResources();

        AccountInfo preferAccount = new StorageManager2(activity,
                ((PreferAccountIntentData) intentData).getGameId()).getPrefStore().getAccountInfo();
        // Guest binding turns this first flag off, and the page name below switches to
        // "guest_bind_urs".
        // The hint names the URS entrance as the login config labels it.
        UrsLoginContent.UrsLoginSettings settings = new UrsLoginContent.UrsLoginSettings(
                !((PreferAccountIntentData) intentData).guestBind,
                LoginConfigResponse.load(activity, ((PreferAccountIntentData) intentData).getGameId())
                        .getEntrance(1)
                        .getText(activity));
        // A login-only screen has no register/forgot-password footer.
        settings.setBindMode(((PreferAccountIntentData) intentData).action
                == PreferAccountIntentData.LoginAction.ONLY_SHOW_LOGIN_UI);
        UrsLoginContent content = new UrsLoginContent(activity, settings, loginViewListener, createBanner(preferAccount));
        content.show();
        // The reason the game asked for a login (e.g. an expired session) is shown once.
        if (!TextUtils.isEmpty(((PreferAccountIntentData) intentData).reason)) {
            toast(((PreferAccountIntentData) intentData).reason);
        }

        setPageName(((PreferAccountIntentData) intentData).guestBind ? "guest_bind_urs" : "urs_login");
    }

    /** Appeal type 1 is the password recovery page. */
    private void openForgotPassword() {
        openAppealPage(1);
    }

    private void openRegistration() {
        // Registration receives the intent data's withoutCallback() form rather than the intent
        // data itself.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.RegistrationActivity, ((PreferAccountIntentData) intentData).withoutCallback(), null, Integer.valueOf(8));
    }

    @Override
    protected PreferAccountIntentData parseIntentData(Intent intent) {
        return new PreferAccountIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUrsLoginView();
    }

    /**
     * Input is checked in order: empty user name, then email format, then empty password. The
     * first failure shows a toast and returns without starting a task or calling failureCallback.
     * For example, a user name that AccountUtils.isEmail rejects stops here even when the password
     * is filled in.
     */
    private void doUrsLogin(String userName, String pwd,
                            final UrsLoginSubView.LoginFailureCallback failureCallback) {
        if (TextUtils.isEmpty(userName)) {
            toast(resources.getString(R.string.netease_mpay__login_err_no_input_account));
            return;
        }
        if (!AccountUtils.isEmail(userName)) {
            toast(AccountUtils.getGameString(activity,
                    ((PreferAccountIntentData) intentData).getGameId(),
                    R.string.netease_mpay__login_err_format_template, 1));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast(resources.getString(R.string.netease_mpay__login_input_login_password));
            return;
        }
        // The start trace is written only after validation passes. It is matched by a done trace
        // in onComplete or onError below.
        ClientLogTracker.traceLoginSpecTypeStart();
        new CreateAccountTask(activity, ((PreferAccountIntentData) intentData).getGameId(),
                ((PreferAccountIntentData) intentData).getUserType(),
                ((PreferAccountIntentData) intentData).createRequest(),
                userName, pwd,
                new BaseLoginTask.LoginResultCallback() {
                    @Override
                    public void onComplete(LoginResp loginData) {
                        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                        PreferAccountIntentData ai = (PreferAccountIntentData) intentData;
                        ai.finishAuth(activity, new LoginResult2(loginData));
                    }

                    // failureCallback is called without a null check, so callers of login must
                    // pass a non-null one. It runs after handleTaskError.
                    @Override
                    public void onError(TaskCallback.TaskError error, String msg) {
                        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                        handleTaskError(error, msg, null);
                        failureCallback.onFailure();
                    }
                }).execute();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rebuild is attempted only when an orientation change is reported against the stored
        // isLandscape. Other configuration changes leave the view as it is.
        if (ViewUtils.isOrientationChanged(isLandscape, newConfig)) {
            showUrsLoginView();
        }
    }

}
