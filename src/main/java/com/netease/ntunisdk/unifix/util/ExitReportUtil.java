/*
 * Reports why an APK or so update was not applied and then ends the process. reportAndExit runs
 * the chosen reports on a worker thread that calls System.exit when they finish, while a
 * main-looper Handler forces the exit after 1000 ms. Each report writes its JSON payload to its
 * own file under the private "uf_data" directory before posting. The file is deleted only when the
 * response parses with "code" 200, so a failed post leaves the payload on disk for the matching
 * retry method, which resends the stored text and uses the same success check.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;

import java.io.File;

import org.json.JSONObject;

public final class ExitReportUtil {
	
	private static final String logTag = "ReportExit";
	
	/**
	 * Holds the pending APK report payload until the server answers with code 200.
	 */
	private static final String apkNotUpdateReasonFileName = "apk_not_update_reason.info";
	
	/**
	 * Holds the pending so report payload, kept apart from the APK file so the two payloads never
	 * overwrite each other.
	 */
	private static final String soNotUpdateReasonFileName = "so_not_update_reason.info";
	
	/**
	 * Builds the APK report, saves it to disk, then posts it to the "post_url_path" property; any
	 * throwable is logged and swallowed so the exit path is never interrupted.
	 */
	private static void reportApk(Context context) {
		try {
			// A leftover payload from an earlier run is removed first, so the file only ever holds
			// this report.
			File reasonFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), ExitReportUtil.apkNotUpdateReasonFileName);
			if(reasonFile.exists()) {
				reasonFile.delete();
			}
			// The target version prefers "new_apk_version_code" and falls back to
			// "new_full_apk_version_code", then 0; e.g. if only the full value 120 is set,
			// toVerCode is 120.
			int toVerCode = ShareFunc.getPropInt("new_apk_version_code", ShareFunc.getPropInt("new_full_apk_version_code", 0));
			String info = VerifyInfoUtils.getApkConfigInfo(context);
			PostRequestHelper helper = PostRequestHelper.getInstance();
			String jsonStr = helper.getRequestJson(context, info, 9, toVerCode, -1, false, 2);
			// The payload is persisted before sending, so a failed post or a process killed
			// mid-request still leaves it for retryFailedApkReport.
			DataInfoUtil.writeString(reasonFile.getAbsolutePath(), jsonStr);
			String url_path = ShareFunc.getPropStr("post_url_path", "");
			String respStr = ApkSizeUtil.sendPostData(url_path, jsonStr);
			// A response of "-1" counts as a failed send and keeps the file; a body that is not
			// JSON throws into the catch and also keeps it.
			if(!"-1".equals(respStr)) {
				JSONObject resp = new JSONObject(respStr);
				// optInt yields 0 when "code" is absent, so only an explicit 200 removes the saved
				// payload.
				if(resp.optInt("code") == 200) {
					reasonFile.delete();
				}
			}
		} catch(Throwable t) {
			Logger2.logError(logTag, "reportApk -> t: " + t);
		}
	}

    /**
     * Never returns normally: the process exits right away, after the reports finish, or at the
     * 1000 ms fallback, whichever comes first.
     */
    public static void reportAndExit(Context ctx, final boolean reportApk,
                                      final boolean reportSo) {
        try {
            // The application context is captured so the worker thread does not depend on the
            // caller's Context.
            Context context = ctx.getApplicationContext();
            // With nothing to report, the process exits at once without starting a thread.
            if(!reportApk && !reportSo) {
                System.exit(0);
                return;
            }
            // The network posts run on a new thread, APK first and then so, one after the other.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (reportApk) {
                            ExitReportUtil.reportApk(context);
                        }
                        if (reportSo) {
                            ExitReportUtil.reportSo(context);
                        }
                    } catch (Throwable t) {
                        Logger2.logError(logTag, "reportAndExit -> t: " + t);
                    }
                    // Exit happens even when a report threw, because the catch above only logs.
                    System.exit(0);
                }
            }).start();
            // Fallback: exit after one second even if the reports have not finished
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    System.exit(0);
                }

            }, 1000);
        } catch(Throwable t) {
            // If setting up the thread or handler fails, the process still exits, so callers can
            // rely on termination.
            System.exit(0);
        }
    }
	
	/**
	 * Resends the payload saved by a failed reportApk; it returns quietly when the file is missing
	 * or empty and deletes it only on a code 200 response.
	 */
	private static void retryFailedApkReport(Context context) {
		try {
			final File reasonFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), ExitReportUtil.apkNotUpdateReasonFileName);
			if(!reasonFile.exists()) {
				return;
			}
			String reason = DataInfoUtil.readString(reasonFile.getAbsolutePath());
			if(TextUtils.isEmpty(reason)) {
				return;
			}
			String url_path = ShareFunc.getPropStr("post_url_path", "");
			String respStr = ApkSizeUtil.sendPostData(url_path, reason);
			if(!"-1".equals(respStr)) {
				JSONObject resp = new JSONObject(respStr);
				if(resp.optInt("code") == 200) {
					reasonFile.delete();
				}
			}
		} catch(Throwable t) {
			Logger2.logError(logTag, "retryFailedApkReport -> t: " + t);
		}
	}
	
	/**
	 * Builds the so report, saves it to disk, then posts it to the URL returned by
	 * SoFixUtils.deleteSoConfigInfo; errors are logged and swallowed.
	 */
	private static void reportSo(Context context) {
		try {
			File reasonFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), ExitReportUtil.soNotUpdateReasonFileName);
			if(reasonFile.exists()) {
				reasonFile.delete();
			}
			String url_path = SoFixUtils.deleteSoConfigInfo(context);
			// Both version values come from properties and default to 0 when unset.
			int toVerCode = ShareFunc.getPropInt("current_so_version", 0);
			int fromVerCode = ShareFunc.getPropInt("new_so_version_code", 0);
			int apkCode = UniFixUtils.getAppVersionCode(context);
			String apkName = UniFixUtils.getAppVersionName(context);
			int patchVersionCode = ShareFunc.getPropInt("version_code", 0);
			String patchVersionName = ShareFunc.getPropStr("version_name");
			int errorCode = -1;
			JSONObject jsonObj = SoFixUtils.buildReportJson(context, 8, toVerCode, fromVerCode, apkCode, apkName, errorCode, -1, patchVersionCode, patchVersionName, -1l, 2);
			// Saved before sending, for the same reason as the APK payload, so retryFailedSoReport
			// can resend it.
			DataInfoUtil.writeString(reasonFile.getAbsolutePath(), jsonObj.toString());
			String respStr = ApkSizeUtil.sendPostData(url_path, jsonObj.toString());
			if(!"-1".equals(respStr)) {
				JSONObject resp = new JSONObject(respStr);
				if(resp.optInt("code") == 200) {
					reasonFile.delete();
				}
			}
		} catch(Throwable t) {
			Logger2.logError(logTag, "reportSo -> t: " + t);
		}
	}
	
	/**
	 * Resends the saved so payload to a URL fetched again from SoFixUtils.deleteSoConfigInfo; the
	 * stored text is parsed as JSON first, so an unparsable file throws into the catch and is
	 * kept.
	 */
	private static void retryFailedSoReport(Context context) {
		try {
			final File reasonFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), ExitReportUtil.soNotUpdateReasonFileName);
			if(!reasonFile.exists()) {
				return;
			}
			String reason = DataInfoUtil.readString(reasonFile.getAbsolutePath());
			if(TextUtils.isEmpty(reason)) {
				return;
			}
			JSONObject jsonObj = new JSONObject(reason);
			String url_path = SoFixUtils.deleteSoConfigInfo(context);
			String respStr = ApkSizeUtil.sendPostData(url_path, jsonObj.toString());
			if(!"-1".equals(respStr)) {
				JSONObject resp = new JSONObject(respStr);
				if(resp.optInt("code") == 200) {
					reasonFile.delete();
				}
			}
		} catch(Throwable t) {
			Logger2.logError(logTag, "retryFailedSoReport -> t: " + t);
		}
	}

	/**
	 * Performs the same steps as reportApk with the same file, properties and success check.
	 */
	private static void reportApkAlt(Context context) {
		try {
			File reasonFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), ExitReportUtil.apkNotUpdateReasonFileName);
			if(reasonFile.exists()) {
				reasonFile.delete();
			}
			int toVerCode = ShareFunc.getPropInt("new_apk_version_code", ShareFunc.getPropInt("new_full_apk_version_code", 0));
			String info = VerifyInfoUtils.getApkConfigInfo(context);
			PostRequestHelper helper = PostRequestHelper.getInstance();
			String jsonStr = helper.getRequestJson(context, info, 9, toVerCode, -1, false, 2);
			DataInfoUtil.writeString(reasonFile.getAbsolutePath(), jsonStr);
			String url_path = ShareFunc.getPropStr("post_url_path", "");
			String respStr = ApkSizeUtil.sendPostData(url_path, jsonStr);
			if(!"-1".equals(respStr)) {
				JSONObject resp = new JSONObject(respStr);
				if(resp.optInt("code") == 200) {
					reasonFile.delete();
				}
			}
		} catch(Throwable t) {
			Logger2.logError(logTag, "reportApk -> t: " + t);
		}
	}

	/**
	 * Performs the same steps as reportSo with the same file, properties and success check.
	 */
	private static void reportSoAlt(Context context) {
		try {
			File reasonFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), ExitReportUtil.soNotUpdateReasonFileName);
			if(reasonFile.exists()) {
				reasonFile.delete();
			}
			String url_path = SoFixUtils.deleteSoConfigInfo(context);
			int toVerCode = ShareFunc.getPropInt("current_so_version", 0);
			int fromVerCode = ShareFunc.getPropInt("new_so_version_code", 0);
			int apkCode = UniFixUtils.getAppVersionCode(context);
			String apkName = UniFixUtils.getAppVersionName(context);
			int patchVersionCode = ShareFunc.getPropInt("version_code", 0);
			String patchVersionName = ShareFunc.getPropStr("version_name");
			int errorCode = -1;
			JSONObject jsonObj = SoFixUtils.buildReportJson(context, 8, toVerCode, fromVerCode, apkCode, apkName, errorCode, -1, patchVersionCode, patchVersionName, -1l, 2);
			DataInfoUtil.writeString(reasonFile.getAbsolutePath(), jsonObj.toString());
			String respStr = ApkSizeUtil.sendPostData(url_path, jsonObj.toString());
			if(!"-1".equals(respStr)) {
				JSONObject resp = new JSONObject(respStr);
				if(resp.optInt("code") == 200) {
					reasonFile.delete();
				}
			}
		} catch(Throwable t) {
			Logger2.logError(logTag, "reportSo -> t: " + t);
		}
	}

}
