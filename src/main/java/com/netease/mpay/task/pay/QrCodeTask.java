/*
 * Loads a QR code bitmap for a payment. When no qrUrl was given, the URL is first taken from the
 * token of a server QrCodeRequest. The bitmap is then fetched through the execution's ImageCache
 * at size by size pixels. The task does not run until start is called. onResult swaps in a
 * callback that turns the outcome into QrCodeListener calls.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.QrCodeRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.store.ImageCache;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * 二维码获取任务
 * 支持从服务器获取或直接传入qrUrl两种方式加载二维码图片
 */
public class QrCodeTask extends BaseTask {

    /**
     * 二维码获取监听器
     */
    public interface QrCodeListener {
        /**
         * 获取二维码成功
         * @param qrUrl 二维码URL
         */
        public void onSuccess(String qrUrl);
        
        /**
         * 获取二维码图片成功
         * @param bitmap 二维码图片
         */
        public void onBitmap(Bitmap bitmap);

        /**
         * 获取二维码失败
         * @param error 错误类型
         * @param message 错误信息
         */
        public void onError(TaskCallback.TaskError error, String message);
    }

    // 支付令牌
    private String payToken;

    // 订单ID
    private String orderId;

    // 支付渠道
    private String channel;

    // 二维码URL
    private String qrUrl;

    // 二维码大小
    private int size;

    // 监听器
    private QrCodeListener listener;

    /**
     * 构造函数
     * 
     * @param activity 当前Activity
     * @param gameId 游戏ID
     * @param appKey 应用密钥
     * @param payToken 支付令牌
     * @param orderId 订单ID
     * @param channel 支付渠道
     * @param qrUrl 二维码URL，如果传入则直接使用，否则通过服务器获取
     * @param size 二维码图片大小（单位：像素）
     * @param listener 结果监听器
     */
    public QrCodeTask(Activity activity, final String gameId, final String appKey,
                     final String payToken, final String orderId, final String channel,
                     final String qrUrl, final int size,
                     QrCodeListener listener) {
        // The base gets no callback, and onResult replaces it with one that forwards to the
        // listener.
        super(activity, gameId, appKey, null);
        
        this.payToken = payToken;
        this.orderId = orderId;
        this.channel = channel;
        // May be null or empty. request then replaces it with the server token, and handleBitmap
        // reports that stored value when no bitmap comes back.
        this.qrUrl = qrUrl;
        this.size = size;
        this.listener = listener;
    }

    /**
     * Returns this so construction and start can be chained, e.g. new QrCodeTask(...).start().
     */
    public QrCodeTask start() {
        super.execute();
        return this;
    }

    @Override
    protected Bitmap request(TaskContext taskContext) throws ServerException {
        // Both null and "" trigger the server request; any non-empty URL skips the network call.
        if (TextUtils.isEmpty(qrUrl)) {
            TokenResp tokenResp = (TokenResp) new ServerClient(activity, gameId, productId).execute(
                    new QrCodeRequest(gameId, taskContext.getLoginInfo().userId, payToken, orderId, channel));
            // Stored in the field rather than a local so the result callback can still hand the
            // URL to onSuccess later.
            qrUrl = tokenResp.token;
        }
        ImageCache cache = taskContext.execution.getImageCache();
        // The same size is used for width and height, so size 300 asks for a 300 by 300 bitmap.
        return cache.getBitmap(qrUrl, size, size, false, true);
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        // The callback argument is ignored and this adapter is passed to the base instead, so
        // results reach only the listener.
        super.onResult(result, new TaskCallback() {
            
            public void handleBitmap(Bitmap bitmap) {
                if(null == listener) return;
                
                // A null bitmap becomes onSuccess with the URL, leaving rendering to the caller; a
                // non-null bitmap goes to onBitmap.
                if (null == bitmap) {
                    listener.onSuccess(qrUrl);
                } else {
                    listener.onBitmap(bitmap);
                }
            }
            
            @Override
            public void onSuccess(Object result) {
                handleBitmap((Bitmap) result);
            }

            @Override
            public void onError(TaskError errorType, String errorMsg) {
                // Errors are forwarded unchanged, or dropped when no listener was given.
                if(null != listener) {
                    listener.onError(errorType, errorMsg);
                }
            }
        });
    }
}
