// Stand-in for the cloud-game plug-in API (not served; the cloud-game host hands its executors in):
// outside a cloud-game host no executor is registered and no cloud game is enabled.
package com.netease.mpay.plugin;

import android.content.Context;

import org.json.JSONObject;

public interface CloudGame {
    String getKey();

    String getVersion();

    void init(Context context, CloudCallBack callBack);

    boolean execute(Context context, int action, JSONObject params, CloudCallBack callBack);

    String getDeviceInfo();

    boolean isEnable();
}
