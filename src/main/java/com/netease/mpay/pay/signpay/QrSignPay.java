/*
 * Runs the QR sign flow. onCreate shows the QR content and requests a code, and QrFetchCallback
 * displays it and starts SignPollTask to poll the sign state for that token. A state reaches
 * handleSignState only when it differs from the last one seen. SIGNED finishes with success, a
 * scan marks the view and sets the poll timeout, and expiry marks the view expired. A poll timeout
 * finishes with an unknown result.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.OrderSignIntentData;
import com.netease.mpay.intent.SignResultIntent;
import com.netease.mpay.task.SignQrCodeTask;
import com.netease.mpay.task.SignStateTask;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.signpay.SignQrCodeContent;
import com.netease.mpay.widget.ResultPoller;
import com.netease.mpay.widget.media.ImageRequest;

public class QrSignPay extends SignPayBaseActivity<OrderSignIntentData> {

    SignQrCodeContent signView;
    SignPollTask pollTask;
    /**
     * Set when a scan is reported; from then on, back no longer cancels.
     */
    private boolean scanned;

    public QrSignPay(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected OrderSignIntentData parseIntentData(Intent intent) {
        return new OrderSignIntentData(intent);
    }

    /**
     * With an order id, every back press is ignored. Without one, back cancels only until the code
     * has been scanned.
     */
    @Override
    public boolean handleBackPressed() {
        if (intentData.hasOrderId()) {
            return true;
        }
        if (!scanned) {
            new CancelActivityResult().finishActivity(activity);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanned = false;
        // The view must exist before queryQrCode, which reads the QR size from it.
        signView = new SignQrCodeContent(activity, intentData.signMethod, viewListener);
        signView.show();
        queryQrCode(true);
    }

    /**
     * Returns true for SIGNED and EXPIRED and false for a scan or any other state. The scan case
     * is the only place that sets the poller's timeout, so the polling timeout applies only once a
     * scan is seen.
     */
    private boolean handleSignState(SignStateTask.SignState signState) {
        boolean handled = true;
        switch (signState) {
            case SIGNED:
                new SignResultIntent(SignResultIntent.SignResultCode.SUCCESS).finishActivity(activity);
                break;
            case NO_SIGN_QR_CODE_SCANNED:
                scanned = true;
                if (signView != null) {
                    signView.setScanState(SignQrCodeContent.QrScanState.SCANNED);
                }
                handled = false;
                if (pollTask != null) {
                    pollTask.setTimeout(intentData.pollingTimeout);
                }
                break;
            case NO_SIGN_QR_CODE_EXPIRED:
                if (signView != null) {
                    signView.setScanState(SignQrCodeContent.QrScanState.EXPIRED);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    class SignPollTask extends ResultPoller {
        private String token;
        private SignStateTask.SignState lastState;

        SignPollTask(String token) {
            super(activity, intentData.pollingInterval);
            this.token = token;
            lastState = null;
        }

        @Override
        public boolean onResult(Object state) {
            return handleState((SignStateTask.SignState) state);
        }

        /**
         * Drops null and repeated states. If SCANNED arrives on three polls, only the first
         * reaches handleSignState and sets the timeout; the other two return false.
         */
        public boolean handleState(SignStateTask.SignState state) {
            boolean handled = false;
            if (state != null && state != lastState) {
                handled = handleSignState(state);
                lastState = state;
            }
            return handled;
        }

        @Override
        public void onTimeout() {
            new SignResultIntent(SignResultIntent.SignResultCode.UNKNOWN).finishActivity(activity);
        }

        @Override
        public BaseTask createTask(TaskCallback callback) {
            return new SignStateTask(activity, intentData.getGameId(),
                    intentData.getUserType(),
                    token, false, callback);
        }
    }

    /**
     * Requests a code for the sign method's code at the view's current QR size, attaching the
     * order id only when the intent has one. showRetry travels with the callback and decides
     * between a dialog and a toast on failure.
     */
    void queryQrCode(boolean showRetry) {
        SignQrCodeTask task = new SignQrCodeTask(activity, intentData.getGameId(),
                intentData.getUserType(),
                intentData.signMethod.code,
                signView.getQrCodeSize(),
                new QrFetchCallback(this, showRetry));
        if (intentData.hasOrderId()) {
            task.setOrderId(intentData.orderId);
        }
        task.execute();
    }

    /**
     * refresh re-requests with showRetry false, so a failed refresh only toasts. onCancel and
     * onBack finish with different cancel intents.
     */
    private SignQrCodeContent.SignQrCodeCallback viewListener
            = new SignQrCodeContent.SignQrCodeCallback() {
        @Override
        public void loadIcon(ImageView view, String url, int placeHolderId, int iconSize) {
            new ImageRequest(url, iconSize, iconSize)
                .setLoadingResId(placeHolderId)
                .display(activity, intentData.getGameId(), view);
        }

        @Override
        public void refresh() {
            queryQrCode(false);
        }

        @Override
        public void onCancel() {
            new CancelActivityResult().finishActivity(activity);
        }

        @Override
        public void onBack() {
            new CancelIntent().finishActivity(activity);
        }

        // The scanner shows only for a sign without an order id.
        @Override
        public boolean isScannerVisible() {
            return !intentData.hasOrderId();
        }
    };
}
