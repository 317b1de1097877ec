// Stand-in for the cloud-game plug-in API (not served; the cloud-game host hands its executors in):
// outside a cloud-game host no executor is registered and no cloud game is enabled.
package com.netease.mpay.plugin;

/** An action the cloud-game host performs for the SDK (its login or its pay). */
public abstract class MPayPluginExecutor {
    public static final int VERSION = 2;

    public abstract Action getAction();

    public abstract boolean isSupport();

    public abstract String getExtraDataSync(String key);

    public abstract void execute(String params, Callback callback);
}
