/*
 * Confirms a payment in up to two server calls. A check request runs first, and an ecard pay
 * request is sent only when the check's success flag is false. The constructor wraps the caller's
 * PayConfirmListener in a TaskCallback and starts the task immediately. A null result from request
 * is reported as onEmpty, an OrderResponse as onResult, and errors as onError.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.EcardPayRequest;
import com.netease.mpay.server.request.pay.PayConfirmCheckRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 订单支付确认任务
 * 先进行检查，必要时再请求网易宝卡支付
 */
public class PayConfirmTask extends BaseTask {
    // 支付订单号
    private String orderId;
    // 支付令牌
    private String payToken;

    /**
     * 订单支付确认监听器接口
     * 用于接收支付确认任务的不同结果回调
     */
    public interface PayConfirmListener {
        /**
         * 支付结果成功回调
         * 
         * @param r 订单响应对象
         */
        void onResult(OrderResponse r);
        
        /**
         * 支付结果为空回调
         */
        void onEmpty();
        
        /**
         * 支付结果失败回调
         * 
         * @param error 任务错误类型
         * @param message 错误消息
         */
        void onError(TaskCallback.TaskError error, String message);
    }

    /**
     * 构造函数
     * 
     * @param activity Activity上下文
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param orderId 支付订单号
     * @param payToken 支付令牌
     * @param listener 支付确认监听器
     */
    public PayConfirmTask(Activity activity, String gameId, String appKey, String orderId, String payToken, PayConfirmListener listener) {
        // This adapter callback is what the base task reports to; a null listener makes every
        // outcome a silent no-op.
        super(activity, gameId, appKey, new TaskCallback() {
            /**
             * 处理任务成功结果
             * 根据结果类型调用相应的监听器回调方法
             * 
             * @param result 订单响应对象
             */
            public void handleResult(OrderResponse result) {
                if(null == listener) return;

                // request returns null exactly when the check passed, so onEmpty means no ecard
                // payment was needed.
                if(null == result) {
                    listener.onEmpty();
                } else {
                    listener.onResult(result);
                }
            }
            
            @Override
            public void onSuccess(Object result) {
                // The cast relies on request returning only an OrderResponse or null.
                handleResult((OrderResponse) result);
            }

            @Override
            public void onError(TaskError errorType, String errorMsg) {
                if(null != listener) {
                    listener.onError(errorType, errorMsg);
                }
            }

        });

        // orderId and payToken are assigned before execute so request sees them; calling execute
        // earlier would send null identifiers.
        this.orderId = orderId;
        this.payToken = payToken;
        this.execute();
    }

    /**
     * 请求支付确认流程
     * 首先发送检查请求，检查未通过时再请求网易宝卡支付
     * 
     * @param taskContext 任务上下文
     * @return 订单响应，检查通过时为null
     * @throws ServerException 服务器异常
     */
    @Override
    protected OrderResponse request(TaskContext taskContext) throws ServerException {

        // The user id is read once and shared by both requests, so the check and the payment refer
        // to the same user.
        final String userId = taskContext.getLoginInfo().userId;
        // The check response is cast to FlagResp. If its success flag is false, a fresh
        // ServerClient sends the ecard payment and its OrderResponse is returned. A
        // ServerException from either call leaves request.
        if(!((FlagResp) new ServerClient(activity, gameId, productId).execute(
                        new PayConfirmCheckRequest(gameId, userId, orderId, payToken))).success) {
            return (OrderResponse) new ServerClient(activity, gameId, productId).execute(
                    new EcardPayRequest(gameId, userId, orderId, payToken));
        } else {
            return null;
        }
    }
}
