/*
 * Runs the SMS captcha step of a login. onCreate builds a MobileVerify view from the intent's
 * client username and forceSms flag, and a ContentViewListener routes that view's events back into
 * this process. navigateToStart leaves the step in one of two ways: it shows a retry dialog when
 * SMS is forced, and otherwise logs in by uid. When sending a code fails with account details, the
 * static helpers show one of two alerts: an upload prompt for a new account, or a sent-message
 * alert whose confirm button hands the dialog to a DialogCallback.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.UsernameIntent;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.view.content.MobileVerify;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.SmsSender;
import com.netease.mpay.widget.dialog.CloseAlertDialog;

public class CaptchaLoginProcess extends BaseLoginActivity2 {
    private MobileVerify loginView;

    public CaptchaLoginProcess(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void navigateToStart() {
        // ContentViewListener.onSkip makes the same choice, and onClose calls this method, so
        // skipping and closing the view end the same way.
        UsernameIntent data = (UsernameIntent) this.intentData;
        if (data.forceSms) {
            data.showRetryDialog(activity, new CancelIntent());
        } else {
            data.loginByUid(activity, data.uid);
        }
    }

    @Override
    protected UsernameIntent parseIntentData(Intent intent) {
        return new UsernameIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts assume intentData is the UsernameIntent that parseIntentData returned.
        this.loginView = new MobileVerify(this.activity, new MobileVerify.MobileVerifyData(((UsernameIntent) this.intentData).clientUsername, ((UsernameIntent) this.intentData).forceSms), new ContentViewListener(this));
        this.loginView.show();
    }

    /**
     * A new account gets the upload alert, which takes no callback. Any other account gets the
     * sent alert, whose confirm button calls callback.
     */
    public static void showUploadDialog(final Activity context, final ServerException.AccountInfo info, DialogCallback callback) {
        if (info.isNewAccount) {
            showUploadAlert(context, info);
        } else {
            showSentAlert(context, info, callback);
        }
    }

    private static void showSentAlert(final Activity context, final ServerException.AccountInfo info, final DialogCallback callback) {
        // The dialog is built on the proxy activity that PluginFacade returns, while the texts and
        // sendSms use the given context.
        Activity activity = PluginFacade.getProxyActivity(context);
        final CloseAlertDialog dialog = new CloseAlertDialog(activity);
        dialog.setTrackingParams("new_sms_up_alert", "sent", "go_send", "close");
        dialog.showMessage(
                info.userName,
                PluginFacade.getText(context, R.string.netease_mpay__login_has_send),
                PluginFacade.getText(context, R.string.netease_mpay__login_quick_edit),
                new CloseAlertDialog.ButtonCallback() {
                    // Confirm passes this dialog to the callback. DialogConfirmCallback then
                    // submits with the session token, and ContentViewLoginCallback dismisses the
                    // dialog when the submission ends.
                    @Override
                    public void onPositive() {
                        callback.onDialogConfirmed(dialog);
                    }

                    @Override
                    public void onNegative() {
                        // The negative button sends the SMS again with the same session token and
                        // account id.
                        SmsSender.sendSms(context, info.sessionToken, info.accountId);
                    }

                    // Closing does nothing beyond the dialog's own close handling.
                    @Override
                    public void onClose() {

                    }
                });
    }

    private static void showUploadAlert(final Activity context, final ServerException.AccountInfo info) {
        String account = info.userName;
        // With no user name, the message is built from a template filled with the session token
        // and then the account id.
        if (TextUtils.isEmpty(account)) {
            account = String.format(PluginFacade.getText(context, R.string.netease_mpay__login_upload_sms_template), info.sessionToken, info.accountId);
        }
        Alerter2 alerter = new Alerter2(context);
        alerter.setStatsKeys("sms_up_alert", "send", "cancel");
        // Only the positive button has a listener, which sends the SMS; the cancel button gets
        // null.
        alerter.createDialog(account, PluginFacade.getText(context, R.string.netease_mpay__login_send_captcha), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmsSender.sendSms(context, info.sessionToken, info.accountId);
            }
        }, PluginFacade.getText(context, R.string.netease_mpay__cancel), null, true);
    }

    /**
     * The sent alert calls this when confirmed, passing its own dialog.
     */
    public interface DialogCallback {
        void onDialogConfirmed(Dialog dialog);
    }
}
