/*
 * Keeps a marker file named "cleanup" in the app-private uf_data directory to flag that hotfix
 * state should be wiped, and carries out that wipe. performCleanup runs four private steps in a
 * fixed order: patch directory, config files, data directories, then SharedPreferences. It
 * combines their boolean results with && and places each new call before the &&, so an earlier
 * failure never skips a later step. The overall result is true only when every step reports
 * success. Because the data step deletes uf_data recursively, a successful cleanup also removes
 * the marker file.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

public class CleanupUtil {

    private static final String TAG = CleanupUtil.class.getSimpleName();

    // 清除标记文件的名字
    private static final String CLEANUP_FILE_NAME = "cleanup";

    /**
     * 判断是否有清除标记存在
     */
    public static boolean isCleanupPending(Context context) {
        // Only existence is checked; the marker is created empty and its content is never read.
        File hotfixCleanupMarkerFile = getCleanupMarkerFile(context);
        return hotfixCleanupMarkerFile.exists();
    }

    /**
     * 移除清除标记
     */
    public static void removeCleanupMarker(Context context) {
        // The boolean from delete is dropped, so a failed removal leaves the marker in place and
        // isCleanupPending keeps returning true; a missing marker makes this a no-op.
        getCleanupMarkerFile(context).delete();
    }

    /**
     * 创建清除标记文件
     */
    public static void createCleanupMarker(Context context) {
        File hotfixCleanupMarkerFile = getCleanupMarkerFile(context);
        // Creation is skipped when the marker exists, so repeated calls leave one empty file;
        // getDir has already created uf_data, so createNewFile has a parent directory.
        if (!hotfixCleanupMarkerFile.exists()) {
            try {
                hotfixCleanupMarkerFile.createNewFile();
            } catch (IOException e) {
                // A failed create is swallowed and printed only when LogUtil.isDebug is set; no
                // marker exists afterwards, so isCleanupPending still returns false.
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取清除标记文件
     */
    private static File getCleanupMarkerFile(Context context) {
        // Context.getDir creates the private directory if it is absent, so the returned path
        // always sits under an existing directory.
        File hotfixDataDir = context.getDir("uf_data", Context.MODE_PRIVATE);
        return new File(hotfixDataDir, CLEANUP_FILE_NAME);
    }

    /**
     * 清除App时间记录
     */
    @SuppressWarnings("ConstantConditions")
    private static boolean clearAppTimeRecords(Context context) {
        try {
            // From API 24 the whole preferences file is deleted; older releases lack
            // deleteSharedPreferences, so the file is emptied and committed synchronously instead,
            // and both branches return whether that worked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.deleteSharedPreferences("AppTimeRecorder_v2");
            } else {
                return context.getSharedPreferences("AppTimeRecorder_v2", Context.MODE_PRIVATE).edit().clear().commit();
            }
        } catch (Throwable e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 清除uniFix存的sp
     */
    private static boolean clearUniFixPrefs(Context context) {
        try {
            // The app-time records are cleared first and their result is ANDed last, so a failure
            // there still lets uniFixSp4Test be cleared.
            boolean appTimeCleared = clearAppTimeRecords(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.deleteSharedPreferences("uniFixSp4Test") && appTimeCleared;
            } else {
                return context.getSharedPreferences("uniFixSp4Test", Context.MODE_PRIVATE).edit().clear().commit() && appTimeCleared;
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 清除Patch目录
     */
    private static boolean clearPatchDir(Context context) {
        try {
            String soFixRootPath = UniFixUtils.getDir(context);
            File soFixRootDir = new File(soFixRootPath);
            // A root directory that was never created counts as already cleared.
            if (!soFixRootDir.exists()) {
                return true;
            }

            return SoFixBaseUtils.deleteRecursively(soFixRootDir);
        } catch (Throwable e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 清除配置文件
     */
    private static boolean clearConfigFiles(Context context) {
        try {
            // 补丁目录
            File soFixRootDir = SoFixBaseUtils.getSoFixRootDir(context);
            // When the root directory is absent, true is returned without looking at any config
            // file or so directory.
            if (!soFixRootDir.exists()) {
                return true;
            }

            // so配置文件
            File soConfigFile = SoFixBaseUtils.getSoConfigFile(context);
            if (soConfigFile.exists()) {
                soConfigFile.delete();
            }

            // 非so配置文件
            File otherConfigFile = SoFixBaseUtils.getOtherConfigFile(context);
            if (otherConfigFile.exists()) {
                otherConfigFile.delete();
            }

            // castor配置
            File castorDir = new File(soFixRootDir, "castor");
            if (castorDir.exists()) {
                File castorConfigFile = new File(castorDir, "unifixSoConfig.info");
                if (castorConfigFile.exists()) {
                    castorConfigFile.delete();
                }
            }

            // pollux配置
            File polluxDir = new File(soFixRootDir, "pollux");
            if (polluxDir.exists()) {
                File polluxConfigFile = new File(polluxDir, "unifixSoConfig.info");
                if (polluxConfigFile.exists()) {
                    polluxConfigFile.delete();
                }
            }

            // The individual delete results above are ignored; this step's return value comes from
            // clearAllSoDirs alone.
            return SoFixBaseUtils.clearAllSoDirs(context);
        } catch (Throwable e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 清除数据目录
     */
    private static boolean hasUnfinishedData(Context context) {
        try {
            // Each recursive delete sits before its &&, so all four targets are attempted even
            // after one fails. For example, a failed uf_ver delete makes mainVerInfoDeleted false,
            // yet uf_data and the background picture are still deleted.
            boolean unityInfoDeleted = SoFixBaseUtils.deleteRecursively(UnityTools.getUnityInfoDir(context));
            File hotfixMainVersionDir = context.getDir("uf_ver", Context.MODE_PRIVATE);
            boolean mainVerInfoDeleted = SoFixBaseUtils.deleteRecursively(hotfixMainVersionDir) && unityInfoDeleted;

            // uf_data also holds the cleanup marker and the id files that DeviceIdUtil and
            // InstallIdUtil persist, so those are removed here too.
            File hotfixDataDir = context.getDir("uf_data", Context.MODE_PRIVATE);
            boolean dataInfoDeleted = SoFixBaseUtils.deleteRecursively(hotfixDataDir) && mainVerInfoDeleted;

            File backgroundPicture = new File(context.getFilesDir(),
                    "unifix_background_picture");
            return SoFixBaseUtils.deleteRecursively(backgroundPicture) && dataInfoDeleted;
        } catch (Throwable e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 执行清除
     */
    public static boolean performCleanup(Context context) {
        try {
            // The start time feeds only the debug log of elapsed milliseconds.
            long time = System.currentTimeMillis();

            // Each step is called as its own statement and its flag is chained forward. For
            // example, patch ok, config failed, data ok and prefs ok give false, but every step
            // still ran.
            boolean hasPatchCleared = clearPatchDir(context);
            boolean hasConfigFileCleared = clearConfigFiles(context);
            hasConfigFileCleared = hasConfigFileCleared && hasPatchCleared;

            boolean hasDataCleared = hasUnfinishedData(context);
            hasDataCleared = hasDataCleared && hasConfigFileCleared;

            boolean result = clearUniFixPrefs(context) && hasDataCleared;
            if (LogUtil.isDebug) {
                LogUtil.d(TAG, "clear -> time cost: " + (System.currentTimeMillis() - time));
            }
            return result;
        } catch (Throwable e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
