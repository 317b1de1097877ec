package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.DouyinPayRequest;
import com.netease.mpay.server.response.WxPayParamsResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 支付信息查询任务
 * 用于获取抖音支付所需的支付信息
 */
public class PayInfoTask extends BaseTask {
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
    public PayInfoTask(Activity activity, String gameId, String appKey, String orderId, String payToken, TaskCallback callback) {
        // This constructor does not call execute(), so the caller must start the task itself.
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
    }

    /**
     * 请求抖音支付信息
     * 发送请求查询抖音支付所需的支付信息
     * 
     * @param taskContext 任务上下文
     * @return 支付参数响应
     * @throws ServerException 服务器异常
     */
    @Override
    protected WxPayParamsResp request(TaskContext taskContext) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);
        // The Douyin request's result is read as WxPayParamsResp; any other response type fails
        // the cast.
        WxPayParamsResp resp = (WxPayParamsResp) sc.execute(new DouyinPayRequest(
                gameId,                   // 游戏ID
                taskContext.getLoginInfo().userId,  // 用户ID
                orderId,                  // 订单号
                payToken));               // 支付令牌
        return resp;
    }
}
