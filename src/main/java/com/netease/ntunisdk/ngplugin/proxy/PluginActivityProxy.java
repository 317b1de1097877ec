package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;

import com.netease.ntunisdk.ngplugin.skin.ProxyFragmentActivity;

/**
 * Host activity of a plug-in's screens: the plug-in's skin replaces the activity's resources where
 * one is loaded, and the activity's own stay reachable.
 */
public abstract class PluginActivityProxy extends ProxyFragmentActivity {

    /** Whether the plug-in state is to be reset when this activity starts. */
    public abstract boolean forceReset();

    public Activity getOriginActivity() {
        return this;
    }
}
