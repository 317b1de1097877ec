/*
 * Base data for the login flows: an auth callback passed by registry id, a designated uid and two
 * flags, serialized for activity launches. Subclasses call super.writeToBundle first and then add
 * their own keys, and take the shared state through the protected copy constructor. When a flow
 * ends, finishAuth runs resolveResult, which checks that the account still has a token, reports
 * success or failure to the callback and may put a security-message dialog before the login
 * completes, then finishes the activity with the resolved result.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DailyState;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.view.widget.WelcomeWindow;
import com.netease.mpay.widget.Alerter2;

public class AuthIntent extends IntentData {

    /**
     * -1 when no callback was given.
     */
    public long callbackId;
    public AuthenticationCallback callback;
    public String designatedUid;
    public boolean guestBind;
    /** The login goes on without asking the user for the platform (a ticket login that chose one). */
    public boolean skipPlatformSelect;

    protected AuthIntent(AuthIntent base) {
        // Goes through the public constructor, so base.callback is put into the registry again and
        // callbackId is whatever that put returns.
        this(base.getCommonData(), base.callback, base.designatedUid, base.guestBind);
        // Not a constructor argument, so it is copied separately; withCallback does the same.
        skipPlatformSelect = base.skipPlatformSelect;
    }

    public AuthIntent(CommonData commonData, AuthenticationCallback callback, String designatedUid, boolean guestBind) {
        super(commonData);
        callbackId = callback == null ? -1 : ServiceLocator.getInstance().authCallbacks.put(callback);
        this.callback = callback;
        this.designatedUid = designatedUid;
        this.guestBind = guestBind;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // The callback id and designated uid keys are written only when set. guestBind and
        // skipPlatformSelect are always written.
        if (callbackId != -1) {
            bundle.putLong(IntentKey.AUTH_CALLBACK_ID.keyString(), callbackId);
        }
        if (designatedUid != null) {
            bundle.putString(IntentKey.DESIGNATED_UID.keyString(), designatedUid);
        }
        bundle.putBoolean(IntentKey.IS_GUEST_BIND.keyString(), guestBind);
        bundle.putBoolean(IntentKey.SKIP_PLATFORM_SELECT.keyString(), skipPlatformSelect);
    }

    public AuthIntent(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentKey.AUTH_CALLBACK_ID);
        callback = callbackId != -1 ? (AuthenticationCallback) ServiceLocator.getInstance().authCallbacks.get(callbackId) : null;
        designatedUid = getString(intent, IntentKey.DESIGNATED_UID);
        guestBind = getBoolean(intent, IntentKey.IS_GUEST_BIND);
        skipPlatformSelect = getBoolean(intent, IntentKey.SKIP_PLATFORM_SELECT);
    }

    /**
     * Returns a new intent with the same uid and flags but another callback; this instance is left
     * unchanged.
     */
    public AuthIntent withCallback(AuthenticationCallback callback) {
        AuthIntent copy = new AuthIntent(getCommonData(), callback, designatedUid, guestBind);
        copy.skipPlatformSelect = skipPlatformSelect;
        return copy;
    }

    public AuthIntent withoutCallback() {
        // The copy's callbackId is -1, so its bundle gets no callback key.
        return withCallback(null);
    }

    public BaseLoginTask.LoginOptions createRequest() {
        // Only the designated uid and guest-bind flag feed the login options.
        return new BaseLoginTask.LoginOptions(designatedUid, guestBind);
    }

    /**
     * Without a callback the result is only checked and returned; nothing is reported.
     */
    public ActivityResult2 resolveResult(final Activity activity, ActivityResult2 result) {
        if (result instanceof LoginResult2) {
            AccountRecord user = LoginContext.getInstance().getUserByAccount(((LoginResult2)result).uid);
            // A LoginResult2 whose uid has no stored account, or whose account has an empty token,
            // becomes a CancelIntent and is handled from here on as a non-login result.
            if (user == null || TextUtils.isEmpty(user.token)) {
                result = new CancelIntent();
            }
        }
        if (callback != null) {
            if (result instanceof LoginResult2) {
                LoginResult2 loginRet = (LoginResult2) result;
                DailyState state = LoginContext.getInstance().getSettingStore().getDailyState(loginRet.uid);
                // The state is marked and saved before the dialog opens, whichever button the user
                // then picks.
                if (state != null && state.isPendingToday()) {
                    state.markCheckedToday();
                    LoginContext.getInstance().getSettingStore().saveDailyState(loginRet.uid, state);

                    // Security message reminder; the login completes once the dialog flow is done
                    final LoginResult2 mockResult = (LoginResult2) ActivityResult2.create(1002, loginRet.toIntent());

                    String securityMessageWarning = PluginFacade.getText(activity, R.string.netease_mpay__security_message_warning);
                    String secondTryText = PluginFacade.getText(activity, R.string.netease_mpay__try_next_time);
                    String viewDetailText = PluginFacade.getText(activity, R.string.netease_mpay__security_message_reading);
                    // The view-details path reports success only when the message-center screen
                    // later calls onDialogFinish on SecurityAuthCallback.
                    DialogInterface.OnClickListener viewClickListenr = new SecurityClickListener(this, activity, mockResult);

                    new Alerter2(activity).createDialog(securityMessageWarning, viewDetailText, viewClickListenr, secondTryText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoginSuccess(activity, mockResult);
                            mockResult.finishActivity(activity);
                        }
                    }, false);

                    // The original result is still returned with the copy chained by setNext; the
                    // dialog buttons finish the activity with the copy themselves.
                    result.setNext(mockResult);
                } else {
                    showLoginSuccess(activity, loginRet);
                }
            } else {
                // A cancel or other non-login result: reported as a login failure when
                // isApiLoggedIn is true, otherwise only onDialogFinish is called.
                if (SdkContext.getInstance().isApiLoggedIn()) {
                    SdkContext.getInstance().callbackLoginFailed(callback);
                } else {
                    callback.onDialogFinish();
                }
            }
        }
        return result;
    }

    public void finishAuth(Activity activity, ActivityResult2 result) {
        // Finishing uses the resolved result, so a login without a stored token ends as a cancel.
        resolveResult(activity, result).finishActivity(activity);
    }

    public void showLoginSuccess(final Activity activity, LoginResult2 loginRet) {
        // The welcome window is skipped when isLoginByUid is true, but the callback still gets the
        // success with a User built from the result.
        if (!SdkContext.getInstance().isLoginByUid()) {
            WelcomeWindow welcomeWindow = new WelcomeWindow(activity, getGameId(), loginRet.uid, loginRet.clientUsername, loginRet.loginType, loginRet.maskRelatedMobile, getUserType());
            welcomeWindow.showWelcome(loginRet.nickname, loginRet.avatarUrl);
        }
        SdkContext.getInstance().callbackLoginSuccess(callback, new User(loginRet));
    }

    /**
     * Completes a login from a stored account without asking the user: an account with a token is
     * flagged relogin and saved before finishing with it; a missing account or empty token
     * finishes as a cancel.
     */
    public void loginByUid(Activity activity, String uid) {
        AccountRecord user = LoginContext.getInstance().getUserByAccount(uid);
        if (user != null && !TextUtils.isEmpty(user.token)) {
            user.relogin = true;
            LoginContext.getInstance().getUserStore().saveAccount(user, getUserType(), true);
            finishAuth(activity, new LoginResult2(user));
        } else {
            finishAuth(activity, new CancelIntent());
        }
    }
}
