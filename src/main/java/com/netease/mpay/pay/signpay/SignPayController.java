/*
 * Lists the user's signed payment channels and the sign methods they can add, and lets them sign,
 * unsign or set priority. On create it shows a SignChannelContent and runs SignMethodsTask,
 * caching the result in payState. onSign, onUnsign and onSetPriority read payState, and the last
 * two update it and redraw. URL signing runs SignAgreementTask, opens the returned hint URL and
 * queues a PendingSignPay, which onResume starts once the user returns; QR-code signing goes to
 * startSignPayDispatchQrCode. The back, cancel, error-dialog and sign-result exits all end in
 * finishWithStatus, with updateResultStatus choosing the status from whether any signed channel is
 * held.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.SignPayChannelData;
import com.netease.mpay.intent.SignResultIntent;
import com.netease.mpay.intent.SignResultIntent.SignResultCode;
import com.netease.mpay.server.data.SignMethodType;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.Message2;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.SignAgreementTask;
import com.netease.mpay.task.SignCancelTask;
import com.netease.mpay.task.SignPriorityTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.SignMethodsTask;
import com.netease.mpay.view.content.signpay.SignChannelContent;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

public class SignPayController extends SignPayBaseActivity<SignPayChannelData> {

    /**
     * Created by the first loadSignMethods call only; a retry from the error dialog reuses the
     * same view.
     */
    private SignChannelContent signView;
    /**
     * Set only after a URL agreement page has been opened. onResume starts it when the user comes
     * back, then clears it.
     */
    private PendingSignPay signRequest;
    /**
     * Result of the last successful SignMethodsTask. It stays null until a load succeeds, so
     * updateResultStatus reports UNKNOWN and onSign shows a server-error toast until then.
     */
    private SignMethodsTask.SignMethodsHolder payState;

    public SignPayController(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SignPayChannelData parseIntentData(Intent intent) {

        return new SignPayChannelData(intent);
    }

    /**
     * Consumes the back press and finishes with the status derived from payState.
     */
    @Override
    public boolean handleBackPressed() {

        updateResultStatus();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSignMethods();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {

        // A cancelled child result is ignored and the list stays open. A SUCCESS sign result
        // finishes as SUCCESS whatever payState holds, and any other result derives the status
        // from payState.
        if (result instanceof CancelActivityResult) {
            // NOP
        } else if (result instanceof SignResultIntent && SignResultCode.SUCCESS == ((SignResultIntent) result).signResult) {
            finishWithStatus(SignResultCode.SUCCESS);
        } else {
            updateResultStatus();
        }
    }

    @Override
    public void onResume() {

        // Cleared after starting, so a later onResume does not start the same request twice.
        if (signRequest != null) {
            signRequest.start();
            signRequest = null;
        }

    }

    /**
     * The status comes from the cached state. No successful load gives UNKNOWN. A signPayResp with
     * at least one item gives SUCCESS: for example, two signed channels means items.size() is 2,
     * so the result is SUCCESS. A null response, null items or an empty list gives FAILURE.
     */
    private void updateResultStatus() {
        SignResultCode resultStatus;
        if (payState == null) {
            resultStatus = SignResultCode.UNKNOWN;
        } else {
            ChannelListResponse signPayResp = payState.signPayResp;
            if (signPayResp != null && signPayResp.items != null && signPayResp.items.size() > 0) {
                resultStatus = SignResultCode.SUCCESS;
            } else {
                resultStatus = SignResultCode.FAILURE;
            }
        }
        finishWithStatus(resultStatus);
    }

    private void finishWithStatus(SignResultCode status) {
        // If the activity is already destroyed, a late task or dialog callback neither sets a
        // result nor calls the intent callback.
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }

        // A null status falls back to result code 2; otherwise the enum supplies the code.
        final int resultCode = status != null ? status.toResultCode() : 2;

        activity.setResult(resultCode);
        activity.finish();

        // The callback is optional. When present, it receives the same code that was passed to
        // setResult, after finish has been requested.
        if (intentData.callback != null) {

            intentData.callback.onFinish(resultCode);
        }
    }

    /**
     * Shows the view on first use, then runs the load. On success it stores the holder and
     * redraws. On failure, a dialog offers retry, which calls this method again, or cancel.
     */
    private void loadSignMethods() {
        if (signView == null) {
            signView = new SignChannelContent(activity, new SignPayViewListener());
            signView.show();
        }
        new SignMethodsTask(activity,
                intentData.getGameId(), intentData.getUserType(),
                new TaskCallback() {
                    // Typed overload reached through the generic onSuccess below. A null holder,
                    // or a view that was never created, is dropped, and the previous payState is
                    // kept.
                    public void onSuccess(SignMethodsTask.SignMethodsHolder payState) {
                        if (signView == null || payState == null) {
                            return;
                        }
                        SignPayController.this.payState = payState;
                        signView.showChannels(payState);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onSuccess((SignMethodsTask.SignMethodsHolder) result);
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        // Retry reruns the whole load. Cancel finishes through updateResultStatus,
                        // which gives UNKNOWN if no earlier load succeeded.
                        getDialogHelper().createDialog(message,
                                PluginFacade.getText(activity, R.string.netease_mpay__retry),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadSignMethods();
                                    }
                                },
                                PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        updateResultStatus();
                                    }
                                },
                                false);
                    }
                }).execute();
    }

    /**
     * Receives user actions from the channel list view and answers them against the cached
     * payState.
     */
    private class SignPayViewListener implements SignChannelContent.SignChannelCallback {


        @Override
        public boolean isSignEnabled() {

            return false;
        }

        @Override
        public void onSign(int signMethodId) {

            // The method is looked up by id in the cached sign methods. A missing method shows a
            // server-error toast. A method that names a package which is not installed shows an
            // install prompt with the method's name. Otherwise the method's signer chooses URL
            // agreement, QR code, or a server-error toast for any other type.
            SignMethodsResp.SignMethod signMethod = null;
            if (payState != null && payState.signMethodsResp != null) {
                signMethod = payState.signMethodsResp.findByType(signMethodId);
            }

            if (signMethod == null) {
                toast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_server));
            } else if (!TextUtils.isEmpty(signMethod.packageName)
                    && !PackageUtils.checkPackageInstalled(activity, signMethod.packageName)) {
                toast(PluginFacade.getFormattedText(activity, R.string.netease_mpay__need_install_app, signMethod.name));
            } else {
                if (SignMethodType.URL == signMethod.signer) {
                    // A final copy, so the agreement callback can capture it.
                    final SignMethodsResp.SignMethod signMethod_f = signMethod;
                    new SignAgreementTask(activity, intentData.getGameId(), intentData.getUserType(),
                            signMethod.code, new TaskCallback() {
                        public void onSuccess(Message2 message) {
                            // The request is queued only when the server returns a non-empty hint
                            // and openUrl reports success. onResume then starts it once the user
                            // comes back from the agreement page. Otherwise a sign-service error
                            // toast is shown.
                            if (!TextUtils.isEmpty(message.getHint())
                                    && ViewUtils.openUrl(activity, message.getHint())
                                    ) {
                                signRequest = new PendingSignPay().setSignMethod(signMethod_f);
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
                    }).execute();
                } else if (SignMethodType.QR_CODE == signMethod.signer) {
                    // No order id is passed, because this screen signs without paying for an
                    // order.
                    startSignPayDispatchQrCode(signMethod, null);
                } else {
                    toast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_server));
                }
            }
        }

        @Override
        public void onUnsign(int signMethodId) {
            // A final copy for the dialog and task callbacks below.
            final int signMethodId_f = signMethodId;
            ChannelListResponse.ChannelItem signedItem = null;
            if (payState != null && payState.signPayResp != null) {
                signedItem = payState.signPayResp.findItemById(signMethodId);
            }
            // An id that is not among the signed items is ignored silently, with no dialog.
            if (signedItem == null) {
                return;
            }
            // Ask the user to confirm before terminating the signed agreement
            getDialogHelper().createDialog(
                    PluginFacade.getFormattedText(activity, R.string.netease_mpay__sign_terminate_confirm, signedItem.name),
                    PluginFacade.getText(activity, R.string.netease_mpay__ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SignCancelTask(activity, intentData.getGameId(), intentData.getUserType(), signMethodId_f, new TaskCallback() {

                                // On success the item is removed from the cached state and the
                                // list is redrawn, with no reload from the server.
                                public void onSuccess(Void aVoid) {
                                    if (payState != null) {
                                        payState.removeItem(signMethodId_f);
                                        if (signView != null) {
                                            signView.showChannels(payState);
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    onSuccess((Void) result);
                                }

                                @Override
                                public void onError(TaskError error, String message) {

                                    toast(message);
                                }
                            }).execute();
                        }
                    },
                    PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog; the agreement is left as it is.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    true);
        }

        @Override
        public void onCancel() {

            updateResultStatus();
        }

        @Override
        public void loadIcon(ImageView view, String url, int retryIcon, int size) {

            // Loads a square icon of size by size pixels and shows retryIcon if loading fails; the
            // request is given the game id.
            new ImageRequest(url, size, size).setErrorResId(retryIcon).display(activity, intentData.getGameId(), view);
        }

        @Override
        public void onSetPriority(int signMethodId) {

            final int signMethodId_f = signMethodId;
            new SignPriorityTask(activity, intentData.getGameId(),
                    intentData.getUserType(), signMethodId, new TaskCallback() {
                // Marks the chosen method as selected in the cached state and redraws, with no
                // reload from the server.
                public void onSuccess(Void aVoid) {
                    if (payState != null) {
                        payState.markSelected(signMethodId_f);

                        if (signView != null) {
                            signView.showChannels(payState);
                        }
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    onSuccess((Void) result);
                }

                @Override
                public void onError(TaskError error, String message) {

                    toast(message);
                }
            }).execute();
        }

        /**
         * Back, like onCancel, finishes with the status derived from the cached state.
         */
        @Override
        public void onBack() {
            updateResultStatus();
        }

    }
}
