/*
 * Loads a skin package file on a background thread, validates it and caches the resulting plugin
 * info per instance, so repeated requests for the same file name reuse it. Both init overloads
 * compare the requested name with the remembered name. On a mismatch they clear the cache and
 * start InitFileRunnable, which unpacks the package from disk or from assets, parses it through
 * PluginCore, checks version and signatures with checkPluginFile and consults the force-shutdown
 * switch. The result reaches the caller's PluginFileCallBack on the loading thread while the
 * instance lock is held. A cache hit or a null context answers synchronously instead.
 * PluginCore.init must have run before a load.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.utils.PluginFileUtils;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.io.File;

/**
 * 皮肤包文件
 */
public class PluginFile {
	/**
	 * The cached result. Null means there is no usable package, which forces a reload on the next
	 * init.
	 */
	private PluginInfo mPluginInfo;
	private String packageName = "";
	private String pluginName = "";
	/**
	 * True only when the last load reported success and produced non-null info.
	 */
	private boolean isLoadPluginOK = false;

	/**
	 * Used only to tag log lines.
	 */
	private final String pluginKey;

	public PluginFile(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public synchronized void init(final Context context,
			final String pluginFileName,
			final String dataPackage,
			final PluginLanguage pluginLanguage,
			final SkinCheckInfo skinCheckInfo,
			final  PluginFileCallBack pluginFileCallBack) {
		// A null cache clears the remembered name, so the comparison below triggers a reload even
		// for a name that failed before. The exception is an empty requested name, which takes the
		// cache branch.
		if (mPluginInfo == null) {
			isLoadPluginOK = false;
			pluginName = "";
			debugLog("pluginInfo is null. need to be reloaded");
		}
		//重载皮肤文件
		if (!pluginName.equals(pluginFileName)) {
			// Cleared before the thread starts, so until the callback arrives the instance reports
			// no loaded package.
			isLoadPluginOK = false;
			mPluginInfo = null;

			if (context != null) {
				// The loading thread holds no lock while unpacking. The callback re-enters the
				// instance lock to publish the result and calls the caller's callback while still
				// holding it, so that callback runs on "plugin-loading-file-thread".
				new Thread(new InitFileRunnable(context, pluginFileName, dataPackage, pluginLanguage, skinCheckInfo, new Callback() {
					@Override
					public void onResult(boolean init_status,PluginInfo pluginInfo) {
						synchronized (PluginFile.this) {
							// Stores success only when the info is also non-null, while the caller
							// receives init_status exactly as reported.
							isLoadPluginOK = init_status && pluginInfo!=null;
							mPluginInfo = pluginInfo;
							pluginFileCallBack.onFinish(init_status, pluginInfo);
						}
					}
				}),"plugin-loading-file-thread").start();
			} else {
				// Without a context nothing is loaded, and the caller is answered at once on its
				// own thread.
				pluginFileCallBack.onFinish(false, null);
				detailLog("init plugin file. input that context is null");
			}
		} else {
			//皮肤资源还在内存中，直接加载皮肤资源
			detailLog("load skin pack resources in memory");
			// On a cache hit the caller gets the stored status and info again, without rechecking
			// signatures or the force-shutdown switch.
			pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
		}
	}

	/**
	 * Follows the same flow as the overload above, but passes no data package to unpacking and
	 * records the file name again after a successful load.
	 */
	public synchronized void init(final Context context, final String pluginFileName, final PluginLanguage pluginLanguage, final SkinCheckInfo skinCheckInfo, final  PluginFileCallBack pluginFileCallBack) {
		if (mPluginInfo == null) {
			isLoadPluginOK = false;
			pluginName = "";
			debugLog("pluginInfo is null. need to be reloaded");
		}
		//重载皮肤文件
		if (!pluginName.equals(pluginFileName)) {
			isLoadPluginOK = false;
			mPluginInfo = null;

			if (context != null) {
				new Thread(new InitFileRunnable(context, pluginFileName, null, pluginLanguage, skinCheckInfo, new Callback() {
					@Override
					public void onResult(boolean init_status,PluginInfo pluginInfo) {
						synchronized (PluginFile.this) {
							isLoadPluginOK = init_status && pluginInfo!=null;
							mPluginInfo = pluginInfo;
							pluginFileCallBack.onFinish(init_status, pluginInfo);
							if (init_status) {
								// Overwrites the name the runnable already set. After a failure
								// the null info forces a reload on the next call.
								pluginName = pluginFileName;
							}
						}
					}
				}),"plugin-loading-file-thread").start();
			} else {
				pluginFileCallBack.onFinish(false, null);
				detailLog("init plugin file. input that context is null");
			}
		} else {
			//皮肤资源还在内存中，直接加载皮肤资源
			detailLog("load skin pack resources in memory");
			pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
		}
	}

	/**
	 * Unpacks, parses and validates the package on the loading thread, and reports each outcome
	 * through callback.onResult when a callback is set.
	 */
	private class InitFileRunnable implements Runnable {

		/**
		 * These shadow the outer fields of the same names. Inside run, pluginName is the requested
		 * file path.
		 */
		private String pluginName;
		private String packageName;
		private PluginLanguage pluginLanguage;
		private SkinCheckInfo skinCheckInfo;

		Context context;
		Callback callback;

		InitFileRunnable(final Context context,
						 final String pluginFileName,
						 final String dataPackage,
						 final PluginLanguage pluginLanguage,
						 final SkinCheckInfo skinCheckInfo,
						 final Callback callback) {
			this.context = context;
			this.callback = callback;
			this.pluginName = pluginFileName;
			this.packageName = dataPackage;
			this.pluginLanguage = pluginLanguage;
			this.skinCheckInfo = skinCheckInfo;
		}

		@Override
		public void run() {
			try {
				boolean isLoadPluginOK = false;
				File file = new File(pluginName);
				// A path with no parent directory, such as "skin.zip", is treated as bundled in
				// assets. "/sdcard/skin.zip" has the parent "/sdcard" and is read from disk.
				boolean isBuiltinSkin = file.getParent() == null;
				// With a null callback this branch does nothing, not even unpacking.
				if (!isBuiltinSkin) { //非打包的皮肤包
					if (callback != null) {
						// Records the name before loading, so a later init with the same name can
						// take the cache path.
						PluginFile.this.setPluginFileName(pluginName);
						debugLog("pluginFile: " + pluginName);
						// A null or empty unpacked path leaves tempPluginInfo null, and
						// checkPluginFile then rejects it.
						String tmpFilePath = PluginFileUtils.unzip(pluginName, PluginFileUtils.spliceSkinPath(context), packageName);
						PluginInfo tempPluginInfo=null;
						if(tmpFilePath!=null && !TextUtils.isEmpty(tmpFilePath) ){
							File tempFile = new File(tmpFilePath);
							tempPluginInfo = PluginCore.getInstance().loadPlugin(tempFile,context, pluginLanguage);
						}

						if (checkPluginFile(tempPluginInfo, skinCheckInfo)) {
							// A package that passes validation is still rejected while the
							// force-shutdown switch is on.
							if (!checkForceShutdownSkin(context)) {
								isLoadPluginOK = true;
								callback.onResult(isLoadPluginOK, tempPluginInfo);
							} else {
								isLoadPluginOK = false;
								callback.onResult(isLoadPluginOK,null);
							}
						} else {
							callback.onResult(isLoadPluginOK,null);
						}
					}
				} else { //打包的皮肤包
					// Copies the bundled package out of assets. Unlike the disk branch, this
					// happens even when the callback is null.
					String tmpFilePath = PluginFileUtils.unzipCopyFromAssets(context, pluginName, PluginFileUtils.spliceSkinPath(context), packageName);
					if(tmpFilePath==null || TextUtils.isEmpty(tmpFilePath)){
						if (callback != null) {
							callback.onResult(isLoadPluginOK,null);
						}
						return;
					}

					if (callback != null) {
						PluginFile.this.setPluginFileName(pluginName);
						debugLog("pluginFile: " + pluginName);
						File tempFile = new File(tmpFilePath);
						if (tempFile.exists()) {
							// Marks the extracted copy read-only before parsing it.
							tempFile.setReadOnly();
							PluginInfo tempPluginInfo = PluginCore.getInstance().loadPlugin(tempFile,context, pluginLanguage);
							isLoadPluginOK = checkPluginFile(tempPluginInfo, skinCheckInfo);
							if (isLoadPluginOK) {
								if (!checkForceShutdownSkin(context)) {
									isLoadPluginOK = true;
									callback.onResult(isLoadPluginOK,tempPluginInfo);
								} else {
									isLoadPluginOK = false;
									callback.onResult(isLoadPluginOK,null);
								}
							} else {
								callback.onResult(isLoadPluginOK,null);
							}
						} else {
							callback.onResult(isLoadPluginOK,null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onResult(false,null);
				}
				detailLog("error when copying the skin package file, use the default skin");
			}finally {
				// Releases this runnable's reference to the context when run ends.
				context=null;
			}
		}
	}

	/**
	 * Passes results from the runnable to the init overloads, and is invoked on the loading
	 * thread.
	 */
	private interface Callback {
		// 回调时注意是主线程还是异步线程
		void onResult(boolean init_status, PluginInfo pluginInfo);
	}

	private void debugLog(String msg) {
		// Tags log lines with "PF_" plus the plugin key, so several instances can be told apart.
		PluginLogger.d("PF_" + pluginKey, msg);
	}

	private void detailLog(String msg) {
		PluginLogger.detail("PF_" + pluginKey + ": " + msg);
	}

	/**
	 * A null check info accepts any loaded package. Otherwise the version must pass and one of the
	 * package's signatures must match the whitelist ignoring case. Null info or any exception gives false.
	 */
	public boolean checkPluginFile(PluginInfo pluginInfo, SkinCheckInfo skinCheckInfo) {
		if (skinCheckInfo == null) {
			return pluginInfo != null;
		}

		try {
			if (pluginInfo == null || pluginInfo.mPackageInfo == null) {
				return false;
			}

			boolean isSupport = false;
			detailLog("isStrictCheckMode: " + skinCheckInfo.isStrictCheckMode());
			try {
				if (skinCheckInfo.isStrictCheckMode()) { // 严格校验
					// Strict mode needs an exact versionName match, so a supported "1.2.0" accepts
					// only "1.2.0". Non-strict mode compares versionCode against a minimum, so
					// code 5 passes a minimum of 5.
					isSupport = TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), pluginInfo.mPackageInfo.versionName);
					detailLog("skin isSupport: " + isSupport + ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion());
				} else { // 不校验皮肤包特定版本名
					isSupport = pluginInfo.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
					detailLog("skin isSupport: " + isSupport + ",minVersionCode: " + skinCheckInfo.getMinVersion());
				}
			} catch (Throwable throwable) {
				// If the chosen comparison throws, the other rule is tried as a fallback, so a
				// strict check that fails this way can still pass on versionCode.
				if (!skinCheckInfo.isStrictCheckMode()) { // 失败了兜底 strictCheckMode=false: SkinSupportVersion 判断
					isSupport = TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), pluginInfo.mPackageInfo.versionName);
					detailLog("skin isSupport: " + isSupport + ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion());
				} else { // 失败了兜底 strictCheckMode=true: versionCode 判断
					isSupport = pluginInfo.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
					detailLog("skin isSupport: " + isSupport + ",minVersionCode: " + skinCheckInfo.getMinVersion());
				}
				PluginLogger.logStackTrace(throwable);
			}
			if (!isSupport) {
				detailLog("skin noSupport ");
				return false;
			}

			// One case-insensitive match between any package signature and any whitelist entry
			// accepts the package. An empty list on either side gives false, and so does a null
			// list, whose exception is caught below.
			for (String local : pluginInfo.mSignatures) {
				for (String except : skinCheckInfo.getSignatures()) {
					detailLog("signature: " + local);
					detailLog("whileList: " + except);
					if (local.equalsIgnoreCase(except)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			detailLog("checkPluginFile throw : " + e.getMessage());
		}
		return false;
	}

	public boolean checkForceShutdownSkin(Context context){
		// Reads the force-shutdown switch through SkinUtils for this context.
		return  SkinUtils.getForceShutdownSkin(context);
	}

	/**
	 * Synchronized so that the loading thread's write is ordered with the reads of pluginName in
	 * the init methods.
	 */
	public synchronized void setPluginFileName(String name) {
		pluginName = name;
	}

}
