package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.HuabeiPaymentRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 支付取消任务
 * 发送花呗支付相关请求
 */
public class PayCancelTask extends BaseTask {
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
    public PayCancelTask(Activity activity, String gameId, String appKey, String orderId, String payToken, TaskCallback callback) {
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
        // execute() comes last so that request() sees orderId and payToken.
        this.execute();
    }

    /**
     * 发送花呗支付请求
     * 
     * @param taskContext 任务上下文
     * @return 令牌响应
     * @throws ServerException 服务器异常
     */
    @Override
    protected TokenResp request(TaskContext taskContext) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);
        // The cast assumes a TokenResp comes back; any other type fails with ClassCastException.
        return (TokenResp) sc.execute(new HuabeiPaymentRequest(
                gameId,                   // 游戏ID
                taskContext.getLoginInfo().userId,  // 用户ID
                orderId,                  // 订单号
                payToken));               // 支付令牌
    }
}
