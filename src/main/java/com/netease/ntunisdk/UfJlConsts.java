/*
 * Holds the fixed address that tracking events are reported to.
 */
package com.netease.ntunisdk;

public class UfJlConsts {

    // 事件上报链接
    public static final String TRACK_EVENT_URL = "https://tracking.example/";
}
