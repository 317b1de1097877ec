/*
 * Shows a real-name confirmation dialog after login and reports back through ConfirmListener once
 * the user is done. show passes the login response straight through when no confirmation is
 * needed. Otherwise it builds a non-cancelable dialog holding the server message, a service-rule
 * agreement line and two buttons. Confirm starts a RealNameVerifyTask. Reset opens an online web
 * module and then either takes a new login response or checks the status with RealnameStatusTask.
 * DialogHolder keeps the dialog, listener and latest response, so each ending closes the dialog
 * and reports the current response.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.server.transfer.WebLinkTransfer;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.widget.AgreementCheckBox;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.TextSpanUtils;
import com.netease.mpay.widget.ViewUtils;

public class RealnameConfirmDialog {

    Activity activity;
    String appId;
    String channel;
    LoginResp response;
    ConfirmListener confirmListener;

    public RealnameConfirmDialog(final Activity activity, String appId, String channel, final LoginResp response, final ConfirmListener confirmListener) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.response = response;
        this.confirmListener = confirmListener;
    }

    public void show() {
        // Without a listener nothing is shown and nothing is reported.
        if (confirmListener == null) {
            return;
        }

        // A null response is still handed to onConfirmed, so listeners must accept null.
        if (response == null || !response.needsRealnameConfirm()) {
            confirmListener.onConfirmed(response);
            return;
        }

        final Dialog dialog = ChannelSupport.createDialog(activity, true);
        // Not cancelable, so the back key cannot close the dialog; it ends only through the button
        // flows.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_realname_dialog);
        final DialogHolder holder = new DialogHolder(dialog, confirmListener, response);
        TextView messageView = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        messageView.setText(response.realnameConfirm.message);
        // Lets a long server message scroll inside its TextView.
        messageView.setMovementMethod(new ScrollingMovementMethod());

        View registrationRuleRootView = dialog.findViewById(R.id.netease_mpay__registration_detail);
        final AgreementCheckBox agreementCheckBox = new AgreementCheckBox(registrationRuleRootView.findViewById(R.id.netease_mpay__rule_selected), registrationRuleRootView.findViewById(R.id.netease_mpay__rule_unselected), false);

        TextView ruleDescription = (TextView) registrationRuleRootView.findViewById(R.id.netease_mpay__service_rule);
        final StringBuffer link = new StringBuffer(PluginFacade.getText(activity, R.string.netease_mpay__mobile_login_means_agree));
        // start marks where the rule text begins, so only the appended service-rule text becomes
        // clickable. For example, a 10-character prefix followed by 6 characters of rule text
        // gives the span [10, 16).
        int start = link.length();
        link.append(PluginFacade.getText(activity, R.string.netease_mpay__service_rule_text));
        TextSpanUtils.setSpannableText(ruleDescription, link.toString(),
                new TextSpanUtils.ClickSpanItem(start, link.length()
                        , ViewUtils.resolveColor(activity, R.color.netease_mpay__font_h13, true),
                        new DebouncedClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // Only opens the service-rule page; the checkbox and dialog are
                                // left as they are.
                                openWebLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
                            }
                        }
                ));

        Button btnConfirm = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        btnConfirm.setText(R.string.netease_mpay__confirm);
        btnConfirm.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // When agreementCheckBox.isShown() is false, the user only gets the agree-hint
                // toast and the dialog stays open.
                if (agreementCheckBox != null && !agreementCheckBox.isShown()) {
                    new Alerter2(activity).showToast(PluginFacade.getText(activity, R.string.netease_mpay__mobile_login_means_agree_hint));
                } else {
                    // The dialog closes before verification starts, so later holder.dismiss calls
                    // only report to the listener.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Verification uses the uid and token from this login response, not a stored
                    // account.
                    new RealNameVerifyTask(activity, appId, channel, response.uid, response.token, new TaskCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onTokenResult((TokenResp) result);
                        }

                        @Override
                        public void onError(TaskError error, String message) {
                            // A verification error still ends the flow and reports the original
                            // response.
                            holder.dismiss();
                        }

                        public void onTokenResult(TokenResp result) {
                            final String resultMessage = (result != null) ? result.message : null;
                            // With no message to show, the listener is told at once. Otherwise the
                            // report waits until the user taps OK on the alert.
                            if (TextUtils.isEmpty(resultMessage)) {
                                holder.dismiss();
                                return;
                            }

                            new Alerter2(activity).showWithPositive(resultMessage, PluginFacade.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    holder.dismiss();
                                }
                            });


                        }
                    }
                    ).execute();
                }
            }
        }.build());


        Button btnReSet = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
        btnReSet.setText(R.string.netease_mpay__re_set);
        btnReSet.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The reset module's listener covers three outcomes. A link result runs the same
                // status check as onDialogFinish. A success body is parsed as a new login
                // response. A finished web dialog queries the real-name status.
                openWebLink(response.realnameConfirm.resetModule, new WebLinkTransfer.WebLinkListener() {
                    @Override
                    public void onLinkResult(String url) {
                        onDialogFinish();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // If parsing gives null, applyResult keeps the earlier response, then
                        // dismisses and reports.
                        holder.applyResult(LoginRequest.parseResponse(response));
                    }

                    @Override
                    public void onDialogFinish() {
                        new RealnameStatusTask(activity, appId, channel, RealnameStatusTask.TaskType.CONFIRM_REALNAME_STATUS, new RealnameStatusTask.StatusCallback() {
                            @Override
                            public void onStatusResult(AccountInfoResp result) {
                                // While the status is still unconfirmed, the dialog stays open and
                                // nothing is reported, so the user can try again.
                                if (result.realnameConfirmed) {
                                    holder.dismiss();
                                }
                            }

                            @Override
                            public void onStatusError(TaskCallback.TaskError error, String message) {
                                // A status error ends the flow with the current response.
                                holder.dismiss();
                            }
                        }).execute();
                    }
                });

            }
        }.build());
    }

    private void openWebLink(ActionType2.ActionKind action) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(new IntentData.CommonData(appId, channel,
                        ServiceLocator.getInstance().getConfig(appId)),
                action), null, null
        );
    }

    /**
     * Opens the online module named by urlKey and attaches the listener as its verify callback;
     * this is how the reset button gets its outcomes.
     */
    private void openWebLink(String urlKey, WebLinkTransfer.WebLinkListener verifyListener) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(new IntentData.CommonData(appId, channel,
                        ServiceLocator.getInstance().getConfig(appId)),
                ActionType2.ActionKind.ONLINE_MODULE).setModule(urlKey).setVerifyCallback(verifyListener), null, null
        );
    }


    /**
     * Shared by the button callbacks, so applyResult can swap in a newer response before dismiss
     * reports it.
     */
    private static class DialogHolder {
        Dialog dialog;
        ConfirmListener listener;
        LoginResp response;

        DialogHolder(Dialog dialog, ConfirmListener listener, LoginResp response) {
            this.dialog = dialog;
            this.listener = listener;
            this.response = response;
        }

        // Closes the dialog and reports the current response to the listener
        void dismiss() {
            // dismiss can run after the dialog is already closed, as on the confirm path, so the
            // isShowing check skips a second dismiss.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onConfirmed(response);
            }
        }


        /**
         * A null response keeps the previous one, so a failed parse never replaces the login
         * result with null.
         */
        void applyResult(LoginResp response) {
            if (response != null) {
                this.response = response;
            }
            dismiss();
        }

    }

    public interface ConfirmListener {
        void onConfirmed(LoginResp response);
    }
}
