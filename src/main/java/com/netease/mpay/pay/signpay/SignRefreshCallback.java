/*
 * Receives the result of a sign check refreshed from the result page. It hands that result, with
 * the SignMethod stored as the entry's payload, to the controller's onSignResult. If the method is
 * not among the signed channels, or the response is null, a sign-unknown toast is shown. Task
 * errors toast their own message.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.core.TaskCallback;

class SignRefreshCallback implements TaskCallback {
    final StatusPageListener listener;
    final AbstractSignPayFlow.TaskEntry entry;

    SignRefreshCallback(StatusPageListener listener, AbstractSignPayFlow.TaskEntry entry) {
        this.listener = listener;
        this.entry = entry;
    }

    @Override
    public void onSuccess(Object data) {
        handleSignResult((ChannelListResponse) data);
    }

    public void handleSignResult(ChannelListResponse result) {
        boolean handled = listener.holder.flow.onSignResult(result,
                (SignMethodsResp.SignMethod) entry.payload);
        if (!handled) {
            listener.holder.flow.host.toast(PluginFacade.getText(listener.holder.flow.host.activity, R.string.netease_mpay__sign_unknown));
        }
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        listener.holder.flow.host.toast(message);
    }
}
