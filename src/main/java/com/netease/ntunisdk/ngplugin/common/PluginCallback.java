package com.netease.ntunisdk.ngplugin.common;

/**
 * Told when a plug-in has finished loading, whether or not it loaded.
 */
public interface PluginCallback {
    void onFinish();
}
