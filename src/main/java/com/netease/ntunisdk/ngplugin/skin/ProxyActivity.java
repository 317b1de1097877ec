/*
 * Wraps a running activity so a plug-in's screens use the skin. Resources come from the plug-in's
 * skin manager. Inflation goes through a cloned inflater that the plug-in's hook skins. Window,
 * services, launches and lifecycle state come from the real activity. The wrapper is built
 * directly rather than started by the system, so these calls are forwarded to the activity it
 * wraps.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/**
 * A plain activity as a plug-in's screens see it: the plug-in's skin resources and an inflater that skins the
 * views, the activity's window for everything else.
 */
public class ProxyActivity extends Activity {
    private final String pluginKey;
    private final Activity activity;
    private LayoutInflater inflater;

    public ProxyActivity(String pluginKey, Activity activity) {
        this.pluginKey = pluginKey;
        this.activity = activity;
        // Sets the activity as the base context, so any Context call not overridden here reaches
        // the real activity.
        attachBaseContext(activity);
    }

    @Override
    public Resources getResources() {
        // Looked up on each call, so a skin loaded or changed later is picked up at once.
        return PluginManager.getInstance(pluginKey).getSkinManager().getResources();
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // The clone is made once, in this context, so the views it inflates see the skin
                // resources. The hook is added before the first inflation.
                inflater = LayoutInflater.from(activity).cloneInContext(this);
                SkinUtils.hookLayoutInflater(inflater, pluginKey);
            }
            return inflater;
        }
        // Every other service is the activity's own.
        return activity.getSystemService(name);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Window getWindow() {
        // This wrapper never got a window, so the real activity's window is the one used.
        return activity.getWindow();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Starts go through the activity the system knows, since this one was never launched.
        activity.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    @Override
    public boolean isFinishing() {
        // Reports the wrapped activity's state, the one that can actually finish.
        return activity.isFinishing();
    }
}
