package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.EpayBindCardRequest;
import com.netease.mpay.server.response.EpayBindCardResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Base64Util;

/**
 * 支付详情查询任务
 * 用于查询易收银的支付详情信息
 */
public class PayDetailTask extends BaseTask {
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
    public PayDetailTask(Activity activity, String gameId, String appKey, String orderId, String payToken, TaskCallback callback) {
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
        // execute() comes last so that request() sees orderId and payToken.
        this.execute();
    }

    /**
     * 请求易收银绑卡信息
     * 发送请求查询易收银绑卡信息
     * 
     * @param taskContext 任务上下文
     * @return 易收银绑卡响应，包含绑卡相关信息
     * @throws ServerException 服务器异常
     */
    @Override
    protected EpayBindCardResp request(TaskContext taskContext) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);

        EpayBindCardResp resp = (EpayBindCardResp)sc.execute(new EpayBindCardRequest(
                gameId, 
                taskContext.getLoginInfo().userId, 
                orderId, 
                payToken));
        
        // 对用户名进行Base64编码
        resp.data = Base64Util.encode(taskContext.getLoginInfo().userName);
        // data always holds the encoded profile name, whatever the server returned.
        return resp;
    }
}
