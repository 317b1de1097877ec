package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.OneStepPaymentRequest;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 支付通知任务
 * 用于发送单步支付请求，通知服务器支付已完成
 */
public class PayNotifyTask extends BaseTask {
    // 订单号
    private String orderId;
    // 支付令牌
    private String payToken;
    // 额外数据
    private String extra;

    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param orderId 订单号
     * @param payToken 支付令牌
     * @param extra 额外数据
     * @param callback 任务结果回调接口
     */
    public PayNotifyTask(Activity activity, String gameId, String appKey, String orderId, String payToken, String extra, TaskCallback callback) {
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
        this.extra = extra;
        // execute() comes after all three fields are set, because request() reads each of them.
        this.execute();
    }

    /**
     * 请求单步支付完成通知
     * 发送请求通知服务器支付已完成
     * 
     * @param taskContext 任务上下文
     * @return 订单响应，包含处理后的订单信息
     * @throws ServerException 服务器异常
     */
    @Override
    protected OrderResponse request(TaskContext taskContext) throws ServerException {
        final String deviceId = taskContext.getProfile().deviceId;

        // extra is sent as given, null included; the response is returned without changes.
        OrderResponse resp = (OrderResponse)new ServerClient(activity, gameId, productId).execute(
                new OneStepPaymentRequest(
                        gameId,                   // 游戏ID
                        deviceId,                 // 设备ID
                        orderId,                  // 订单号
                        payToken,                 // 支付令牌
                        extra));                  // 额外数据

        return resp;
    }
}
