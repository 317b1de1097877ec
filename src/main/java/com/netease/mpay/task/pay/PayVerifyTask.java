package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.EpayOneStepPaymentRequest;
import com.netease.mpay.server.response.EpayPayResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ViewUtils;

/**
 * 支付验证任务
 * 用于验证一站式支付结果
 */
public class PayVerifyTask extends BaseTask {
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
    public PayVerifyTask(Activity activity, String gameId, String appKey, String orderId, String payToken, TaskCallback callback) {
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
        // execute() comes last so that request() sees orderId and payToken.
        this.execute();
    }

    /**
     * 请求一站式支付验证
     * 发送一站式支付验证请求
     * 
     * @param taskContext 任务上下文
     * @return 易收银支付响应，包含支付结果信息
     * @throws ServerException 服务器异常
     */
    @Override
    protected EpayPayResp request(TaskContext taskContext) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);

        // The orientation is read from the activity when the request runs, not when the task is
        // constructed.
        EpayPayResp resp = (EpayPayResp)sc.execute(new EpayOneStepPaymentRequest(
                gameId, 
                taskContext.getLoginInfo().userId, 
                orderId, 
                payToken,
                ViewUtils.isLandscape(activity)));
        
        // 对用户名进行Base64编码
        resp.data = Base64Util.encode(taskContext.getLoginInfo().userName);
        // data always holds the encoded profile name and overwrites any server value.
        return resp;
    }
}
