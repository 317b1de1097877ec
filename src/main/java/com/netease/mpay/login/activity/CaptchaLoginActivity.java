/*
 * Runs a login by mobile number and captcha. onCreate builds a Mobile2Login view from the intent's
 * preferred account and register info, plus a banner made from the stored account history. It then
 * hands the view contentListener, which turns view events into navigation, toasts, code-send
 * requests (ActionTask) and captcha logins (PasswordLoginTask). A successful login goes to
 * handleServerResponse and is traced as done with 0. Going back or closing is traced with 1.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.task.ActionTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.Mobile2Login;
import com.netease.mpay.view.subview.MobileSmsLoginView;
import com.netease.mpay.widget.ClientLogTracker;

public class CaptchaLoginActivity extends BaseLoginActivity2 {

    /**
     * Set only in onCreate. The listener's onPageAction and onError dereference it, so they need
     * onCreate to have run first.
     */
    private Mobile2Login contentView;

    /**
     * Every later cast of intentData to MobileLoginIntent in this class relies on this return
     * type.
     */
    @Override
    protected MobileLoginIntent parseIntentData(Intent intent) {
        return new MobileLoginIntent(intent);
    }

    public CaptchaLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Kept as a field so the same instance exists when onCreate passes it to the view. Its
     * callbacks read intentData and contentView from the enclosing activity.
     */
    private final Mobile2Login.Mobile2Callback contentListener = new Mobile2Login.Mobile2Callback() {

        /** The back button goes back a page. */
        @Override
        public void onCancel() {
            goBack();
        }

        @Override
        public void onClose() {
            // Close jumps straight to the start page instead of one page back; the navigateToStart
            // override adds the cancel trace.
            navigateToStart();
        }

        @Override
        public void showToast(String error) {
            toast(error);
        }

        @Override
        public void onPageAction(int action) {
            // The action value is passed through unchanged as the subview to show.
            contentView.showSubview(action);
        }

        @Override
        public void onPageResult(final int type, final MobileSmsLoginView.SendCodeResultCallback callback) {
            new ActionTask(CaptchaLoginActivity.this.activity, ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).getGameId(),
                    ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).getUserType(), ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).preferAccount, type, new ActionTask.Callback2() {

                @Override
                public void onFailure(String errMessage) {
                    toast(errMessage);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onSuccess() {
                    // The toast text depends only on type: with type 2 it uses the vvc success
                    // string, and with 1 or any other value the SMS success string.
                    toast(PluginFacade.getText(CaptchaLoginActivity.this.activity,
                            (2 == type) ? R.string.netease_mpay__vvc_send_success : R.string.netease_mpay__sms_send_success));
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailureWithError(String errMessage, ServerException.AccountInfo info) {
                    // With account info, the upload dialog is shown instead of a toast. Confirming
                    // it runs a password login that is built with null input and then given
                    // info.sessionToken, the text of the SMS sent up, through setPassword.
                    if(info != null){
                        CaptchaLoginProcess.showUploadDialog(CaptchaLoginActivity.this.activity, info, new CaptchaLoginProcess.DialogCallback() {
                            @Override
                            public void onDialogConfirmed(final Dialog dialog) {
                                new PasswordLoginTask(CaptchaLoginActivity.this.activity, ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).getGameId(),
                                        ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).getUserType(), ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).createRequest(),
                                        ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).preferAccount, null,
                                        new BaseLoginTask.LoginResultCallback() {
                                            @Override
                                            public void onComplete(LoginResp resp) {
                                                // The dialog is dismissed only on success. On error
                                                // it stays open behind a toast, so the user can
                                                // confirm again.
                                                dialog.dismiss();
                                                // Arguments (0, 0) mark a completed login. Back and
                                                // close trace (1, 0).
                                                ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                                                handleServerResponse(resp);
                                            }

                                            @Override
                                            public void onError(TaskCallback.TaskError error, String errMessage) {
                                                toast(errMessage);
                                            }
                                        }).setPassword(info.sessionToken).execute();
                            }
                        });
                    }else {
                        toast(errMessage);
                    }
                    // Runs in both branches, so the view hears of the failure even while the
                    // upload dialog is still open.
                    if(callback != null) {
                        callback.onFailure();
                    }
                }
            }).execute();
        }

        @Override
        public void onPageInput(final int type, String input) {
            // TextUtils.isEmpty also counts null as empty. Either case shows the prompt toast and
            // starts no task.
            if (TextUtils.isEmpty(input)) {
                toast(PluginFacade.getText(CaptchaLoginActivity.this.activity, R.string.netease_mpay__login_input_captcha));
            } else {
                new PasswordLoginTask(CaptchaLoginActivity.this.activity, ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).getGameId(),
                        ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).getUserType(), ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).createRequest(),
                        ((MobileLoginIntent) CaptchaLoginActivity.this.intentData).preferAccount, input,
                        new BaseLoginTask.LoginResultCallback() {

                            @Override
                            public void onComplete(LoginResp resp) {
                                ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                                handleServerResponse(resp);
                            }

                            @Override
                            public void onError(TaskCallback.TaskError error, String errMessage) {
                                toast(errMessage);
                                // After a failed login, the subview of the same type is refreshed
                                // so the user can enter a new captcha.
                                contentView.refreshSubview(type);
                            }
                        }).execute();
            }
        }
    };

    @Override
    public void navigateToStart() {
        // The parent navigates first; the trace is recorded afterwards.
        super.navigateToStart();
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();

        // Same cancel trace as navigateToStart, so back and close are counted alike.
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored account history is read per game id. It is used only to build the banner.
        StorageManager2 storageManager2 = new StorageManager2(this.activity, ((MobileLoginIntent) this.intentData).getGameId());
        AccountInfo history = storageManager2.getPrefStore().getAccountInfo();

        MobileLoginIntent loginIntent = (MobileLoginIntent) this.intentData;
        contentView = new Mobile2Login(this.activity, new Mobile2Login.Mobile2Data(loginIntent.preferAccount, loginIntent.registerInfo),
                contentListener, createBanner(history));
        contentView.show();
    }
}
