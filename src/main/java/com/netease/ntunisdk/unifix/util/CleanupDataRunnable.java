package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.unifix_hotfix_library.util.CleanupUtil;

import org.json.JSONObject;

/**
 * The "cleanupData" call, run on a thread of its own: cleans up all hot update data, answers the call with the
 * result, then restarts the app or, when asked, ends the process.
 */
public final class CleanupDataRunnable implements Runnable {
    private final Context context;
    private final JSONObject jsonObject;
    private final SdkBase sdkBase;
    private final boolean isLoadSoFailed;
    private final boolean restartApp;

    public CleanupDataRunnable(final Context context, final JSONObject jsonObject, final SdkBase sdkBase,
                               final boolean isLoadSoFailed, final boolean restartApp) {
        this.context = context;
        this.jsonObject = jsonObject;
        this.sdkBase = sdkBase;
        this.isLoadSoFailed = isLoadSoFailed;
        this.restartApp = restartApp;
    }

    @Override
    public void run() {
        try {
            // Cleanup runs first so its outcome can go into the "result" field before the
            // JSON is passed to extendFuncCall. The marker is created whether cleanup
            // succeeded or not.
            boolean result = CleanupUtil.performCleanup(context);
            CleanupUtil.createCleanupMarker(context);
            jsonObject.put("result", result);
            sdkBase.extendFuncCall(jsonObject.toString());
            // Restart takes precedence. Without it, the process exits only when loading
            // the so failed; otherwise the app keeps running.
            if (restartApp) {
                UniFixUtils.restartApplication(context);
            } else {
                if (isLoadSoFailed) {
                    System.exit(0);
                }
            }
        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
        }
    }
}
