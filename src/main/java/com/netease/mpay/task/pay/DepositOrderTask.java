package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.DepositOrderRequest;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 押金订单任务
 * 用于创建押金订单
 */
public class DepositOrderTask extends BaseTask {
    // 订单号
    private String orderId;
    // 支付令牌
    private String payToken;
    // 押金金额
    private int amount;
    // 备注信息（为空时使用空字符串）
    private String remark;
    // 是否自动续期（可为空）
    private Boolean autoRenew;

    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param orderId 订单号
     * @param payToken 支付令牌
     * @param amount 押金金额
     * @param remark 备注信息
     * @param autoRenew 是否自动续期
     * @param callback 任务结果回调接口
     */
    public DepositOrderTask(Activity activity, String gameId, String appKey,
                        String orderId, String payToken, int amount, String remark, Boolean autoRenew,
                        TaskCallback callback) {
        super(activity, gameId, appKey, callback);

        this.orderId = orderId;
        this.payToken = payToken;
        this.amount = amount;
        // A null remark becomes an empty string, so the request never carries null for it;
        // autoRenew stays nullable and is passed as given.
        this.remark = (remark != null) ? remark : "";
        this.autoRenew = autoRenew;

        // execute() runs last, after all six request fields are set.
        this.execute();
    }

    /**
     * 请求创建押金订单
     * 发送请求创建押金订单
     * 
     * @param taskContext 任务上下文
     * @return 押金订单响应，包含订单处理结果
     * @throws ServerException 服务器异常
     */
    @Override
    protected DepositOrderResp request(TaskContext taskContext) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);

        // amount is sent as given. No range check happens here, so zero or negative values reach
        // the server unchanged.
        DepositOrderResp jso = (DepositOrderResp)sc.execute(
                new DepositOrderRequest(
                        gameId,                   // 游戏ID
                        taskContext.getLoginInfo().userId,  // 用户ID
                        orderId,                  // 订单号
                        payToken,                 // 支付令牌
                        amount,                   // 押金金额
                        remark,                   // 备注信息
                        autoRenew));              // 是否自动续期

        return jso;
    }
}
