/*
 * Shows the screen of accounts related to a mobile number, using a MobileVerifyIntent and the
 * login config cached for the game. Picking a phone starts a new login. Picking accounts runs
 * AuthTask, which may return a code that leads to a verify dialog and a second login. verifyToken
 * holds that code between the dialog and the login result. A LoginResult2 arriving through the
 * dialog's callback or through dispatchResult first runs VerifyLoginTask with the token, and only
 * then is passed on. The token is cleared when that check ends or when a non-login result arrives.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.intent.PreferAccountIntentData;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.AuthTask;
import com.netease.mpay.task.VerifyLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.MobileRelatedLogin;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.dialog.CloseAlertDialogV2;

public class VerifyLoginActivity extends BaseLoginActivity2<MobileVerifyIntent> {

    /**
     * Its loadAvatar reads verifyResponse and the rest read intentData, both of which onCreate
     * prepares before the view is shown.
     */
    private final MobileRelatedLogin.MobileRelatedLoginCallback contentListener = new MobileRelatedLogin.MobileRelatedLoginCallback() {
        /** The close button leaves the login flow. */
        @Override
        public void onClose() {
            navigateToStart();
        }

        @Override
        public void onHelpClicked() {
            // The help text is the intent's getSmsCode() lines, under the help title.
            String smsCode = intentData.getSmsCode();
            String help = PluginFacade.getText(activity, R.string.netease_mpay__help);
            if (smsCode != null) {
                help = help + "\n" + smsCode;
            }
            getDialogHelper().showMessage(help, PluginFacade.getText(activity, R.string.netease_mpay__i_know));
        }

        @Override
        public void loadAvatar(ImageView imageView, int accountType) {
            // the icon of the account's login type, from verifyResponse, which onCreate loads
            verifyResponse.getAccount(accountType).loadAvatar(activity, intentData.getGameId(), imageView);
        }

        /** The back button goes back a page. */
        @Override
        public void onCancel() {
            goBack();
        }

        @Override
        public void onPhoneSelected(String mobile) {
            // A phone pick logs in with LoginParams(1), and this callback passes its result
            // straight to onActivityResult rather than through verifyRelatedLogin.
            ServiceLocator.LoginParams params = new ServiceLocator.LoginParams(1);
            ServiceLocator.getInstance().startLogin(activity, intentData, params, 6,
                    new ServiceLocator.ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
                            VerifyLoginActivity.this.onActivityResult(requestCode, resultCode, data, activityResult);
                        }
                    });
        }

        @Override
        public void onAccountSelected(String accountStatuses, final int verifyType) {
            // The chosen accountStatuses are sent with the intent's SMS session; verifyType is
            // kept for the dialog in case onCodeReceived fires.
            new AuthTask(activity, intentData.getGameId(), intentData.getUserType(),
                    intentData.createRequest(), intentData.preferAccount, intentData.getSmsSession(), accountStatuses, new AuthTask.CaptchaCallback() {
                @Override
                public void onComplete(LoginResp response) {
                    handleServerResponse(response);
                }

                @Override
                public void onError(TaskCallback.TaskError error, String message) {
                    handleTaskError(error, message, intentData.uid);
                }

                @Override
                public void onCodeReceived(String user) {
                    // The received user string becomes verifyToken once the dialog is confirmed.
                    showVerifyDialog(user, verifyType);
                }
            }).execute();
        }
    };

    /**
     * Set on dialog confirm and cleared after VerifyLoginTask ends or a non-login result arrives;
     * empty means no check is pending.
     */
    private String verifyToken;

    private LoginConfigResponse verifyResponse;

    public VerifyLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void navigateToStart() {
        super.navigateToStart();
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    protected MobileVerifyIntent parseIntentData(Intent intent) {
        return new MobileVerifyIntent(intent);
    }

    /**
     * Only the positive button acts; negative and close start nothing and leave verifyToken
     * unchanged.
     */
    private void showVerifyDialog(final String token, final int verifyType) {
        final CloseAlertDialogV2 dialog = new CloseAlertDialogV2(activity);
        dialog.showMessage(
                PluginFacade.getText(activity, R.string.netease_mpay__related_login_need_verify_tips),
                PluginFacade.getText(activity, R.string.netease_mpay__go_verify),
                null,
                new CloseAlertDialogV2.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        // Stored before the login starts, so the result arriving in the callback
                        // below can be checked against it.
                        verifyToken = token;
                        ServiceLocator.LoginParams params = new ServiceLocator.LoginParams(verifyType);
                        // verifyType 1 adds ONLY_SHOW_LOGIN_UI to the params; other values pass
                        // verifyType alone.
                        if (verifyType == 1) {
                            params.setExtraData(PreferAccountIntentData.LoginAction.ONLY_SHOW_LOGIN_UI);
                        }
                        ServiceLocator.getInstance().startLogin(activity, intentData, params, 6, new ServiceLocator.ActivityResultCallback() {
                            @Override
                            public void onResult(final int requestCode, final int resultCode, final Intent data, final ActivityResult2 activityResult) {
                                // A login result is verified first and forwarded only afterwards;
                                // any other result drops the token, so a later login is not
                                // checked against it.
                                if (activityResult instanceof LoginResult2) {
                                    verifyRelatedLogin((LoginResult2) activityResult, new Runnable() {
                                        @Override
                                        public void run() {
                                            VerifyLoginActivity.this.onActivityResult(requestCode, resultCode, data, activityResult);
                                        }
                                    });
                                } else {
                                    verifyToken = null;
                                    VerifyLoginActivity.this.onActivityResult(requestCode, resultCode, data, activityResult);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onClose() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountInfo preferLoginInfo = new StorageManager2(activity, intentData.getGameId()).getPrefStore().getAccountInfo();
        // Loaded before the view is shown, because loadAvatar reads it for account icons.
        verifyResponse = LoginConfigResponse.load(activity, intentData.getGameId());
        new MobileRelatedLogin(activity, new MobileRelatedLogin.MobileRelatedLoginData(intentData.preferAccount, !intentData.registerInfo.registered, intentData.verifySms),
                contentListener, createBanner(preferLoginInfo)).show();
    }

    private void verifyRelatedLogin(final LoginResult2 result,
                                    final Runnable onDone) {
        // With no token pending, onDone runs at once and no request is made.
        if (TextUtils.isEmpty(verifyToken)) {
            onDone.run();
            return;
        }
        new VerifyLoginTask(activity, intentData.getGameId(), intentData.getUserType(), verifyToken, new TaskCallback<FlagResp>() {
            @Override
            public void onSuccess(FlagResp flagResp) {
                // The success toast needs both a true flag and a non-empty masked number; either
                // way the token is cleared and onDone runs.
                if (flagResp.success) {
                    String maskedMobile = result.maskRelatedMobile;
                    if (!TextUtils.isEmpty(maskedMobile)) {
                        toast(PluginFacade.getFormattedText(activity, R.string.netease_mpay__related_login_verify_success, maskedMobile));
                    }
                }
                verifyToken = null;
                onDone.run();
            }

            @Override
            public void onError(TaskError error, String message) {
                // Errors show nothing and the result still goes on, so a failed check never holds
                // back the login.
                verifyToken = null;
                onDone.run();
            }
        }).execute();
    }

    @Override
    protected void dispatchResult(final ActivityResult2 result) {
        // Login results wait for the token check and then go to the base dispatch from inside the
        // Runnable. The explicit super call matters there, because a plain dispatchResult call
        // would re-enter this override.
        if (result instanceof LoginResult2) {
            verifyRelatedLogin((LoginResult2) result, new Runnable() {
                @Override
                public void run() {
                    VerifyLoginActivity.super.dispatchResult(result);
                }
            });
        } else {
            super.dispatchResult(result);
        }
    }
}
