/*
 * Singleton that, once init supplies the activity, ids and storage, uploads a phone number for the
 * snsapi mobile record and emits quickpass statistics events. handleSnsapiMobile first checks the
 * stored record against the upload setting. It then uses a number already given through
 * setSnsapiMobile, or else runs a forced PrefetchMobileTask first, and fetchSnsapiMobileToken
 * sends the number with SnsapiMobileTask and saves the record as uploaded on success. The start
 * and report methods map fixed api_type codes 0, 1, 2 and 4 onto shared start and end event
 * builders. Methods that read storage need init to have run, because storage is null until then.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.SnsapiMobileRecord;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.task.PrefetchMobileTask;
import com.netease.mpay.task.SnsapiMobileTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.StatsTracker;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class OnePassLoginMgr {

	/**
	 * Created lazily in getInstance with double-checked locking; being volatile, no thread sees a
	 * partly built instance.
	 */
	private static volatile OnePassLoginMgr instance;
	
	private Activity activity;
	
	private String appId;
	
	private String productId;
	
	private MpayConfig config;
	
	private StorageManager2 storage;
	
	/**
	 * Phone number given through setSnsapiMobile; it stays null until a non-empty value arrives,
	 * and fetchSnsapiMobileToken does nothing while it is empty.
	 */
	private String snsapiMobile;
	
	public void init(Activity activity,
					 String appId,
					 String productId,
					 MpayConfig config) {
		this.activity = activity;
		this.appId = appId;
		this.productId = productId;
		this.config = config;
		
		// Replaces any earlier storage, so calling init again binds every later read and write to
		// the new app id.
		this.storage = new StorageManager2(activity, appId);
	}	
	
	public static OnePassLoginMgr getInstance() {
		if (instance == null) {
			synchronized (OnePassLoginMgr.class) {
				if (instance == null) {
					instance = new OnePassLoginMgr();
				}
			}
		}
		
		return instance;
	}
	
	public void handleSnsapiMobile() {
		Logger2.d("OnePassLoginMgr: Enter handleSnsapiMobile...");
		SnsapiMobileRecord accountInfo = storage.getPrefStore().getSnsapiMobileRecord();
		
		// The stored record decides, with the upload setting from the stored account info, whether
		// an upload is still pending.
		if (!accountInfo.needUpload(storage.getPrefStore().getAccountInfo().snsapiMobileUploadSetting))
		{
			Logger2.d("OnePassLoginMgr: handleSnsapiMobile: no need to upload, ignore.");
			return;
		}
		
		// A number that is already known skips the prefetch.
		if (!TextUtils.isEmpty(snsapiMobile))
		{
			fetchSnsapiMobileToken(accountInfo);
			return;
		}

		// The callback ignores the prefetch result and always moves on to fetchSnsapiMobileToken;
		// if snsapiMobile is still empty by then, that method returns without a request.
		PrefetchMobileTask task = new PrefetchMobileTask(activity, appId, 5, new PrefetchMobileTask.PrefetchCallback() {
			@Override
			public void onPrefetchResult(boolean lSuccess, String lMobile, String lMessage) {
				fetchSnsapiMobileToken(accountInfo);
			}
		});
		task.setForceRefresh().tryPrefetch(false, true);
	}
	
	private void fetchSnsapiMobileToken(SnsapiMobileRecord accountInfo)
	{
		// Guard for the prefetch callback path, where the number may still be missing.
		if (TextUtils.isEmpty(snsapiMobile))
		{
			return;
		}
		
		SnsapiMobileTask task = new SnsapiMobileTask(activity, appId, productId, new TaskCallback<FlagResp>() {

			@Override
			public void onSuccess(FlagResp result) {
				// Only success marks and saves the record; onError leaves the stored record as it
				// was.
				accountInfo.markUploaded();
				storage.getPrefStore().saveSnsapiMobileRecord(accountInfo);
			}

			@Override
			public void onError(TaskError error, String description) {
			}
		});
		task.setMobile(snsapiMobile).execute();
		
	}

	/**
	 * Thin wrappers that fix the api_type code for start events; the report methods below use the
	 * same codes for the matching end events.
	 */
	public void logQuickPassStartType0() {
		logQuickPassStart(0);
	}

	public void logQuickPassStartType1() {
		logQuickPassStart(1);
	}
	
	public void logQuickPassStartType2() {
		logQuickPassStart(2);
	}

	public void logQuickPassStartType4() {
		logQuickPassStart(4);
	}
	
	public void reportQuickPassType0(QuickPassLogInfo logInfo) {
		logQuickPassEnd(0, logInfo);
	}
	
	
	public void reportQuickPassType1(QuickPassLogInfo logInfo) {
		logQuickPassEnd(1, logInfo);
	}
	
	public void reportQuickPassType2(QuickPassLogInfo logInfo) {
		logQuickPassEnd(2, logInfo);
	}

	public void reportQuickPassType4(QuickPassLogInfo logInfo) {
		logQuickPassEnd(4, logInfo);
	}

	/**
	 * Sent as the same quickpass event with api_type 3, a code the start and report wrappers don't
	 * use, and with the flag written as 1 or 0.
	 */
	public void logShouldQuickLogin(boolean shouldQuickLogin) {
		Logger2.d("OnePassLoginMgr: logShouldQuickLogin: shouldQuickLogin=" + shouldQuickLogin);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("api_type", 3);
		data.put("should_quick_login", shouldQuickLogin ? 1 : 0);
		StatsTracker.trackThirdAppData(activity, "quickpass", null, data);
	}
	
	public int getQuickPassTimeout() {
		int timeout = storage.getPrefStore().getAccountInfo().quickPassTimeout;
		// Stored values from 1 to 100 are kept, and anything else falls back to 3: 0 gives 3, 50
		// gives 50, 101 gives 3.
		return timeout > 0 && timeout <= 100 ? timeout : 3;
	}
	
	private void logQuickPassStart(int apiType) {
		Logger2.d("OnePassLoginMgr: logQuickPassStart: apiType=" + apiType);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("api_type", apiType);
		StatsTracker.trackThirdAppData(activity, "quickpass", null, data);
	}
	
	private void logQuickPassEnd(int apiType, QuickPassLogInfo logInfo) {
		Logger2.d("OnePassLoginMgr: logQuickPassEnd: apiType=" + apiType + ", logInfo=" + logInfo);
		// The result string becomes the event status, and the yd error code and message are passed
		// both as separate arguments and inside the data map.
		String status = logInfo.result;

		int errCode = logInfo.ydErrCode;
		String errMsg = logInfo.ydErrMsg;
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("api_type", apiType);
		data.put("fetch_mobile_timeout", logInfo.isTimeout);
		data.put("fetch_mobile_consume_time", logInfo.consumeTime);
		data.put("yd_token", logInfo.ydToken);
		data.put("yd_err_code", logInfo.ydErrCode);
		data.put("yd_err_msg", logInfo.ydErrMsg);
		data.put("yd_md5_sign",logInfo.ydMd5Sign);
		StatsTracker.trackThirdAppWithData(activity, "quickpass", status, errCode, errMsg, data);
	}
	
	/**
	 * Null or empty input is ignored, so this setter never clears a number stored earlier.
	 */
	public void setSnsapiMobile(String snsapiMobile) {
		Logger2.d("OnePassLoginMgr: Enter setSnsapiMobile: " + snsapiMobile);
		if (TextUtils.isEmpty(snsapiMobile))
		{
			return;
		}
		
		this.snsapiMobile = snsapiMobile;
	}
	
	/**
	 * Outcome of one quick-pass attempt, fed to logQuickPassEnd; empty strings and error code -1
	 * are the values for fields nobody filled in.
	 */
	public static class QuickPassLogInfo {
		public String result = "";
		public boolean isTimeout;
		public long consumeTime;
		public String ydToken = "";
		public int ydErrCode = -1;
		public String ydErrMsg = "";
		public final String ydMd5Sign;

		public QuickPassLogInfo() {
			// Reads the activity held by the singleton. Without an activity, the package lookup
			// throws inside the try and the sign becomes an empty string.
			ydMd5Sign = computeSignatureMd5(OnePassLoginMgr.getInstance().activity);
		}

		private static String signatureCache = "";

		private static String computeSignatureMd5(Context context) {
			// A non-empty cached value skips the package lookup.
			if (!TextUtils.isEmpty(signatureCache)) {
				return signatureCache;
			}
			try {
				PackageManager packageManager = context.getPackageManager();
				String packageName = context.getPackageName();
				Signature[] signatures = null;
				// Above Android P the signing-certificate API and getApkContentsSigners are used,
				// while older releases read the legacy signatures field; in both cases only the
				// first signature is hashed.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
					PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
					signatures = packageInfo.signingInfo.getApkContentsSigners();
				} else {
					PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
					signatures = packageInfo.signatures;
				}
				if (null != signatures && signatures.length > 0) {
					byte[] signatureBytes = signatures[0].toByteArray();
					MessageDigest messageDigest = MessageDigest.getInstance("MD5");
					messageDigest.reset();
					messageDigest.update(signatureBytes);
					byte[] digestBytes = messageDigest.digest();
					StringBuilder sb = new StringBuilder();
					for (byte b: digestBytes) {
						// b & 0xff turns the signed byte into 0–255, and a leading zero keeps two
						// digits per byte: byte -1 gives ff and 10 gives 0a. The 16-byte MD5
						// therefore becomes 32 upper-case hex characters.
						String str = Integer.toHexString(b & 0xff);
						if (str.length() == 1) {
							sb.append('0');
						}
						sb.append(str);
					}
					return sb.toString().toUpperCase();
				}

			} catch (Exception e) {
				Logger2.logException(e);
			}
			// Reached when there are no signatures or any exception occurred.
			return "";
		}

		@Override
		public String toString() {
			return "QuickPassLogInfo{" +
					"result='" + result + '\'' +
					", isTimeout=" + isTimeout +
					", consumeTime=" + consumeTime +
					", ydToken='" + ydToken + '\'' +
					", ydErrCode=" + ydErrCode +
					", ydErrMsg='" + ydErrMsg + '\'' +
					", ydMd5Sign='" + ydMd5Sign + '\'' +
					'}';
		}
	}
}
