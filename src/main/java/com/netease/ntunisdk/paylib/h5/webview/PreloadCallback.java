package com.netease.ntunisdk.paylib.h5.webview;

/**
 * WebView预加载回调接口
 */
public interface PreloadCallback {
    /**
     * 预加载成功时回调
     * 
     * @param url 预加载的URL
     * @param costTime 预加载耗时（毫秒）
     */
    void onPreloadSuccess(String url, long costTime);
    
    /**
     * 预加载失败时回调
     * 
     * @param url 预加载的URL
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onPreloadFailed(String url, int errorCode, String message);
}
