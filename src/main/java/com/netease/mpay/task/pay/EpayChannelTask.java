package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.EpayChannelRequest;
import com.netease.mpay.server.response.NameResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ViewUtils;

/**
 * 易收银渠道任务
 * 用于处理易收银支付渠道
 */
public class EpayChannelTask extends BaseTask {
    // 订单类型
    private String orderType;
    // 商户订单号
    private String orderNo;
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
    public EpayChannelTask(Activity activity, String gameId, String appKey,
                           String orderId, String payToken, TaskCallback callback) {
        super(activity, gameId, appKey, callback);
        this.orderId = orderId;
        this.payToken = payToken;
    }

    /**
     * 请求易收银渠道
     * 向易收银服务器发送渠道请求
     * 如果返回响应中无名称信息，则使用用户配置文件中的名称进行Base64编码
     *
     * @param taskContext 任务上下文
     * @return 名称响应
     * @throws ServerException 服务器异常
     */
    @Override
    protected NameResp request(TaskContext taskContext) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);
        // orderType and orderNo hold whatever setPayParams last stored when request() runs; both
        // are null if it never ran.
        NameResp resp = (NameResp) sc.execute(new EpayChannelRequest(
                gameId,                   // 游戏ID
                taskContext.getLoginInfo().userId,  // 用户ID
                orderId,                  // 订单号
                payToken,                 // 支付令牌
                orderType,                // 订单类型
                orderNo,                  // 商户订单号
                ViewUtils.isLandscape(activity)));  // 是否为横屏模式
        // The profile name is used only when the server supplied none. Other tasks overwrite data
        // unconditionally.
        if (resp.hasNoName()) {
            // 如果响应中无名称信息，使用用户配置文件中的名称，并进行Base64编码
            resp.displayName = Base64Util.encode(taskContext.getLoginInfo().userName);
        }
        return resp;
    }

    /**
     * 设置支付参数
     * 用于设置订单号和订单类型等支付参数
     *
     * @param orderNo 商户订单号
     * @param orderType 订单类型
     * @return 当前EpayChannelTask实例，支持链式调用
     */
    public EpayChannelTask setPayParams(String orderNo, String orderType) {
        this.orderNo = orderNo;
        this.orderType = orderType;
        return this;
    }

    /**
     * 应用支付渠道
     * 根据支付渠道类型设置相应的支付参数
     *
     * @param currentChannel 当前支付渠道
     * @return 当前EpayChannelTask实例，支持链式调用
     */
    public EpayChannelTask applyChannel(OrderInit.PayChannel currentChannel) {
        // Only a MockedEpayChannel carries a sub pay method. Any other channel, including null,
        // leaves both parameters untouched.
        if(currentChannel instanceof OrderInit.MockedEpayChannel) {
            OrderInit.SubPayMethod subPayMethod = ((OrderInit.MockedEpayChannel) currentChannel).subPayMethod;
            // The sub method's key becomes orderNo and its quickPayId becomes orderType.
            this.setPayParams(subPayMethod.key, subPayMethod.quickPayId);
        }
        return this;
    }
}
