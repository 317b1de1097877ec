/*
 * Ends the pay flow with a BaseEvent handed to the controller registered as "pay". Success sends
 * code "000000". An unhandled failure first shows the server's message, then ends with the code
 * and message that the dialog passes back.
 */
package com.netease.epay.sdk.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The callback of a payment request: the pay flow ends with the payment's outcome, paid or the server's refusal
 * once its message was shown.
 */
public class PayCallback<T> extends NetCallback<T> {
    @Override
    public void success(FragmentActivity activity, T response) {
        end(new BaseEvent("000000", "支付成功", activity));
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        // Without an activity no dialog can be shown, so the flow ends at once with the server's
        // code and description.
        if (activity == null) {
            end(new BaseEvent(response.retcode, response.retdesc, null));
            return;
        }
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                (code, msg) -> end(new BaseEvent(code, msg, activity))), activity);
    }

    /**
     * If no "pay" controller is registered, the event is dropped.
     */
    private static void end(BaseEvent event) {
        BaseController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
