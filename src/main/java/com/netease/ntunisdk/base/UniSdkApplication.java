/*
 * Creates the SdkApplication plug-ins named in SdkMgr.APPLICATIONS when the app's base context is
 * attached. It then forwards the attach and onCreate lifecycle calls to each plug-in in list
 * order.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The app's Application: creates the SdkApplication plug-ins listed in {@link SdkMgr} and runs their hooks. */
public class UniSdkApplication extends Application {
    private static final String TAG = "UniSDK Application";
    private final List<SdkApplication> plugins = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A class that is absent or fails to construct is logged and skipped, so the later
        // plug-ins still load.
        for (String name : SdkMgr.APPLICATIONS) {
            try {
                plugins.add((SdkApplication) Class.forName(name).getConstructor(Context.class).newInstance(base));
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "application plug-in " + name + " not created: " + e);
            }
        }
        // Hooks run only after every plug-in has been created, and only on the ones that were.
        for (SdkApplication plugin : plugins) {
            plugin.handleOnApplicationAttachBaseContext(base, this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (SdkApplication plugin : plugins) {
            plugin.handleOnApplicationOnCreate(this, this);
        }
    }
}
