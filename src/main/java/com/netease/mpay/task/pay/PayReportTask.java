package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayReportRequest;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 支付报告任务
 * 用于向服务器发送支付客户端状态报告
 * 通知服务器支付流程的客户端执行结果
 */
public class PayReportTask extends BaseTask {
    // 订单号
    String orderId;
    // 支付令牌
    String payToken;

    // 支付结果状态码
    int status;
    // 支付失败原因
    String reason;
    // 支付额外信息
    String extra;

    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param orderId 订单号
     * @param payToken 支付令牌
     * @param status 支付结果状态码
     * @param reason 支付失败原因
     * @param extra 支付额外信息
     * @param callback 任务结果回调接口
     */
    public PayReportTask(Activity activity, String gameId, String appKey,
                         String orderId, String payToken, int status, String reason, String extra,
                         TaskCallback callback) {

        // The base receives a null callback. The real callback is assigned below, still before
        // execute() starts the task.
        super(activity, gameId, appKey, null);
        this.orderId = orderId;
        this.payToken = payToken;
        this.status = status;
        this.reason = reason;
        this.extra = extra;
        this.callback = callback;

        // All report fields are set before execute(). reason and extra are passed on even when
        // null.
        this.execute();
    }

    /**
     * 请求发送支付客户端状态报告
     * 发送请求向服务器报告支付客户端执行状态，并返回没有结果数据的响应
     * 
     * @param taskContext 任务上下文
     * @return null，此任务不返回任何数据
     * @throws ServerException 服务器异常
     */
    @Override
    protected Void request(TaskContext taskContext) throws ServerException {
        // The server response is discarded, so only a thrown ServerException marks the report as
        // failed.
        new ServerClient(activity, gameId, productId).execute(
                new PayReportRequest(
                        gameId,                   // 游戏ID
                        taskContext.getLoginInfo().userId,  // 用户ID
                        orderId,                  // 订单号
                        payToken,                 // 支付令牌
                        status,                   // 支付状态码
                        reason,                   // 失败原因
                        extra));                  // 额外信息

        // On success the callback receives a null result.
        return null;
    }
}
