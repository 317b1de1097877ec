/*
 * Handles the QR code request from QrSignPay. A returned code is displayed, and a new SignPollTask
 * for its token replaces any poller already running. A missing code or a task error shows a
 * retry/cancel dialog or only a toast, chosen by showRetry. showRetry is true for the first load
 * in onCreate and false for a user refresh.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.task.SignQrCodeTask;
import com.netease.mpay.task.core.TaskCallback;

class QrFetchCallback implements TaskCallback {
    final boolean showRetry;
    final QrSignPay owner;

    QrFetchCallback(QrSignPay owner, boolean showRetry) {
        this.owner = owner;
        this.showRetry = showRetry;
    }

    @Override
    public void onSuccess(Object data) {
        onQrLoaded((SignQrCodeTask.Result) data);
    }

    public void onQrLoaded(SignQrCodeTask.Result qr) {
        if (qr != null && qr.qrCode != null) {
            // If the view is gone, the code is dropped and no poller starts.
            if (owner.signView != null) {
                // 获取二维码成功
                owner.signView.showQrCode(qr.qrCode);

                // 轮询扫码结果
                if (owner.pollTask != null) {
                    owner.pollTask.stop();
                }
                // Each new token gets its own poller, so polling follows the code currently shown.
                owner.pollTask = owner.new SignPollTask(qr.token);
                owner.pollTask.start();
            }
        } else {
            showError(PluginFacade.getText(owner.activity, R.string.netease_mpay__sign_service_error));
        }
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        showError(message);
    }

    private void showError(String errorMessage) {
        if (showRetry) {
            owner.getDialogHelper().createDialog(errorMessage,
                    PluginFacade.getText(owner.activity, R.string.netease_mpay__retry),
                    new RetryClickListener(this),
                    PluginFacade.getText(owner.activity, R.string.netease_mpay__cancel),
                    new CancelClickListener(this),
                    false);
        } else {
            owner.toast(errorMessage);
        }
    }

}
