package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.AlipayPaymentRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 支付宝支付状态查询任务
 * 用于查询支付宝支付订单的当前状态
 */
public class PayStatusTask extends BaseTask {
    // 支付订单号
    private String orderId;
    // 支付令牌
    private String payToken;

    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param orderId 支付订单号
     * @param payToken 支付令牌
     * @param callback 任务结果回调接口
     */
    public PayStatusTask(Activity activity, String gameId, String appKey, String orderId, String payToken, TaskCallback callback) {
        // This constructor does not call execute(), so the caller must start the task itself.
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
    }

    /**
     * 请求支付宝支付状态查询
     * 发送请求查询支付宝支付订单的当前状态
     * 
     * @param taskContext 任务上下文
     * @return 令牌响应，包含支付状态信息
     * @throws ServerException 服务器异常
     */
    @Override
    protected TokenResp request(TaskContext taskContext) throws ServerException {
        // The user id is read from the login info when the request runs, not when the task is
        // built.
        ServerClient sc = new ServerClient(activity, gameId, productId);
        // The cast assumes the server returns a TokenResp for this request; any other type fails
        // with ClassCastException.
        return (TokenResp) sc.execute(new AlipayPaymentRequest(
                gameId,                   // 游戏ID
                taskContext.getLoginInfo().userId,  // 用户ID
                orderId,                  // 订单号
                payToken));               // 支付令牌
    }
}
