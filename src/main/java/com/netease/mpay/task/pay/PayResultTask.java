package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayResultRequest;
import com.netease.mpay.server.response.EpayPayResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Base64Util;

/**
 * 支付结果查询任务
 * 用于查询支付订单的支付结果
 */
public class PayResultTask extends BaseTask {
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
    public PayResultTask(Activity activity, String gameId, String appKey, String orderId, String payToken, TaskCallback callback) {
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
        // execute() comes after the field assignments so that request() always sees orderId and
        // payToken.
        this.execute();
    }

    /**
     * 请求支付结果查询
     * 发送请求查询支付订单的支付结果
     * 
     * @param taskContext 任务上下文
     * @return 支付结果响应，包含支付结果信息
     * @throws ServerException 服务器异常
     */
    @Override
    protected EpayPayResp request(TaskContext taskContext) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);
        EpayPayResp resp = (EpayPayResp)sc.execute(new PayResultRequest(
                gameId, 
                taskContext.getLoginInfo().userId, 
                orderId, 
                payToken));
        // 对用户名进行Base64编码
        resp.data = Base64Util.encode(taskContext.getLoginInfo().userName);
        // data now holds the encoded profile name, which replaces any value the server returned.
        return resp;
    }
}
