/*
 * Callback the pay UI uses to report a channel choice, start the pay task with an error handler,
 * and show a toast.
 */
package com.netease.mpay.pay.listener;

import com.netease.mpay.pay.activity.BasePayActivity;
import com.netease.mpay.server.response.OrderInit.PayChannel;
import com.netease.mpay.task.core.TaskCallback;

public interface PayActionListener {
    /** 选择了某一个渠道 */
    void onChannelSelected(PayChannel channel);
    /** 执行支付 */
    void startPayTask(TaskCallback.TaskError taskError, String ursPayOrderId,
                      boolean first, BasePayActivity.ErrorHandler errorHandler);

    void toast(String s);
}
