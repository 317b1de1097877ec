package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.unifix_hotfix_library.util.CleanupUtil;

import org.json.JSONObject;

public final class ResultReporter {

    /**
     * Runs the same cleanup, report and restart-or-exit sequence on a new thread instead of the
     * caller's.
     */
    private static void runAsync(final Context context, final JSONObject jsonObject, final SdkBase sdkBase,
                                 final boolean isLoadSoFailed, final boolean restartApp) {
        Thread t = new Thread(new Runnable() {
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
                    if (Logger2.debugEnabled) {
                        t.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Same sequence as runAsync, executed on the calling thread. System.exit ends the process
     * before this method returns.
     */
    private static void reportHotfixResult(final Context context, final JSONObject jsonObject, final SdkBase sdkBase,
                                         final boolean isLoadSoFailed, final boolean restartApp) {
        try {
            boolean result = CleanupUtil.performCleanup(context);
            CleanupUtil.createCleanupMarker(context);
            jsonObject.put("result", result);
            sdkBase.extendFuncCall(jsonObject.toString());
            if (restartApp) {
                UniFixUtils.restartApplication(context);
            } else {
                if (isLoadSoFailed) {
                    System.exit(0);
                }
            }
        } catch (Throwable t) {
            if (Logger2.debugEnabled) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Identical steps to reportHotfixResult, also on the calling thread.
     */
    private static void reportHotfixResultInline(final Context context, final JSONObject jsonObject, final SdkBase sdkBase,
                                         final boolean isLoadSoFailed, final boolean restartApp) {
        try {
            boolean result = CleanupUtil.performCleanup(context);
            CleanupUtil.createCleanupMarker(context);
            jsonObject.put("result", result);
            sdkBase.extendFuncCall(jsonObject.toString());
            if (restartApp) {
                UniFixUtils.restartApplication(context);
            } else {
                if (isLoadSoFailed) {
                    System.exit(0);
                }
            }
        } catch (Throwable t) {
            if (Logger2.debugEnabled) {
                t.printStackTrace();
            }
        }
    }
}
