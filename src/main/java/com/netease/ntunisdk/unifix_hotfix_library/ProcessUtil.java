/*
 * Decides whether the current process is the app's main process by comparing its name with the
 * package name. On API 28 and up the name comes from Application.getProcessName, while older
 * releases scan the running-process list for the current pid. The Boolean result has three states:
 * true, false, or null when the lookup threw.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.util.List;

public final class ProcessUtil {

    private static final String tag = "ProcessUtil";

    /**
     * Returns null rather than false on any error, so callers must handle null before unboxing.
     */
    public static Boolean isMainProcess(Context context) {
        try {
            String processName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                processName = getCurrentProcessName(context);
            }

            LogUtil.d(tag, "isMainProcess -> processName: " + processName);
            return context.getPackageName().equals(processName);
        } catch (Throwable throwable) {
            if (LogUtil.isDebug) {
                throwable.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null when the process list is unavailable or has no entry for this pid, and a null
     * name makes isMainProcess answer false.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppList = manager.getRunningAppProcesses();

        if (runningAppList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }

        return processName;
    }
}
