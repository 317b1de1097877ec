package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.os.Bundle;

import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.ntunisdk.modules.deviceinfo.DeviceUtils;

/**
 * The UniSDK modules, called by name with a JSON request and answering a string at once. The app holds the
 * "deviceInfo" module.
 */
public class ModulesManager {
    private static final String TAG = "UniSDK ModulesManager";
    private static final String NO_MODULE = "{\"code\":20000,\"msg\":\"module is not exist!\"}";
    private static final ModulesManager INST = new ModulesManager();
    private Context context;

    public static ModulesManager getInst() {
        return INST;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The game activity was created; the modules keep no state of it. */
    public void onCreate(Bundle savedInstanceState) {
        LogModule.d(TAG, "onCreate");
    }

    /** source names the caller; the answer of a module the app does not hold (or before init) says so. */
    public String extendFunc(String source, String module, String json) {
        LogModule.d(TAG, source + " -> " + module + ": " + json);
        if ("deviceInfo".equals(module) && context != null) {
            return DeviceUtils.extendFunc(context, json);
        }
        return NO_MODULE;
    }
}
