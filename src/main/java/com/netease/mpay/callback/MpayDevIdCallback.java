package com.netease.mpay.callback;

/**
 * Receives the result of an asynchronous device ID request, either success or failure.
 */
public interface MpayDevIdCallback {

    /**
     * <p>异步获取设备ID成功</p>
     *
     * @param devId 设备ID
     */
    void onSuccess(String devId);

    /**
     * <p>异步获取设备ID失败</p>
     *
     * @param code 错误码
     * @param msg  描述
     */
    void onFailure(int code, String msg);
}
