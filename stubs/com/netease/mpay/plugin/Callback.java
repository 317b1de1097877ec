// Stand-in for the cloud-game plug-in API (not served; the cloud-game host hands its executors in):
// outside a cloud-game host no executor is registered and no cloud game is enabled.
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int code, String data);
}
