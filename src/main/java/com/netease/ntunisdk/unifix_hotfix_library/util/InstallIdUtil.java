/*
 * Produces two identifiers, each cached in a static field and persisted as a file in the
 * app-private uf_data directory. getInstallId ties its id to the base APK path. Its file stores
 * the path next to the id, and a changed path discards the old id and derives a new one from
 * DataInfoUtil.md5Str of the path. getDataId creates its id once from the current time in
 * milliseconds and then reuses the stored value. Errors are logged and the currently cached value
 * is returned.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 自定义id获取
 */
public final class InstallIdUtil {

    private static final String INSTALL_ID_TAG = "DataInstallId";
    // 安装id信息
    private static final String INSTALL_ID_FILE_NAME = "install_id.info";
    // 数据id文件
    private static final String DATA_ID_FILE_NAME = "data_id.info";
    // json键
    private static final String INSTALL_ID_KEY = "install_id";

    // 记录id
    private static String installId = "";
    private static String dataId = "";

    /**
     * 获取安装id
     */
    public static String getInstallId(Context context) {
        try {
            // The empty string means "not yet computed", so the disk is consulted on each call
            // until a non-empty id is cached.
            if (TextUtils.isEmpty(installId)) {
                String appPath = DataInfoUtil.getBaseApkPath(context);
                // Without an APK path there is no id: "" is returned and nothing is cached or
                // written.
                if (TextUtils.isEmpty(appPath)) {
                    return "";
                }

                // 查找文件(数据)
                File installFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), INSTALL_ID_FILE_NAME);
                boolean installFileExists = installFile.exists();
                JSONObject installInfo = null;

                // A missing, unreadable or malformed file leaves installInfo null, which falls
                // through to regeneration below.
                try {
                    if (installFileExists) {
                        installInfo = new JSONObject(DataInfoUtil.readString(installFile.getAbsolutePath()));
                    }
                } catch (Exception ignored) {}

                String diskAppPath = null;

                try {
                    if (installInfo != null) {
                        diskAppPath = installInfo.optString("base_apk_path");
                    }

                    // 路径相等则不删文件
                    if (appPath != null && installInfo != null && appPath.equals(diskAppPath)) {
                        installId = installInfo.optString(INSTALL_ID_KEY);
                    }

                    // 否则删除文件并重新生成
                    else {
                        // The old file is deleted and rewritten with both keys. The write result
                        // is only logged, so after a failed write the next process derives the id
                        // again from the same path.
                        installFile.delete();

                        // 生成installId
                        JSONObject newInstallInfo = new JSONObject();
                        installId = DataInfoUtil.md5Str(appPath);
                        newInstallInfo.put("base_apk_path", appPath);
                        newInstallInfo.put(INSTALL_ID_KEY, installId);

                        // 写入文件
                        LogUtil.d(INSTALL_ID_TAG, "getInstallId -> write: " + DataInfoUtil.writeString(installFile.getAbsolutePath(), newInstallInfo.toString()));
                    }
                } catch (Exception e) {
                    if (LogUtil.isDebug) {
                        e.printStackTrace();
                    }
                    LogUtil.e(INSTALL_ID_TAG, "getInstallId -> e: " + e);
                }
            }

        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(INSTALL_ID_TAG, "getInstallId -> e: " + e);
        }
        return installId;
    }


    /**
     * 获取数据id
     */
    public static String getDataId(Context context) {
        try {
            if (TextUtils.isEmpty(dataId)) {
                // 查找文件(数据)
                File dataFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), DATA_ID_FILE_NAME);
                // readString may return empty or null content; either one is treated as absent and
                // replaced below.
                if (dataFile.exists()) {
                    dataId = DataInfoUtil.readString(dataFile.getAbsolutePath());
                }

                // A new id is the millisecond clock at first use, so it changes once uf_data is
                // cleared, as CleanupUtil does, and stays fixed while the file survives.
                if (TextUtils.isEmpty(dataId)) {

                    // 生成dataId
                    dataId = String.valueOf(System.currentTimeMillis());

                    // 写入文件
                    LogUtil.d(INSTALL_ID_TAG, "getDataId -> write: " + DataInfoUtil.writeString(dataFile.getAbsolutePath(), dataId));
                }
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(INSTALL_ID_TAG, "getDataId -> e: " + e);
        }

        return dataId;
    }
}
