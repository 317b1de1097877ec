package com.netease.ntunisdk.paylib.track;

/**
 * 支付追踪接口。
 * <p>
 * 用于在 SDK 内统一上报追踪事件，不在接口层处理序列化或业务逻辑。
 * </p>
 *
 * <p>
 * 使用示例：<br/>
 * <code>
 * PaymentTracker tracker = TrackerHelper.getTracker();<br/>
 * tracker.trackEvent("{\"event\":\"pay_start\", ...}");<br/>
 * </code>
 * </p>
 * <br/>
 * 注意事项：<br/>
 * 接口不限制具体上报方式，可自定义实现。<br/>
 * 追踪失败不应影响主流程，仅记录日志。<br/>
 */
public interface PaymentTracker {
    /**
     * The string is used as given; DefaultPaymentTracker signs and posts it unchanged.
     */
    void trackEvent(String json);
}
