/*
 * Runs signing and payment for one order. onCreate starts a SignPayTask, which reports either an
 * already signed channel (onSignItemSelected) or the sign methods to choose from
 * (onSignMethodsReady). The first report creates a SignPayContent whose listener keeps that
 * report's OrderInit and sign methods. A signed channel is paid through SignUnbindTask followed by
 * a PendingSignPay for the order, or through the order's first pay channel. An unsigned method is
 * signed by agreement URL, with a PendingSignPay queued for onResume, or by QR code. Method
 * switches come back through onActivityResult with request code 3, and every exit reports through
 * finishWithResult.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.PayCallbackData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.SignMethodIntent;
import com.netease.mpay.server.data.SignMethodType;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.Message2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.SignAgreementTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.SignPayTask;
import com.netease.mpay.task.pay.SignUnbindTask;
import com.netease.mpay.view.content.signpay.SignPayContent;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

public class SignPayFlowController extends SignPayBaseActivity<PayCallbackData> {

    private SignPayContent signView;
    /**
     * Queued after an agreement URL opens and started on the next onResume, the same pattern as
     * SignPayController.
     */
    private PendingSignPay signRequest;


    public SignPayFlowController(FragmentActivity activity) {

        super(activity);

    }

    @Override
    protected PayCallbackData parseIntentData(Intent intent) {

        return new PayCallbackData(intent);
    }

    /**
     * Consumes the back press and finishes as USER_CANCEL with status 4.
     */
    @Override
    public boolean handleBackPressed() {

        finishWithResult(4, PaymentResult.USER_CANCEL);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first run has no cached responses; a retry passes back the ones captured by
        // onSignPayError.
        startSignFlow(null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Started after super.onResume and then cleared, so a later resume does not start the same
        // request again.
        if (signRequest != null) {
            signRequest.start();
            signRequest = null;
        }

    }

    /**
     * The task takes any responses from an earlier failed attempt, so a retry can reuse them. Its
     * three overrides update the view or show error dialogs.
     */
    private void startSignFlow(final ChannelListResponse channelListResponse, final SignMethodsResp signMethodsResp) {

        new SignPayTask(activity, intentData.getGameId(), intentData.getUserType(), intentData.orderId, channelListResponse, signMethodsResp) {

            @Override
            public void onSignItemSelected(ChannelListResponse.ChannelItem channelItem, OrderInit orderInit) {

                if (signView == null) {
                    // The view and its listener are created once. On this path the listener gets
                    // null sign methods, so a later onSwitchMethod passes null to
                    // startSignChannelSelect. Later reports only update the existing view and do
                    // not replace the listener's data.
                    signView = new SignPayContent(activity, orderInit, new SignPayFlowViewListener(null, orderInit));
                    signView.show();
                }

                signView.showSignedState(channelItem);
            }

            @Override
            public void onSignMethodsReady(SignMethodsResp signMethodsRespCtx, OrderInit orderInitCtx) {

                if (signView == null) {
                    signView = new SignPayContent(activity, orderInitCtx, new SignPayFlowViewListener(signMethodsRespCtx, orderInitCtx));
                    signView.show();
                }

                // Passes true only when more than one sign method exists: with 2 methods it passes
                // true, and with 1 method or a null list it passes false.
                signView.showUnsignedState(signMethodsRespCtx != null && signMethodsRespCtx.signMethods != null && signMethodsRespCtx.signMethods.size() > 1);

                SignMethodsResp.SignMethod unsignedItem = null;
                if (signMethodsRespCtx != null) {
                    // findAvailable picks the method to show. If none is found, an OK dialog
                    // finishes as USER_CANCEL.
                    unsignedItem = signMethodsRespCtx.findAvailable(activity);
                }

                if (unsignedItem == null) {
                    getDialogHelper().showMessage(
                            PluginFacade.getText(activity, R.string.netease_mpay__network_err_server),
                            PluginFacade.getText(activity, R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(4, PaymentResult.USER_CANCEL);
                                }
                            });
                } else {
                    signView.showUnsignedMethod(unsignedItem);
                }
            }

            @Override
            public void onSignPayError(final ChannelListResponse channelListResponseCtx, final SignMethodsResp signMethodsRespCtx, TaskCallback.TaskError error, String message) {

                // A logout error gets an OK-only dialog that finishes as USER_LOGOUT with status
                // 3. Any other error offers retry with the captured responses, or cancel as
                // USER_CANCEL with status 4.
                if (error.isLogout()) {
                    getDialogHelper().showMessage(
                            message,
                            PluginFacade.getText(activity, R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(3, PaymentResult.USER_LOGOUT);
                                }
                            }
                    );
                } else {
                    getDialogHelper().createDialog(
                            message,
                            PluginFacade.getText(activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSignFlow(channelListResponseCtx, signMethodsRespCtx);
                                }
                            },
                            PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(4, PaymentResult.USER_CANCEL);
                                }
                            }, false);
                }
            }
        }.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {

        // A SignMethodIntent switches the shown method and a CancelIntent ends the flow as
        // USER_CANCEL. Any other result under request code 3 leaves the screen as it is.
        if (3 == requestCode) {//switch sign method.
            if (result instanceof SignMethodIntent) {
                if (signView != null && result != null && result instanceof SignMethodIntent) {
                    signView.showUnsignedMethod(((SignMethodIntent) result).signMethod);
                }
            } else if (result instanceof CancelIntent) {
                finishWithResult(4, PaymentResult.USER_CANCEL);
            }
        } else {
            // A PayResultIntent passes its own status and result through. Anything else, null
            // included, finishes with status 2 and PAY_CHANNEL_UNKNOWN.
            if (result instanceof PayResultIntent) {
                finishWithResult(((PayResultIntent) result).payStatus, ((PayResultIntent) result).paymentResult);
            } else {
                finishWithResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN);
            }
        }
    }

    /**
     * Holds the sign methods and OrderInit from the report that created the view; these fields are
     * not updated afterwards.
     */
    private class SignPayFlowViewListener implements SignPayContent.SignPayCallback {

        private SignMethodsResp signMethods;
        private OrderInit orderInit;

        SignPayFlowViewListener(SignMethodsResp signMethodsResp, OrderInit orderInit) {

            this.signMethods = signMethodsResp;
            this.orderInit = orderInit;
        }

        @Override
        public void onCancel() {

            finishWithResult(4, PaymentResult.USER_CANCEL);
        }

        @Override
        public void onSwitchMethod() {

            // Passes the stored methods, which are null when the view was first built for a signed
            // channel.
            startSignChannelSelect(signMethods);
        }

        @Override
        public void onBack() {

            onCancel();
        }

        @Override
        public void loadIcon(ImageView view, String url, int defaultIcon, int iconSize) {

            new ImageRequest(url, iconSize, iconSize).setErrorResId(defaultIcon).display(activity, intentData.getGameId(), view);
        }

        /**
         * A channel already marked selected goes to confirmSignPayment. Otherwise the order needs
         * at least one pay channel, and the first one is dispatched with the caller's order id and
         * the server's order id and name. If there is none, a server-error toast is shown.
         */
        @Override
        public void onConfirmSigned(final ChannelListResponse.ChannelItem selected) {

            if (selected.selected) {
                confirmSignPayment();
                return;
            }

            if (orderInit == null || orderInit.payChannels == null || orderInit.payChannels.size() < 1) {
                toast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_server));
                return;
            }

            startSignPayDispatchPayChannel((OrderInit.PayChannel) orderInit.payChannels.get(0), intentData.orderId, orderInit.orderId, orderInit.orderName);

        }

        @Override
        public void onConfirmUnsigned(final SignMethodsResp.SignMethod selected) {

            // Uses the same checks as the sign-only screen, but the order id goes to the agreement
            // task through setOrderId, into the queued PendingSignPay together with the method,
            // and to the QR-code dispatch.
            if (selected == null) {
                toast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_server));
            } else if (!TextUtils.isEmpty(selected.packageName)
                    && !PackageUtils.checkPackageInstalled(activity, selected.packageName)) {
                toast(PluginFacade.getFormattedText(activity, R.string.netease_mpay__need_install_app, selected.name));
            } else {

                if (SignMethodType.URL == selected.signer) {
                    new SignAgreementTask(activity, intentData.getGameId(), intentData.getUserType(),
                            selected.code, new TaskCallback() {

                        public void onSuccess(Message2 message) {

                            if (!TextUtils.isEmpty(message.getHint())
                                    && ViewUtils.openUrl(activity, message.getHint())) {
                                // Queued, not started, so that onResume runs it after the user
                                // returns from the agreement page.
                                signRequest = new PendingSignPay().setPayloadAndMethod(intentData.orderId, selected);
                            } else {
                                toast(PluginFacade.getText(activity, R.string.netease_mpay__sign_service_error));
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onSuccess((Message2) result);
                        }

                        @Override
                        public void onError(TaskError error, String message) {
                            toast(message);
                        }
                    }).setOrderId(intentData.orderId).execute();
                } else if (SignMethodType.QR_CODE == selected.signer) {
                    startSignPayDispatchQrCode(selected, intentData.orderId);
                } else {
                    toast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_server));
                }
            }
        }

        /**
         * Runs SignUnbindTask for the order, then starts a PendingSignPay for the order right
         * away. The error dialog either retries this method or, on cancel, still starts the same
         * PendingSignPay.
         */
        private void confirmSignPayment() {

            new SignUnbindTask(activity, intentData.getGameId(), intentData.getUserType(), intentData.orderId, new TaskCallback() {
                public void onSuccess(Void aVoid) {
                    new PendingSignPay().setPayload(intentData.orderId).start();
                }

                @Override
                public void onSuccess(Object result) {
                    onSuccess((Void) result);
                }

                @Override
                public void onError(TaskError error, String message) {

                    getDialogHelper().createDialog(message,
                            PluginFacade.getText(activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmSignPayment();
                                }
                            },
                            PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new PendingSignPay().setPayload(intentData.orderId).start();
                                }
                            },
                            false
                    );
                }
            }).execute();
        }

    }

    /**
     * Skips everything if the activity is destroyed. Otherwise it sets payStatus as the result
     * code, finishes, and then, if present, calls the callback with the status, the PaymentResult
     * and null.
     */
    private void finishWithResult(int payStatus, PaymentResult paymentResult) {

        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }

        activity.setResult(payStatus);
        activity.finish();

        if (intentData != null && intentData.callback != null) {
            intentData.callback.onFinish(payStatus, paymentResult, null);
        }
    }

}
