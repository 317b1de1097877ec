/*
 * Sends tracking JSON by HTTP POST, signing each body with HMAC-SHA256 using a key kept in a
 * thread-safe parameter cache. Callers fill that cache through cacheParameter, and trackEvent
 * sends nothing until the "JF_LOG_KEY" entry is present and non-empty. Signing and posting errors
 * are logged and never thrown to the caller.
 */
package com.netease.ntunisdk.paylib.track;

import android.text.TextUtils;

import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.paylib.net.HttpCallback;
import com.netease.ntunisdk.paylib.net.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认支付追踪器实现。
 * <p>
 * 用于将追踪事件签名后通过 HTTP POST 上报到指定地址，不负责序列化或业务处理。
 * </p>
 *
 * <p>
 * 使用示例：<br/>
 * <code>
 * PaymentTracker tracker = new DefaultPaymentTracker();<br>
 * tracker.trackEvent("{\"event\":\"pay_start\"}");<br>
 * </code>
 * </p>
 * <br/>
 * 注意事项：<br/>
 * 上报失败静默（日志输出），不影响主流程。<br/>
 * 未缓存 JF_LOG_KEY 时不上报。<br/>
 */
public class DefaultPaymentTracker implements PaymentTracker {
    private static final String TAG = "DefaultPaymentTracker";
    private final ConcurrentHashMap<String, String> cachedParameters = new ConcurrentHashMap<>();
    private static final String INNER_CLIENT_LOG_URL="https://log.example/client/sdk/clientlog";
    private static final String JF_LOG_KEY="JF_LOG_KEY";

    @Override
    public void trackEvent(String json) {
        // 没有签名密钥时不上报
        String signkey = cachedParameters.get(JF_LOG_KEY);
        if(TextUtils.isEmpty(signkey)) {
            LogHelper.e(TAG, "trackEvent failed, jfLogKey is null");
            return;
        } 

        Map<String, String> headers = new HashMap<>();

        try {
            // The signature covers the exact JSON string sent as the body and goes in the
            // "Gas3-Clientlog-Signature" header. The server response is only logged, in onFinish.
            String signature = Crypto.hmacSHA256Signature(cachedParameters.get(JF_LOG_KEY), json);

            headers.put("Gas3-Clientlog-Signature", signature);
            HttpClientHelper.postWithBody(INNER_CLIENT_LOG_URL, headers, json, new HttpCallback() {
                @Override
                public void onFinish(String result) {
                    LogHelper.d(TAG, "trackEvent json: " + json + " result: " + result);
                }

                @Override
                public void onProgressUpdate(long rad, long total, boolean done, boolean isStop) {

                }
            });
        } catch (Exception e) {
            // This catch covers errors from signing and from starting the request, so a failed
            // report is dropped without reaching the caller.
            LogHelper.e(TAG, "hmacSHA256Signature exception:" + e.getMessage());
        }
    }
    
    /**
     * 缓存公参，值为 null 时移除该参数
     *
     * @param key 参数名
     * @param value 参数值
     */
    public void cacheParameter(String key, String value) {
        // A null key is ignored. A null value removes the key, which also matters because
        // ConcurrentHashMap cannot store null. For example, cacheParameter("JF_LOG_KEY", null)
        // makes later trackEvent calls return early.
        if (key != null) {
            if (value != null) {
                cachedParameters.put(key, value);
            } else {
                cachedParameters.remove(key);
            }
        }
    }
    
    /**
     * 获取缓存的参数值
     *
     * @param key 参数名
     * @return 参数值
     */
    protected String getCachedParameter(String key) {
        return cachedParameters.get(key);
    }
    
    /**
     * 获取所有缓存的参数
     *
     * @return 参数Map
     */
    protected ConcurrentHashMap<String, String> getAllCachedParameters() {
        // Returns a copy, so changes made by the caller do not touch the cache.
        return new ConcurrentHashMap<>(cachedParameters);
    }
    
    /**
     * 清除缓存的参数
     */
    protected void clearCachedParameters() {
        cachedParameters.clear();
    }
}
