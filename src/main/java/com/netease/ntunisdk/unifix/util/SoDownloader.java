/*
 * Builds a JSON job description for downloading a list of so files and hands it to
 * DownloadManager.process. The constructor keeps the Context weakly and initializes
 * DownloadManager, and downloadSo checks that reference before starting a job. Progress and
 * results go through a shared ApkDownloader instance whose per-job fields are reset here,
 * including a map from each target path to its so name. A JSON build failure or a cleared context
 * reports downloadOver(false, 998) to the listener. Static helpers name and prune per-version temp
 * files under "uf_data/so_download_temp".
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackImpl;
import com.netease.ntunisdk.unifix.model.SoInfoEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoDownloader {
	
	private static final String logTag = "SoDownloadUtil";
	
	/**
	 * Weak, so this object does not keep the Context alive; a cleared reference makes downloadSo
	 * fail with code 998.
	 */
	private WeakReference<Context> contextRef = null;
	
	public SoDownloader(Context ctx) {
		contextRef = new WeakReference<Context>(ctx);
		DownloadManager.init(ctx);
	}
	
	//临时目录
	private static File getTempDir(Context ctx) {
		return new File(ctx.getDir("uf_data", Context.MODE_PRIVATE), "so_download_temp");
	}
	
	//当前的下载临时文件
	public static File getTempFile(Context ctx, long versionCode, long versionId, String patchName) {
		File tempDir = SoDownloader.getTempDir(ctx);
		return new File(tempDir, versionCode + "_" + versionId + "_" + patchName);
	}
	
	//获取当前时间秒
	private static String getTimestampSeconds() {
		// Integer division drops the milliseconds, e.g. 1700000000123 ms becomes "1700000000".
		return "" + System.currentTimeMillis() / 1000;
	}
	
	//只保留当前的下载临时文件
	public static void clearTempFilesExcept(Context ctx, String fileNameRemaining) {
		try {
			File tempDir = SoDownloader.getTempDir(ctx);
			File []fileArray = tempDir.listFiles();
			if(fileArray == null || fileArray.length == 0) {
				return;
			} else {
				for(File f : fileArray) {
					if(!fileNameRemaining.equals(f.getName())) {
						SoFixUtils.deleteRecursively(f);
					}
				}
			}
		} catch(Throwable t) {
			if(Logger2.DEBUG_ENABLED) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Set when a job is handed to DownloadManager; package-private, so other classes in this
	 * package can read it.
	 */
	long downloadStartTime;

    public void downloadSo(List<SoInfoEntity> soInfoEntities,
                           final File filesDir,
                           final SoFixUpdater.LocalDownloadListener l,
                           final android.content.Context context,
                           final boolean showToast) {
        Logger2.logDebug(logTag, "downloadSo");
        try {
            JSONObject downloadObj = new JSONObject();
            downloadObj.putOpt("methodId", "download");
            downloadObj.putOpt("projectid", "unifix");
            int networkLimitation = ShareFunc.getPropInt("so_network_limitation", 1);
            // A "so_network_limitation" value of 0 sets wifionly to "true"; the default of 1
            // allows any network.
            downloadObj.putOpt("wifionly", networkLimitation == 0 ? "true" : "false");
            downloadObj.putOpt("logopen", Logger2.DEBUG_ENABLED ? "true" : "false");
            downloadObj.putOpt("oversea", EbChecker.ebEnabled ? "2" : "0");
            // The id has one-second resolution, so two jobs started within the same second get the
            // same id.
            downloadObj.putOpt("downloadid", "so_download_" + SoDownloader.getTimestampSeconds());
            // One download thread is requested per so entry.
            downloadObj.putOpt("threadnum", soInfoEntities.size());
            int netType = NetworkCallbackImpl.netType;
            Logger2.logDebug(logTag, "netType : " + netType);
            // When netType is 1, the limit comes from "download_net_limit" with default 3*1024*512
            // = 1572864; otherwise it comes from "download_net_limit_wifi" with default "0".
            downloadObj.putOpt("netlimit", netType == 1 ? ShareFunc.getPropStr("download_net_limit", String.valueOf(3*1024*512)) : ShareFunc.getPropStr("download_net_limit_wifi", "0"));
            downloadObj.putOpt("client", "unifix");
            JSONObject dataObject = new JSONObject();
            dataObject.putOpt("User-Agent", "okhttp/3.12.13");
            downloadObj.putOpt("http_header", dataObject);
            downloadObj.putOpt("type", "patch");
            HashMap<String, String> downloadIds = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            for (SoInfoEntity soInfoEntity : soInfoEntities) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("targeturl", soInfoEntity.getRemoteUrl4Download());
                jsonObject.put("hash", "NotMD5");
                String filePath = filesDir.getAbsolutePath() + File.separator + soInfoEntity.getName();
                Logger2.logDebug(logTag, "so file " + soInfoEntity.getName());
                // Keyed by the full target path, so the callback can map a finished file back to
                // its so name.
                downloadIds.put(filePath, soInfoEntity.getName());
                jsonObject.put("filepath", filePath);
                jsonObject.put("size", soInfoEntity.getSize4Download());
                jsonObject.put("md5", soInfoEntity.getHash4Download());
                // For names listed in SoFixUtils.pendingKeys, any file in filesDir whose name
                // starts with the so name is deleted first; e.g. "libx.so" also removes
                // "libx.so.part".
                if (SoFixUtils.pendingKeys.contains(soInfoEntity.getName())) {
                    Logger2.logDebug(logTag, "renew filepath: " + filePath);
                    File[] listFiles = filesDir.listFiles();
                    if (listFiles != null && listFiles.length > 0) {
                        for (File listFile :
                                listFiles) {
                            if (listFile.getName().startsWith(soInfoEntity.getName())) {
                                listFile.delete();
                            }
                        }
                    }
                }
                jsonArray.put(jsonObject);
            }
            Logger2.logDebug(logTag, "downloadSo jsonArray: " + jsonArray);
            downloadObj.putOpt("downfile", jsonArray);
            Logger2.logDebug(logTag, "downloadSo -> download json config: " + downloadObj);

            if (this.contextRef == null || this.contextRef.get() == null) {
                l.downloadOver(false, 998);
            } else {
                Logger2.logDebug(logTag, "downloadSo: start download");
                downloadStartTime = System.currentTimeMillis();
                // Reuses the ApkDownloader held by SoFixUtils.listenerRef when it is still alive,
                // otherwise creates one.
                ApkDownloader downloadJobCallback = SoFixUtils.listenerRef.get();
                if (downloadJobCallback == null) {
                    downloadJobCallback = new ApkDownloader(context);
                }
                // These fields are overwritten for every job, so the link index, id map, listener
                // and error code from an earlier download do not carry over.
                downloadJobCallback.linkIndex = 0;
                downloadJobCallback.downloadIds = downloadIds;
                downloadJobCallback.downloadListener = l;
                downloadJobCallback.showProgress = showToast;
                downloadJobCallback.firstErrorCode = 0;
                // Adds the "link_start" marker to the shared pendingKeys set before processing
                // starts.
                SoFixUtils.pendingKeys.add("link_start");
                // The job goes to callback when it is set and to fullApkCallback otherwise.
                DownloadJobCallback callback = downloadJobCallback.callback == null ? downloadJobCallback.fullApkCallback : downloadJobCallback.callback;
                DownloadManager.process(downloadObj.toString(), callback);
            }
        } catch (JSONException e) {
            Logger2.logError(logTag, "downloadSo: JSONException : " + e.getMessage());
            l.downloadOver(false, 998);
        }
    }
}
