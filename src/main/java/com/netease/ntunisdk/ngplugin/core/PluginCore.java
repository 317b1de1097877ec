/*
 * Keeps one process-wide holder for the host's base context and the most recently loaded plugin
 * info. init must run before getInstance returns anything but null. Each loadPlugin call parses an
 * APK through a fresh PluginParser and replaces the stored result.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

public class PluginCore {

    private static final String TAG = "PluginCore";

    private static volatile PluginCore sInstance;
    private Context mHostContext;

    private PluginInfo mLoadedPluginInfo;

    private PluginCore() {
    }

    public static void init(Context context) {
        PluginLogger.d(TAG, "start init PluginCore");
        // Each init call replaces the instance, which drops any plugin info stored by the previous
        // one.
        sInstance = new PluginCore();
        sInstance.doInit(context);
    }

    private void doInit(Context context) {
        Context appContext = context.getApplicationContext();
        if (null == appContext) {
            this.mHostContext = context;
        } else {
            // Stores the Application's base context rather than the Application itself. The cast
            // requires the application context to be an Application instance.
            this.mHostContext = ((Application) appContext).getBaseContext();
        }
    }

    public static PluginCore getInstance() {
        return sInstance;
    }

    public PluginInfo loadPlugin(File apkFile, Context context, PluginLanguage pluginLanguage) {
        PluginLogger.d(TAG, "begin loadPlugin: " + apkFile.getAbsolutePath());

        PluginParser duiPluginParser = new PluginParser(context);
        // Whatever the parser returns overwrites the previous value, so getLoadedPluginInfo
        // reflects the latest attempt.
        mLoadedPluginInfo = duiPluginParser.loadPlugin(context, apkFile, pluginLanguage);
        return mLoadedPluginInfo;
    }

    public PluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }

    public Context getHostContext() {
        return mHostContext;
    }
}
