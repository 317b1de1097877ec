package com.netease.mpay.callback;

/**
 * Receives the result of an asynchronous device ID lookup, either success or failure.
 */
public interface DeviceIdCallback {

    /**
     * <p>异步获取成功</p>
     *
     * @param devId 设备ID
     */
    void onSuccess(String devId);

    /**
     * <p>异步获取失败</p>
     *
     * @param code 错误码
     * @param msg  描述
     */
    void onFailure(int code, String msg);
}
