package com.netease.ntunisdk.ngplugin.core;

/** Told whether a skin package loaded, with it when it did. */
public interface PluginFileCallBack {
    void onFinish(boolean isSuccess, PluginInfo pluginInfo);
}
