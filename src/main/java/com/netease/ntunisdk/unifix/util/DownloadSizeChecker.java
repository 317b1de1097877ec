/*
 * Works out how many bytes of a so-library, zip or APK download are still needed, and finds the
 * name of a partial diff download's temp file. Each public method that asks the downloader builds
 * a JSON config with a "downfile" array of entries (targeturl, filepath, size, hash). It turns
 * that config into BaseModel and DownFile objects and reads their finished or partial state.
 * DownloadManager is initialised lazily before the first such query and is shared by the whole
 * class.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.netease.ntunisdk.unifix.Share.ShareFunc;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DownloadSizeChecker {

    private static final String logTag = "CheckDownloadSize";

    /**
     * Returns the value cached under the "so_remaining_download_size" property, clamped to zero or
     * more. For example "-5" becomes 0, an unparsable "abc" also yields 0, and an empty or missing
     * property gives 0.
     */
    public static long getCacheSoRemainingDownloadSize() {
        long ret = 0;
        String soRemainingDownloadSizeStr = ShareFunc.getPropStr("so_remaining_download_size");
        Logger2.logDebug(logTag, "getCacheSoRemainingDownloadSize -> soRemainingDownloadSizeStr: " + soRemainingDownloadSizeStr);
        if (!TextUtils.isEmpty(soRemainingDownloadSizeStr)) {
            try {
                ret = Long.parseLong(soRemainingDownloadSizeStr);
                if (ret <= 0) {
                    ret = 0;
                }
            } catch (Throwable t) {
                if (Logger2.DEBUG_ENABLED) {
                    t.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Returns -1 when the zip list is null or empty, when the temp directory for this version pair
     * does not exist, or when any step throws. Otherwise every zip, plus the optional unity zip,
     * becomes a downfile entry under that directory, and the total is passed on unchanged as
     * downloadSize.
     */
    public static long getZipRemainingDownloadSize(Context context, long srcVersion, long dstVersion, String versionExtends,
                                            JSONArray jsonZipArray, JSONObject jsonUnityZip, long downloadSize) {
        long ret = -1;
        try {
            if (jsonZipArray != null && jsonZipArray.length() != 0) {
                // A missing temp directory means no download has started, so no partial progress
                // can be measured.
                File tmpDir = SoDownloader.getTempFile(context, srcVersion, dstVersion, versionExtends);
                if (!tmpDir.exists()) {
                    return ret;
                }
                JSONArray jsonDownLoadArray = new JSONArray();
                for (int i = 0; i < jsonZipArray.length(); i++) {
                    JSONObject jsonZip = jsonZipArray.getJSONObject(i);
                    JSONObject jsonDownLoad = new JSONObject();
                    jsonDownLoad.put("targeturl", jsonZip.optString("zip_address"));
                    // The local path is the temp directory joined with the zip's "name", so it
                    // must match the path the downloader used when it wrote the file.
                    jsonDownLoad.put("filepath", tmpDir + File.separator + jsonZip.optString("name"));
                    jsonDownLoad.put("size", jsonZip.optLong("zip_size"));
                    jsonDownLoad.put("hash", "NotMD5");
                    jsonDownLoadArray.put(jsonDownLoad);
                }
                if (jsonUnityZip != null) {
                    JSONObject jsonDownLoad = new JSONObject();
                    jsonDownLoad.put("targeturl", jsonUnityZip.optString("address"));
                    // The unity zip always uses this fixed file name inside the temp directory.
                    jsonDownLoad.put("filepath", tmpDir + File.separator + "unity_sp_files.zip");
                    jsonDownLoad.put("size", jsonUnityZip.optLong("size"));
                    jsonDownLoad.put("hash", "NotMD5");
                    jsonDownLoadArray.put(jsonDownLoad);
                }
                JSONObject jsonDownloadConfig = new JSONObject();
                jsonDownloadConfig.put("downfile", jsonDownLoadArray);
                ret = getRemainingDownloadSize(context, jsonDownloadConfig, downloadSize);
            }
        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Describes a single APK download at destFile. It returns -1 for a null context, an empty
     * path, a path with no parent, or a parent directory that does not exist.
     */
    public static long getApkRemainingDownloadSize(Context context, String destFile,
                                            long downloadSize, String downloadAddress) {
        long ret = -1;
        try {
            Logger2.logDebug(logTag, "getApkRemainingDownloadSize -> filePath: " + destFile);
            Logger2.logDebug(logTag, "getApkRemainingDownloadSize -> allDownloadSize: " + downloadSize);
            Logger2.logDebug(logTag, "getApkRemainingDownloadSize -> downloadAddress: " + downloadAddress);
            if (context == null) {
                return ret;
            }
            if (TextUtils.isEmpty(destFile)) {
                return ret;
            }
            File rootDir = new File(destFile).getParentFile();
            if (rootDir == null || !rootDir.exists()) {
                return ret;
            }

            JSONObject jsonDownloadConfig = new JSONObject();
            JSONArray jsonDownLoadArray = new JSONArray();
            jsonDownloadConfig.put("downfile", jsonDownLoadArray);
            JSONObject jsonDownLoad = new JSONObject();
            jsonDownLoadArray.put(jsonDownLoad);
            jsonDownLoad.put("targeturl", downloadAddress);
            jsonDownLoad.put("filepath", destFile);
            jsonDownLoad.put("size", downloadSize);
            jsonDownLoad.put("hash", "NotMD5");

            ret = getRemainingDownloadSize(context, jsonDownloadConfig, downloadSize);

        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Set after the first DownloadManager.init call, so that later queries skip initialisation.
     */
    private static boolean initialized = false;

    /**
     * Starts from allDownloadSize and subtracts what each entry already has on disk. A finished
     * entry counts its declared "size", a partial one counts its temp file length, and an
     * untouched one counts nothing. Example: total 5000, one finished entry of size 3000 and one
     * partial of 1200 gives 800. It returns -1 if the list is empty or anything throws.
     */
    private static long getRemainingDownloadSize(Context context, JSONObject jsonDownloadConfig, long allDownloadSize) {
        long ret = -1;
        try {
            initDownloadManager(context);
            if (Logger2.DEBUG_ENABLED) {
                Logger2.logDebug(logTag, "jsonDownloadConfig: " + jsonDownloadConfig);
            }
            // One BaseModel built from the whole config is shared by every DownFile below.
            BaseModel baseModel = BaseModel.newInstance(jsonDownloadConfig);
            JSONArray jsonArrayDownloadList = jsonDownloadConfig.optJSONArray("downfile");
            if (jsonArrayDownloadList == null || jsonArrayDownloadList.length() == 0) {
                return ret;
            }
            for (int i = 0; i < jsonArrayDownloadList.length(); i++) {
                JSONObject json = jsonArrayDownloadList.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                // The finished and partial checks below read the state the downloader keeps for
                // this entry's filepath.
                DownFile file = DownFile.newInstance(baseModel, json, (short) 0);
                long alreadyDownloadSize = 0;
                if (file.dlFinished()) {
                    Logger2.logDebug(logTag, "getRemainingDownloadSize -> finished file: " + file.filepath);
                    alreadyDownloadSize = json.optLong("size");
                } else if (file.dlParted()) {
                    Logger2.logDebug(logTag, "getRemainingDownloadSize -> temp file: " + file.tmpFileLength() + "  " + file.tmpfilepath);
                    alreadyDownloadSize = file.tmpFileLength();
                } else {
                    continue;
                }
                allDownloadSize -= alreadyDownloadSize;
            }

            if (allDownloadSize == 0) {
                ret = 1024; // 剩余为 0 时返回 1024
            } else {
                ret = allDownloadSize;
            }

        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Builds a one-entry config for fileName inside UniFixUtils.getDir. It returns only the bare
     * name of the downloader's temp file, and only when a partial download exists for it. A
     * completed or never-started download, or any exception, yields an empty string.
     */
    public static String getDiffTempFileName(Context context, String fileName, String targetUrl, long size) {
        String ret = "";
        try {
            initDownloadManager(context);
            String destPath = UniFixUtils.getDir(context) + File.separator + fileName;
            Logger2.logDebug(logTag, "getDiffTempFileName -> filePath: " + destPath);
            JSONObject jsonDownloadConfig = new JSONObject();
            JSONArray jsonDownLoadArray = new JSONArray();
            jsonDownloadConfig.put("downfile", jsonDownLoadArray);
            JSONObject jsonDownLoad = new JSONObject();
            jsonDownLoadArray.put(jsonDownLoad);
            jsonDownLoad.put("targeturl", targetUrl);
            jsonDownLoad.put("filepath", destPath);
            jsonDownLoad.put("size", size);
            jsonDownLoad.put("hash", "NotMD5");
            BaseModel baseModel = BaseModel.newInstance(jsonDownloadConfig);
            DownFile file = DownFile.newInstance(baseModel, jsonDownLoad, (short) 0);
            Logger2.logDebug(logTag, "getDiffTempFileName -> tmpfilepath: " + file.tmpfilepath);
            if (file.dlParted()) {
                ret = new File(file.tmpfilepath).getName();
            }

        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Must run before any BaseModel or DownFile is created, which is why the two methods that
     * build them call it first.
     */
    private static void initDownloadManager(Context context) {
        if (!initialized) {
            DownloadManager.init(context);
            initialized = true;
        }
    }
}
