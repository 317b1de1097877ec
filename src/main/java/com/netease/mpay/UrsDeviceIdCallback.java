package com.netease.mpay;

/** Result of a URS device id request. */
public interface UrsDeviceIdCallback {
    void onSuccess(String appId, String deviceId);

    void onFailure(int code, String message);
}
