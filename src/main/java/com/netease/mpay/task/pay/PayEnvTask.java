package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.WeixinPayRequest;
import com.netease.mpay.server.response.TypedResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 微信支付任务
 * 请求时附带本机的微信支付环境信息
 */
public class PayEnvTask extends BaseTask {
    // 订单号
    private String orderId;
    // 支付令牌
    private String payToken;

    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param orderId 订单号
     * @param payToken 支付令牌
     * @param callback 任务结果回调接口
     */
    public PayEnvTask(Activity activity, String gameId, String appKey, String orderId, String payToken, TaskCallback callback) {
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
        // execute() comes last so that request() sees orderId and payToken.
        this.execute();
    }

    /**
     * 发送微信支付请求
     * 
     * @param taskContext 任务上下文
     * @return 类型响应
     * @throws ServerException 服务器异常
     */
    @Override
    protected TypedResp request(TaskContext taskContext) throws ServerException {
        // The WeChat pay entry check runs on every request, so it reflects the device at request
        // time.
        ServerClient sc = new ServerClient(activity, gameId, productId);
        // 附带是否具备微信支付入口
        return (TypedResp) sc.execute(
                new WeixinPayRequest(gameId,
                        taskContext.getLoginInfo().userId, 
                        orderId,
                        payToken,
                        ChannelSupport.hasWxPayEntry(activity)));
    }
}
