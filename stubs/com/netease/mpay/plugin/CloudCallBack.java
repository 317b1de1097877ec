// Stand-in for the cloud-game plug-in API (not served; the cloud-game host hands its executors in):
// outside a cloud-game host no executor is registered and no cloud game is enabled.
package com.netease.mpay.plugin;

import org.json.JSONObject;

public interface CloudCallBack {
    void onSuccess(JSONObject data);

    void onFailed(int code, String msg, JSONObject data);
}
