/*
 * Receives the result of an order check refreshed from the result page and passes it to the
 * controller's onPayResult. A null response or a still-pending order brings a sign-pay-unknown
 * toast, and a task error toasts its own message.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.TaskCallback;

class PayResultCallback implements TaskCallback {
    final StatusPageListener listener;

    PayResultCallback(StatusPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object data) {
        handleResult((OrderResponse) data);
    }

    public void handleResult(OrderResponse result) {
        boolean handled = listener.holder.flow.onPayResult(result);
        if (!handled) {
            listener.holder.flow.host.toast(PluginFacade.getText(listener.holder.flow.host.activity, R.string.netease_mpay__sign_pay_unknown));
        }
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        listener.holder.flow.host.toast(message);
    }

}
