/*
 * Holds one process-wide PaymentTracker, a DefaultPaymentTracker unless replaced, and forwards
 * track calls to it. setTracker ignores null, so the field is never null.
 */
package com.netease.ntunisdk.paylib.track;

/**
 * 追踪助手类
 * 提供全局静态追踪接口，避免在代码中到处传递和判断 tracker 实例
 */
public class TrackerHelper {
    private static PaymentTracker tracker = new DefaultPaymentTracker();
    
    /**
     * 私有构造函数，防止实例化
     */
    private TrackerHelper() {}
    
    public static void setTracker(PaymentTracker tracker) {
        if (tracker != null) {
            TrackerHelper.tracker = tracker;
        }
    }

    /**
     * 获取当前配置的追踪器实例
     * 
     * @return 当前的追踪器实例
     */
    public static PaymentTracker getTracker() {
        return tracker;
    }

    public static void track(String json) {
        tracker.trackEvent(json);
    }

    public static void cacheParameter(String key,String value) {
        // Cached parameters reach only a DefaultPaymentTracker; with any other tracker installed,
        // the call does nothing.
        if(tracker instanceof DefaultPaymentTracker){
            DefaultPaymentTracker tracker = (DefaultPaymentTracker)TrackerHelper.tracker;
            tracker.cacheParameter(key,value);
        }
    }
}
