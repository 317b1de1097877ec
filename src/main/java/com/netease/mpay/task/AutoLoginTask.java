/*
 * Logs in again with the account record saved from an earlier session by sending its user id and
 * token to the server, and for some guest logins decides afterwards whether to urge the user to
 * bind the account. createRequest builds the token request. onLoginSuccess persists the result
 * and, for loginType 2 when an authorization callback is present, runs checkAutoLogin, which may
 * mark bindState pending. dispatchResult wraps the caller's callback in BindCheckCallback, so a
 * pending bind turns normal completion into a dialog chain. Binding now hands control to
 * authCallback, while deferring may first ask about saving a guest picture before completion
 * reaches the caller.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.TokenLoginRequest;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.storage.module.SessionState;
import com.netease.mpay.storage.store.base.BitmapEntry;
import com.netease.mpay.storage.store.GuestStore;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.view.widget.UserSnapshot;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.PluginFacade;

import android.content.DialogInterface;

import java.util.Date;

public class AutoLoginTask extends BaseLoginTask {
    /**
     * Deferred work that runs only when the user allows saving the guest picture in the second
     * dialog.
     */
    interface PendingAction {
        void onAction();
    }

    /**
     * Holds the bind-prompt decision made by checkAutoLogin. pending stays false, and the login
     * completes without any dialog, unless setPending is called.
     */
    static class BindState {
        boolean pending = false;
        String bindHint = null;
        boolean photoPermissionNeeded = false;
        PendingAction pendingAction;

        void setPending(String hint, boolean needPhoto, PendingAction action) {
            pending = true;
            bindHint = hint;
            photoPermissionNeeded = needPhoto;
            pendingAction = action;
        }
    }

    /**
     * Credentials from the previous login; createRequest rejects the task when this record lacks a
     * user id or token.
     */
    private final AccountRecord savedAccount;
    /**
     * May be null, in which case onLoginSuccess skips the bind check entirely and no bind dialog
     * can appear.
     */
    final AuthorizedCallback authCallback;
    final BindState bindState;

    /**
     * Wraps the caller's callback so that, after a successful login with a pending bind,
     * completion is held back until the user answers the bind dialog; errors pass straight
     * through.
     */
    class BindCheckCallback implements LoginResultCallback {
        final AutoLoginTask outer;
        final LoginResultCallback delegate;

        BindCheckCallback(AutoLoginTask outer, LoginResultCallback callback) {
            this.outer = outer;
            delegate = callback;
        }

        /**
         * Offers bind-now or try-next-time with the hint stored in bindState; each button's
         * listener owns the rest of the flow, so the delegate is not called here.
         */
        private void showBindAlert(LoginResp resp) {
            Alerter2 alerter = new Alerter2(outer.activity);
            alerter.setStatsKeys("bind_alert", "bind", "skip");
            alerter.showWhenForeground(outer.bindState.bindHint,
                    PluginFacade.getText(outer.activity, R.string.netease_mpay__bind_immediately),
                    new BindNowListener(this),
                    PluginFacade.getText(outer.activity, R.string.netease_mpay__try_next_time),
                    new TryNextTimeListener(this, resp), false);
        }

        @Override
        public void onComplete(LoginResp resp) {
            // The done trace records status 0 here and 1 on the error path, before any dialog, so
            // it does not depend on the user's choice.
            ClientLogTracker.traceLoginTokenVerifyDone(0, 0);
            // Returning here leaves completion to the dialog listeners: TryNextTimeListener and
            // its photo listeners call onComplete with this same response.
            if (outer.bindState != null && outer.bindState.pending) {
                showBindAlert(resp);
                return;
            }
            if (delegate != null) {
                delegate.onComplete(resp);
            }
        }

        @Override
        public void onError(TaskCallback.TaskError error, String message) {
            ClientLogTracker.traceLoginTokenVerifyDone(1, 0);
            if (delegate != null) {
                delegate.onError(error, message);
            }
        }
    }

    /**
     * Only starts the binding flow through authCallback; this path never calls the wrapped
     * delegate with the login response.
     */
    class BindNowListener implements DialogInterface.OnClickListener {
        final BindCheckCallback bindCheck;

        BindNowListener(BindCheckCallback bindCheck) {
            this.bindCheck = bindCheck;
        }

        public void onClick(DialogInterface dialog, int which) {
            bindCheck.outer.authCallback.onAuthorized();
        }
    }

    /**
     * Keeps the login response so completion can be delivered after one or two dialogs.
     */
    class TryNextTimeListener implements DialogInterface.OnClickListener {
        final BindCheckCallback bindCheck;
        final LoginResp resp;

        TryNextTimeListener(BindCheckCallback bindCheck, LoginResp resp) {
            this.bindCheck = bindCheck;
            this.resp = resp;
        }

        public void onClick(DialogInterface dialog, int which) {
            // The picture question is asked only when checkAutoLogin found saving allowed and left
            // an action to run; otherwise completion is delivered immediately.
            if (bindCheck.outer.bindState.photoPermissionNeeded && bindCheck.outer.bindState.pendingAction != null) {
                new Alerter2(bindCheck.outer.activity).createDialog(
                        PluginFacade.getText(bindCheck.outer.activity, R.string.netease_mpay__save_guest_photo_confirm),
                        PluginFacade.getText(bindCheck.outer.activity, R.string.netease_mpay__allow),
                        new AllowPhotoListener(this),
                        PluginFacade.getText(bindCheck.outer.activity, R.string.netease_mpay__refuse),
                        new RefusePhotoListener(this), false);
            } else {
                if (bindCheck.delegate != null) {
                    bindCheck.delegate.onComplete(resp);
                }
            }
        }

        /**
         * Refusing still completes the login, just without saving the picture.
         */
        class RefusePhotoListener implements DialogInterface.OnClickListener {
            final TryNextTimeListener tryNext;

            RefusePhotoListener(TryNextTimeListener tryNext) {
                this.tryNext = tryNext;
            }

            public void onClick(DialogInterface dialog, int which) {
                if (tryNext.bindCheck.delegate != null) {
                    tryNext.bindCheck.delegate.onComplete(tryNext.resp);
                }
            }
        }

        class AllowPhotoListener implements DialogInterface.OnClickListener {
            final TryNextTimeListener tryNext;

            AllowPhotoListener(TryNextTimeListener tryNext) {
                this.tryNext = tryNext;
            }

            public void onClick(DialogInterface dialog, int which) {
                // Runs the save before completing, so the stored picture and the mediaSaved flag
                // are written by the time the caller sees the response; pendingAction is non-null
                // here because this dialog is only built after that check.
                tryNext.bindCheck.outer.bindState.pendingAction.onAction();
                if (tryNext.bindCheck.delegate != null) {
                    tryNext.bindCheck.delegate.onComplete(tryNext.resp);
                }
            }
        }
    }

    /**
     * Builds an authCallback for the constructor: on authorization it starts binding through
     * ServiceLocator, reusing the activity, data, callback and debug flag it was given.
     */
    public static AuthorizedCallback createCallback(final Activity activity, final IntentData.CommonData data, final AuthenticationCallback authCallback, final Integer debugFlag) {
        return new AuthorizedCallback() {
            @Override
            public void onAuthorized() {
                ServiceLocator.getInstance().startBind(activity, data, true, authCallback,
                        new ActivityLauncher.LaunchOptions(true), debugFlag);
            }
        };
    }

    /**
     * super receives a null callback and the caller's callback is set on the field afterwards; the
     * options are a fresh default LoginOptions rather than values from the caller.
     */
    public AutoLoginTask(Activity activity, String appId, String productId, AccountRecord account, boolean guestLogin, LoginResultCallback callback, AuthorizedCallback authCallback) {
        super(activity, appId, productId, new LoginOptions(), guestLogin, null);
        savedAccount = account;
        this.callback = callback;
        this.authCallback = authCallback;
        this.bindState = new BindState();
    }

    @Override
    protected void onTaskEnd() {
        super.onTaskEnd();
        ClientLogTracker.traceLoginTokenVerifyStart();
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        //没有保存上一次的登陆信息
        if (savedAccount == null || TextUtils.isEmpty(savedAccount.userId) || TextUtils.isEmpty(savedAccount.token)) {
            // An incomplete saved record ends the task with a rejection telling the user to log in
            // again, instead of building a request.
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        } else {
            context.setLoginInfo(savedAccount);
            // The guest flag is true for loginType 7 as well as for records AccountUtils treats as
            // guest accounts; for example, loginType 7 with a non-guest record still sends true.
            TokenLoginRequest request = new TokenLoginRequest(gameId, savedAccount.userId, context.profile.deviceId, savedAccount.token, productId, savedAccount.uniqueId, 7 == savedAccount.loginType || AccountUtils.isGuestAccount(savedAccount));
            // Only loginType 1 sends the account's extra login data, read with
            // getLoginExtra(true).
            if (1 == savedAccount.loginType) {
                request.setLoginExtra(savedAccount.getLoginExtra(true));
            }
            return request;
        }
    }

    /**
     * Decides whether this guest login should prompt for binding and, if so, resets the stored
     * guest record and fills bindState. Times are in seconds since the epoch and are compared
     * against expireAge or maxAge from the type-2 login options.
     */
    private void checkAutoLogin(final TaskContext context) {
        final GuestStore guestStore = context.storage.getGuestStore();
        com.netease.mpay.server.response.LoginOptions loginOptions = LoginConfigResponse.load(activity, gameId).getOptions(2);
        long now = new Date().getTime() / 1000;
        SessionState guestRecord = guestStore.getGuestRecord();
        // 0: never prompt, 2: always prompt, otherwise prompt once the waiting time has passed
        switch (savedAccount.bindAlertMode) {
            case 0:
                return;
            // Even the always-prompt mode needs checkBindAvailable to pass; otherwise nothing is
            // recorded and no prompt appears.
            case 2:
                if (ServiceLocator.getInstance().checkBindAvailable(activity, gameId, productId, null)) {
                    // Restarts the waiting window by marking the record active with a fresh
                    // timestamp and clearing shown, so the default branch times later prompts from
                    // now.
                    guestRecord.active = true;
                    guestRecord.timestamp = now;
                    guestRecord.shown = false;
                    guestStore.saveGuestRecord(guestRecord);
                    // The photo question is wanted only when the account allows saving a guest
                    // picture and GuestStore says the save-picture guide should show.
                    bindState.setPending(loginOptions.getBindTips(activity), savedAccount.canSaveGuestPhoto() && GuestStore.showSavePictureGuide(guestStore, loginOptions),
                            new PendingAction() {
                                @Override
                                public void onAction() {
                                    // Without a store key nothing is saved and mediaSaved stays
                                    // unchanged.
                                    String storeKey = savedAccount.storeKey;
                                    if (TextUtils.isEmpty(storeKey)) {
                                        return;
                                    }
                                    UserSnapshot snapshotGenerator = UserSnapshot.getInstance(activity);
                                    BitmapEntry entry = new BitmapEntry(snapshotGenerator.renderText(savedAccount.userName), savedAccount.userName);
                                    guestStore.saveUuid(storeKey, entry, true);
                                    // Reads the record again instead of reusing the outer copy, so
                                    // the flag is set on what the store holds when the user
                                    // clicks.
                                    SessionState guestRecord = guestStore.getGuestRecord();
                                    guestRecord.mediaSaved = true;
                                    guestStore.saveGuestRecord(guestRecord);
                                }
                            });
                } else
                    return;
                break;
            default:
                // An active record waits expireAge seconds from its last prompt, and the wait is
                // skipped only when shown and showAvatar are both true. For example, with
                // timestamp 1000, now 1500 and expireAge 600, 500 <= 600, so there is no prompt
                // unless both hold.
                if (guestRecord.active) {
                    if ((!guestRecord.shown || !loginOptions.showAvatar) && now - guestRecord.timestamp <= loginOptions.expireAge) {
                        return;
                    }
                } else {
                    // An inactive record with no timestamp starts its maxAge wait now, so elapsed
                    // time begins at 0 and the prompt waits out maxAge unless shown and showAvatar
                    // already hold.
                    if (guestRecord.timestamp <= 0) {
                        guestRecord.timestamp = now;
                        guestStore.saveGuestRecord(guestRecord);
                    }
                    if ((!guestRecord.shown || !loginOptions.showAvatar) && now - guestRecord.timestamp <= loginOptions.maxAge) {
                        return;
                    }
                }
                // Applies the same reset and pending setup as mode 2 once the wait has run out; if
                // binding is unavailable, the record gets no reset.
                if (ServiceLocator.getInstance().checkBindAvailable(activity, gameId, productId, null)) {
                    guestRecord.active = true;
                    guestRecord.timestamp = now;
                    guestRecord.shown = false;
                    guestStore.saveGuestRecord(guestRecord);
                    bindState.setPending(loginOptions.getBindTips(activity), savedAccount.canSaveGuestPhoto() && GuestStore.showSavePictureGuide(guestStore, loginOptions),
                            new PendingAction() {
                                @Override
                                public void onAction() {
                                    String storeKey = savedAccount.storeKey;
                                    if (TextUtils.isEmpty(storeKey)) {
                                        return;
                                    }
                                    UserSnapshot snapshotGenerator = UserSnapshot.getInstance(activity);
                                    BitmapEntry entry = new BitmapEntry(snapshotGenerator.renderText(savedAccount.userName), savedAccount.userName);
                                    guestStore.saveUuid(storeKey, entry, true);
                                    SessionState guestRecord = guestStore.getGuestRecord();
                                    guestRecord.mediaSaved = true;
                                    guestStore.saveGuestRecord(guestRecord);
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onLoginSuccess(final TaskContext context, LoginResp loginResp) {
        // Cloud-mode accounts keep their saved loginType on the response before it is persisted.
        if (LoginContext.isCloudMode(savedAccount.loginType)) {
            loginResp.type = savedAccount.loginType;
        }
        persistLoginInfoWith(context, loginResp, savedAccount, null, true);

        if (authCallback != null) {
            // Only loginType 2 is checked for a bind prompt; checkAutoLogin fills bindState, which
            // BindCheckCallback reads when the result is delivered.
            if (2 == savedAccount.loginType) {
                checkAutoLogin(context);
            }
        }
    }

    @Override
    protected void dispatchResult(TaskResult result, LoginResultCallback callback) {
        // Every result goes through BindCheckCallback, including errors, which it forwards
        // unchanged after tracing.
        super.dispatchResult(result, new BindCheckCallback(this, callback));
    }

    /**
     * Called when the user chooses to bind now; createCallback supplies the standard
     * implementation.
     */
    public interface AuthorizedCallback {
        void onAuthorized();
    }
}
