/*
 * Updates the app's native libraries (.so files) by downloading only the files that changed.
 * startSoFix prepares the run and starts runSoFix on a background thread. runSoFix builds the list
 * of local libraries from one of three sources, parses the server's list, compares the two, and
 * starts a download. The download listener then runs onDownloadResult on a new thread, which
 * verifies the files and calls afterDownloadingSo to merge them into the ready directory, check
 * them and write the config. The first failure code set in errorCode is kept, and each path ends
 * in onSoFixFinished.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixPatchActivity;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.SoInfoEntity;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;

// So修复的入口
public final class SoFixUpdater implements FileVerifier.ProgressListener {
	
	private static final String TAG = "SoFix";
	
	/**
	 * The context is held weakly and read through get() each time, so many methods return null or
	 * false once it has been collected.
	 */
	private final WeakReference<Context> contextRef;
	
	/**
	 * Starts empty, then runSoFix replaces it with the list of libraries currently on the device,
	 * or with null when that list cannot be built.
	 */
	private List<SoInfoEntity> localSoInfos;
	/**
	 * This is the full target list from the server; afterDownloadingSo checks the merged directory
	 * against all of it, not only against the changed entries.
	 */
	private List<SoInfoEntity> newSoInfos;
	/**
	 * Holds the result of UnityTools.isUnityProject. A null result aborts the run. True adds the
	 * unity_sp_files.zip download and the unzipUnitySpFiles step.
	 */
	private Boolean unityNotRunning;
	
	/**
	 * Counts the files already placed in the ready directory. copySoFiles sets it and updateSo
	 * adds to it, and merge progress fractions use it as their offset.
	 */
	private int mergedCount;
	/**
	 * The number of .so entries that unzipSoFromApk selected for the current ABI; the parse-phase
	 * progress denominators use it.
	 */
	private int selectedEntryCount;
	/**
	 * The denominator for merge progress. It must be set, either in copySoFiles or in
	 * afterDownloadingSo's same-directory branch, before updateSo and createSoInfo(…, 1) divide by
	 * it.
	 */
	private int totalProgressSteps;
	/**
	 * The temp directory that the downloader writes into; afterDownloadingSo reads it and clears
	 * it at the end.
	 */
	private File downloadDir;
	
	/**
	 * Set only when the context is a UniFixPatchActivity. Most UI updates check isActivityAlive
	 * first, because otherwise this field stays null.
	 */
	private WeakReference<UniFixPatchActivity> activityRef;
	
	//标记当前是否可以运行SO修复
	private static volatile boolean sCanRun = true;
	
	/**
	 * Receives the result of the run through onSoFixFinished.
	 */
	private SoFixFinishListener callback;
	
	//标记当前是否只进行SO修复
	private boolean justSoUpdate;
	
	//用于判断前端按钮状态回调
	private UniFixUpdateStateListener stateListener;
	private final int initialFlag;
	/**
	 * Holds the first failure code of the run, with -1 meaning none yet. Most steps write it only
	 * while it is still -1, so an early specific cause survives the generic fallback codes set
	 * later.
	 */
	private int errorCode;
	/**
	 * The md5 of the Unity sp archive. It is written as a version marker and forms part of the
	 * extraction directory's name.
	 */
	private String unitySpMd5;
	/**
	 * Checks the downloaded files. runSoFix fills in its soInfos, dir and callback before the
	 * download starts, because verifySoFiles takes no arguments.
	 */
	private final FileVerifier zipChecker;
	
	public SoFixUpdater(Context context) {
		// The error code starts at -1, which every later "no code yet" test relies on.
		this.initialFlag = 1;
		this.localSoInfos = new ArrayList<SoInfoEntity>();
		this.errorCode = -1;
		this.zipChecker = new FileVerifier();
		this.contextRef = new WeakReference<Context>(context);
	}
	
	//通过基包包路径获得内置SO的信息
	private List<SoInfoEntity> getLocalSoByApkPath(File apkFile, int usableState) {
		// Extracts the current ABI's .so files from the given APK into
		// <root>/<readyCtrl>/lib/<abi> and describes them. usableState only chooses which fallback
		// code an extraction failure records: 0 gives 11/1, anything else gives 11/2. On success
		// it stores local_so_dir_flag and ready_ctrl, which afterDownloadingSo later reads on the
		// download thread.
		Logger2.logDebug(TAG, "getLocalSoByApkPath");
		if (this.contextRef.get() == null) {
			return null;
		}
		if (!apkFile.exists()) {
			return null;
		}
		// clearSoConfig returns the current control name, and null aborts the method. The
		// readyCtrl derived from it names the slot in which the new libraries are assembled.
		String currentCtrl = SoFixUtils.clearSoConfig(this.contextRef.get());
		if (currentCtrl == null) {
			return null;
		}
		String readyCtrl = SoFixUtils.getReadyCtrl(currentCtrl);
		File readySoParentDir = FileProcessingUtils.getFileFromPaths(SoFixUtils.getSoFixRootDir(this.contextRef.get()).getAbsolutePath(), readyCtrl, "lib");
		if (!unzipSoFromApk(SoFixUtils.getCurrentAbi(this.contextRef.get()), apkFile, readySoParentDir)) {
			// unzipSoFromApk records its own code on its failure paths; this fallback applies only
			// when the call left errorCode at -1.
			if (errorCode == -1) {
				errorCode = usableState == 0 ? SoFixUtils.buildFailureCode(11, 1) : SoFixUtils.buildFailureCode(11, 2);
			}
			return null;
		}
		String currentAbi = SoFixUtils.getCurrentAbi(this.contextRef.get());
		if (currentAbi == null) {
			return null;
		}
		File localSoDir = new File(readySoParentDir, currentAbi);
		List<SoInfoEntity> localSoInfoEntities = createSoInfo(localSoDir, 0);
		if (localSoInfoEntities != null) {
			// These two props are the only link to afterDownloadingSo, which runs later on another
			// thread and needs the base directory and the target slot.
			ShareFunc.setPropStr("local_so_dir_flag", localSoDir.getAbsolutePath());
			ShareFunc.setPropStr("ready_ctrl", readyCtrl);
			return localSoInfoEntities;
		} else {
			return null;
		}
	}
	
	//拼包安装后从新基包目录获取SO信息
	private List<SoInfoEntity> getLocalSoJustApkFixed() {
		Logger2.logDebug(TAG, "getLocalSoJustApkFixed");
		// Used after a full APK patch. It reads unifixApkConfig.info from the UniFix directory and
		// hands the text to getLocalSoFromInfo.
		String apkConfigInfoPath = FileProcessingUtils.joinPaths(UniFixUtils.getDir(this.contextRef.get()), "unifixApkConfig.info");
		String infoStr = VerifyInfoUtils.readFileInfo(apkConfigInfoPath);
		return getLocalSoFromInfo(infoStr);
	}
	
	private List<SoInfoEntity> getLocalSoFromInfo(String apkConfigInfo) {
		// Uses new_apk_md5 from the info text to find the patched APK's lib directory, treats the
		// folder listed there as the ABI, and describes its .so files. Returns null when the
		// context, control name or info text is missing, or when the directory cannot be listed.
		Logger2.logDebug(TAG, "justApkFixed infoStr");
		String currentCtrl = SoFixUtils.clearSoConfig(this.contextRef.get());
		
		if ((this.contextRef.get() == null) || (currentCtrl == null) || TextUtils.isEmpty(apkConfigInfo)) {
			return null;
		}
		//获取新基包当前的ABI;
		String newApkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", apkConfigInfo, "");
		String newApkAbiDirPath = FileProcessingUtils.joinPaths(
				FileUtil.getApkDir(UniFixUtils.getDir(this.contextRef.get()), newApkMd5), "lib"
		);
		File sofixSoDir = new File(newApkAbiDirPath);
		File[] sofixSoDirList = sofixSoDir.listFiles();
		if (sofixSoDirList != null) {
			File sofixSoFileAbi = sofixSoDirList[0]; //获得基包文件夹内唯一的ABI文件夹
			// The folder's name becomes current_abi, which afterDownloadingSo copies into the
			// config it writes.
			String currentAbi = sofixSoFileAbi.getName();
			ShareFunc.setPropStr("current_abi", currentAbi);   //保存当前abi
			List<SoInfoEntity> localSoInfoEntities = createSoInfo(sofixSoFileAbi, 0);
			if (localSoInfoEntities == null) {
				Logger2.logWarning(TAG, "getLocalSoJustApkFixed localSoInfo == null");
			} else {
				ShareFunc.setPropStr("local_so_dir_flag", sofixSoFileAbi.getAbsolutePath());
				// Unlike getLocalSoByApkPath, the base directory here lies inside the patched
				// APK's storage rather than the ready slot. That difference makes
				// afterDownloadingSo copy the unchanged files.
				ShareFunc.setPropStr("ready_ctrl", SoFixUtils.getReadyCtrl(currentCtrl));
				return localSoInfoEntities;
			}
		}
		return null;
	}

	//获得abi下的每个so的名字，大小，md5
	private List<SoInfoEntity> createSoInfo(File localSoDir, int usableState) {
		// Lists the directory and skips any name not ending in .so. For each remaining file it
		// records the name, md5 and length. Returns null when the directory cannot be listed and
		// an empty list when it holds no .so files. usableState picks the progress formula: 0
		// continues the parse phase, 1 continues the merge phase, and any other value reports
		// nothing.
		Logger2.logDebug(TAG, "createSoInfo");
		
		File[] localSoPathList = localSoDir.listFiles();
		if (localSoPathList == null) {
			return null;
		}
		List<SoInfoEntity> localSoInfoEntities = new ArrayList<SoInfoEntity>(localSoPathList.length);
		int i = 0;
		
		while (i < localSoPathList.length) {
			File soFile = localSoPathList[i];
			String soFileName = soFile.getAbsolutePath();
			if(!soFileName.endsWith(".so")){
				Logger2.logVerbose(TAG, "createSoInfo -> not so file: " + soFileName);
			}else{
				SoInfoEntity localSoInfoEntity = new SoInfoEntity(soFile.getName());
				String curHash = FileUtils.getFileMd5(soFile.getAbsolutePath());
				localSoInfoEntity.setHash(curHash);
				long curSize = soFile.length();
				localSoInfoEntity.setSize(curSize);
				localSoInfoEntities.add(localSoInfoEntity);
				if (usableState == 0) {
					// Continues from unzipSoFromApk's count. Example: with 3 extracted entries,
					// extraction ends at 3/7, and here the file at index 1 gives (1+3)/(1+3+3) =
					// 4/7. The index i counts every listed entry, including files that are not
					// .so.
					float progress = (float) (i + this.selectedEntryCount) / (1 + localSoPathList.length + this.selectedEntryCount);
					if (this.isActivityAlive()) {
						this.updateActivityProgress(null, progress, false);
					}
					// Only values strictly between 0 and 1 are reported here; the phase boundaries
					// report 0, 100 or -1 explicitly.
					if (progress > 0 && progress < 1) {
						StepProgressReporter.reportStep("so", "parse", 100 * progress, null);
					}
				} else if (usableState == 1) {
					// Example: with 5 base files and 5 remote entries, totalProgressSteps is 11.
					// After 2 copies and 3 moves, mergedCount is 5, so the hashing steps report
					// 5/11 up to 9/11.
					float progress = (float) (this.mergedCount + i) / this.totalProgressSteps;
					if (this.isActivityAlive()) {
						this.updateActivityProgress(null, progress, false);
					}
					if (progress > 0 && progress < 1) {
						StepProgressReporter.reportStep("so", "merge", 100 * progress, null);
					}
				}
			}
			i++;
		}
		return localSoInfoEntities;
	}
	
	private boolean isActivityAlive() {
		// True only when startSoFix attached an activity and it has not yet been collected.
		WeakReference<UniFixPatchActivity> ref = this.activityRef;
		return ref != null && ref.get() != null;
	}
	
	//获得有变化的so文件列表
	public static List<SoInfoEntity> getDiffSo(List<SoInfoEntity> localSoInfoEntities, List<SoInfoEntity> newSoInfoEntities) {
		// Matches entries by name and returns each remote entry that is missing locally or whose
		// md5 or size differs; names found only locally are ignored. An empty local hash always
		// counts as a mismatch. A null local list returns the remote list itself. Example: local
		// {a.so, X, 10} and remote {a.so, X, 10; b.so, Y, 5} gives [b.so].
		Logger2.logDebug(TAG, "getDiffSo");
		if (localSoInfoEntities == null) {
			return newSoInfoEntities;
		}
		List<SoInfoEntity> diffSoInfoEntities = new ArrayList<SoInfoEntity>();
		// If two local entries share a name, the later one wins.
		HashMap<String, SoInfoEntity> localSoHashMap = new HashMap<String, SoInfoEntity>(localSoInfoEntities.size());
		for (SoInfoEntity localSoInfoEntity : localSoInfoEntities) {
			localSoHashMap.put(localSoInfoEntity.getName(), localSoInfoEntity);
		}
		for (SoInfoEntity remoteSoInfoEntity : newSoInfoEntities) {
			SoInfoEntity localSoInfoEntity = localSoHashMap.get(remoteSoInfoEntity.getName());
			if (localSoInfoEntity == null) {
				Logger2.logDebug(TAG, "getDiffSo local null " + remoteSoInfoEntity.getName());
			} else if (!TextUtils.isEmpty(localSoInfoEntity.getHash()) && localSoInfoEntity.getHash().equals(remoteSoInfoEntity.getHash()) && localSoInfoEntity.getSize() == remoteSoInfoEntity.getSize()) {
				continue;
			} else {
				Logger2.logDebug(TAG, "getDiffSo " + remoteSoInfoEntity.getName());
				Logger2.logDebug(TAG, "getDiffSo remoteEntity hash: " + remoteSoInfoEntity.getHash() + " local hash: " + localSoInfoEntity.getHash());
				Logger2.logDebug(TAG, "getDiffSo remoteEntity size: " + remoteSoInfoEntity.getSize() + " local size: " + localSoInfoEntity.getSize());
			}
			//本地没有该条数据或数据不匹配时需要更新
			diffSoInfoEntities.add(remoteSoInfoEntity);
		}
		return diffSoInfoEntities;
	}
	
	//将服务器返回的数据table中的so信息转换为自有格式
	public static List<SoInfoEntity> getSoInfoFromJson(JSONArray jsonArray) {
		// Each element needs name, size, md5 and address; the zip_* fields are optional and
		// default to 0 or an empty string. A missing required key or a non-object element throws
		// JSONException, which drops the whole list and returns null.
		Logger2.logDebug(TAG, "getSoInfoFromJson");
		if (jsonArray == null) {
			return null;
		}
		try {
			List<SoInfoEntity> soInfoEntities = new ArrayList<SoInfoEntity>(jsonArray.length());
			int i = 0;
			while (i < jsonArray.length()) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				SoInfoEntity soInfoEntity = new SoInfoEntity(jsonObject.getString("name"));
				soInfoEntity.setSize(jsonObject.getLong("size"));
				soInfoEntity.setHash(jsonObject.getString("md5"));
				soInfoEntity.setRemoteUrl(jsonObject.getString("address"));
				soInfoEntity.setZipSize(jsonObject.optLong("zip_size"));
				soInfoEntity.setZipHash(jsonObject.optString("zip_md5"));
				soInfoEntity.setZipRemoteUrl(jsonObject.optString("zip_address"));
				soInfoEntities.add(soInfoEntity);
				i++;
			}
			return soInfoEntities;
		} catch (JSONException e) {
			e.printStackTrace();
			Logger2.logError(TAG, "getSoInfoFromJson JSONException: " + e.getMessage());
		}
		return null;
	}
	
	private void onDownloadResult(final int errorCode, boolean ok, final List<SoInfoEntity> list, final String path) {
		// Runs on the thread started by the download listener. It reports the download result,
		// verifies the files on success (progress arrives through onProgress), updates the UI,
		// reports status 1 or 2, merges through afterDownloadingSo and finishes through
		// onSoFixFinished. A non-null path means an overlay install and is passed on as
		// overlayInstall.
		try {
			Logger2.logDebug(TAG, "download code " + errorCode);

			if (ok) {
				StepProgressReporter.reportStep("so", "download", 100, null);
			} else {
				StepProgressReporter.reportStep("so", "download", -1, "download error code=" + errorCode);
			}

			StepProgressReporter.reportStep("so", "match", 0, null);

			if (ok) {
				if (isActivityAlive()) {
					updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_checking_downloaded_files"), 0, false);
				}
				// From here on, ok means both downloaded and verified, so a verification failure
				// takes the same failure path as a failed download.
				ok = this.zipChecker.verifySoFiles();
				if (ok) {
					StepProgressReporter.reportStep("so", "match", 100, null);
				} else {
					StepProgressReporter.reportStep("so", "match", -1, "so zip not match");
				}
			}

			if (isActivityAlive()) {
				String loadingInfo;
				int progress;
				boolean progressBarVisible;
				if (ok) {
					loadingInfo = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_download_complete");
					progress = 100;
					progressBarVisible = true;
				} else {
					loadingInfo = ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_download_failed");
					progress = -1;
					progressBarVisible = false;
				}
				updateActivityProgress(loadingInfo, progress, progressBarVisible);
			}

			int checkCode = -1;
			if (ok) {
				checkCode = 1;
			} else if (!ok) {
				checkCode = 2;
			}
			int failReason = -1;
			if (!ok) {
				// The download error code is offset by 120000 to give the reported reason; for
				// example, code 3 becomes 120003. The same value replaces errorCode below.
				failReason = errorCode + 120000;
			}
			SoFixUtils.reportStatus(this.contextRef.get(), checkCode,
					ShareFunc.getPropInt("current_so_version", 0), ShareFunc.getPropInt("new_so_version_code", 0),
					failReason, -1);
			// 客户端拼包，校验，移动SO，设置控制文件配置
			Logger2.logDebug(TAG, "handle downloadSo result: " + ok);
			boolean optSuccess = false;
			if (ok) {
				// list holds only the changed entries (plus any Unity archive), while newSoInfos
				// is the complete target used for the final check.
				optSuccess = this.afterDownloadingSo(list, newSoInfos, path != null);
			} else {
				this.errorCode = failReason;
			}
			if (ok && !optSuccess && isActivityAlive()) {
				updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_failed"), -1, false);
			}
			if (!optSuccess && this.errorCode == -1) {
				// This is the fallback when afterDownloadingSo returned false without recording
				// its own code; for example, zero version props end up here.
				this.errorCode = SoFixUtils.buildFailureCode(13, 5);
			}
			onSoFixFinished(optSuccess, this.errorCode);
		} catch (Throwable t) {
			// Any unexpected throwable still ends the run as a failure, keeping an earlier code if
			// one is set.
			if (this.errorCode == -1) {
				this.errorCode = SoFixUtils.buildFailureCode(13, 999);
			}
			onSoFixFinished(false, this.errorCode);
		}
	}
	
	private void updateActivityProgress(final String info, final float progress, final boolean visible) {
		// Updates the UI directly on the main thread; otherwise it posts the update through the
		// activity's runOnUiThread. Either way activityRef must hold a live activity. progress is
		// a fraction from 0 to 1, and -1 marks a failure.
		Logger2.logDebug(TAG, "updatePathActivityProgress  text: " + info + "  progress: " + progress);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			updateProgressUi(info, progress, visible);
		} else {
			this.activityRef.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SoFixUpdater.this.forwardProgress(info, progress, visible);
				}
			});
		}
	}
	
	private void forwardProgress(String info, float progress, boolean visible) {
		// The posted Runnable calls this, so both paths reach the same updateProgressUi.
		updateProgressUi(info, progress, visible);
	}
	
	private void runSoFix(final String apkPath, final String dir) {
		// Runs in the background. apkPath alone means an overlay install, and dir alone means the
		// run follows a full patch. Any other combination is a so-only update, which uses the
		// patched APK directory when old_apk_version_code matches the installed version and the
		// installed base APK otherwise. After the diff the download starts, and the result
		// continues in onDownloadResult.
		try {
			Logger2.logDebug(TAG, "handle soFixLinkStart");
			// 检查存储空间
			int totalSize = ShareFunc.getPropInt("half_size_of_all_so", 0) + ShareFunc.getPropInt("size_of_all_so", 0);
			if (UniFixUtils.getAvailableInternalMemorySize() < totalSize) {
				// The dialog appears only for so-only runs with no activity and only while sCanRun
				// is true. It clears the flag here, and only a confirming click on the dialog sets
				// it again. The context must be an Activity for this cast.
				if (!isActivityAlive() && apkPath == null && dir == null && isCanRun()) {
					setCanRun(false);
					((Activity) this.contextRef.get()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showRomNotEnoughDialog();
						}
					});
				}
				StepProgressReporter.reportStep("so", "parse", -1, "storage not enough");
				onSoFixFinished(false, SoFixUtils.buildFailureCode(10, 1));
				return;
			}

			// 重置状态
			try {
				// Sets so_fix_flag to 0 in the ready slot's config; afterDownloadingSo writes 1
				// only after a checked merge. Errors here are printed and then ignored.
				String currentCtrl = SoFixUtils.clearSoConfig(this.contextRef.get());
				Logger2.logDebug(TAG, "handle: currentCtrl: " + currentCtrl);
				if (currentCtrl != null) {
					String readyCtrl = SoFixUtils.getReadyCtrl(currentCtrl);
					Logger2.logDebug(TAG, "handle: readyCtrl: " + readyCtrl);
					File soConfigInfoFile = SoFixUtils.getReadySoConfigInfoFile(this.contextRef.get(), readyCtrl);
					if (soConfigInfoFile != null) {
						Logger2.logDebug(TAG, "handle: soConfigInfoFile: " + soConfigInfoFile.getAbsolutePath());
						if (soConfigInfoFile.exists()) {
							HashMap<String, Object> hashData = new HashMap<String, Object>();
							hashData.put("so_fix_flag", 0);
							boolean updateFlag = SoFixUtils.putConfigMap(soConfigInfoFile, hashData);
							Logger2.logDebug(TAG, "handle: updateFlag: " + updateFlag);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (apkPath != null && dir == null) {
				Logger2.logDebug(TAG, "handle: overlay install");
				// 兼容覆盖安装
				ShareFunc.setPropInt("will_overlay_install", 1);
				this.localSoInfos = getLocalSoByApkPath(new File(apkPath), 1);
				if (this.localSoInfos == null && this.errorCode == -1) {
					this.errorCode = SoFixUtils.buildFailureCode(11, 5);
				}
			} else if (apkPath == null && dir != null) {
				Logger2.logDebug(TAG, "handle: full fix");
				// 兼容拼包安装
				this.localSoInfos = getLocalSoJustApkFixed();
				if (this.localSoInfos == null && this.errorCode == -1) {
					this.errorCode = SoFixUtils.buildFailureCode(11, 5);
				}
			} else {
				Logger2.logDebug(TAG, "handle: just so fix");
				// 直接so修复
				justSoUpdate = true;

				int currentApkVersion = UniFixUtils.getAppVersionCode(this.contextRef.get());
				// A version code of 0 is treated as unreadable and ends the run with 11/7.
				if (currentApkVersion == 0) {
					if (this.errorCode == -1) {
						this.errorCode = SoFixUtils.buildFailureCode(11, 7);
					}
					onSoFixFinished(false, this.errorCode);
					return;
				}

				String apkConfigInfoPath = null;
				String apkInfoContent = null;
				int recordApkVersion = -1;
				if (VerifyInfoUtils.isExistUniFixApkConfigInfo(this.contextRef.get())) {
					apkConfigInfoPath = FileProcessingUtils.joinPaths(UniFixUtils.getDir(this.contextRef.get()), "unifixApkConfig.info");
					apkInfoContent = VerifyInfoUtils.readFileInfo(apkConfigInfoPath);
					// Stays -1 when the info file is absent; the attribute lookup's default of 0
					// applies when the file exists but lacks the key.
					recordApkVersion = VerifyInfoUtils.getIntAttribute("old_apk_version_code", apkInfoContent, 0);
				}

				if (recordApkVersion == currentApkVersion) {
					Logger2.logDebug(TAG, "handle: so fix base full fix");
					// 兼容拼包后so fix
					this.localSoInfos = getLocalSoFromInfo(apkInfoContent);
					if (this.localSoInfos == null && this.errorCode == -1) {
						this.errorCode = SoFixUtils.buildFailureCode(11, 4);
					}
				} else {
					Logger2.logDebug(TAG, "handle: so fix base basic apk");
					// 兼容基包so fix
					this.localSoInfos = getLocalSoByApk();
					if (this.localSoInfos == null && this.errorCode == -1) {
						this.errorCode = SoFixUtils.buildFailureCode(11, 3);
					}
				}
			}

			// Reads the remote list from so_fix_config's data.so_list; a null result records 11/6.
			this.newSoInfos = getSoInfoFromJson(getSoListFromShareFunc());
			if (this.newSoInfos == null && this.errorCode == -1) {
				this.errorCode = SoFixUtils.buildFailureCode(11, 6);
			}

			SoInfoEntity unityRemoteFile = null;
			boolean error = false;
			this.unityNotRunning = UnityTools.isUnityProject(this.contextRef.get());
			// A true result requires so_unity_sp_files to be JSON with a non-empty address and md5
			// and a positive size. Anything else, an exception or a null result from
			// isUnityProject all set error, which leads to code 11/8.
			if (this.unityNotRunning != null) {
				if (this.unityNotRunning) {
					try {
						String spFilesString = ShareFunc.getPropStr("so_unity_sp_files");
						if (spFilesString != null) {
							JSONObject spFilesObject = new JSONObject(spFilesString);
							String url = spFilesObject.optString("address");
							long size = spFilesObject.optLong("size", 0);
							this.unitySpMd5 = spFilesObject.optString("md5");
							boolean invalid = TextUtils.isEmpty(url) || (size <= 0);
							if (invalid || (TextUtils.isEmpty(this.unitySpMd5))) {
								error = true;
							} else {
								unityRemoteFile = new SoInfoEntity("unity_sp_files.zip", size, this.unitySpMd5, url);
							}
						} else {
							error = true;
						}
					} catch (Exception e) {
						error = true;
						Logger2.logError(TAG, "handle -> check unity sp files url; e: " + e.getMessage());
					}
				}
			} else {
				error = true;
			}

			if (error) {
				if (isActivityAlive()) {
					updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_compare_failed"), -1, false);
				}
				if (this.errorCode == -1) {
					this.errorCode = SoFixUtils.buildFailureCode(11, 8);
				}
				StepProgressReporter.reportStep("so", "parse", -1, "check unity failed");
				onSoFixFinished(false, this.errorCode);
				return;
			}
			Logger2.logDebug(TAG, "is localSoInfoEntities null: " + (this.localSoInfos == null) + " is newSoInfoEntities null: " + (this.newSoInfos == null));

			// Codes from the earlier steps take precedence, and 11/7 applies only when none was
			// recorded.
			if ((this.localSoInfos == null) || (this.newSoInfos == null)) {
				if (isActivityAlive()) {
					updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_compare_failed"), -1, false);
				}
				if (this.errorCode == -1) {
					this.errorCode = SoFixUtils.buildFailureCode(11, 7);
				}
				StepProgressReporter.reportStep("so", "parse", -1, "parse so failed");
				onSoFixFinished(false, this.errorCode);
				return;
			}

			// localSoInfos is non-null at this point, so getDiffSo returns a new list. Adding the
			// Unity archive therefore leaves newSoInfos unchanged, while the archive is still
			// downloaded and verified with the libraries.
			final List<SoInfoEntity> diffSoInfoEntities = getDiffSo(this.localSoInfos, this.newSoInfos);
			if (unityRemoteFile != null) {
				diffSoInfoEntities.add(unityRemoteFile);
			}
			if (isActivityAlive()) {
				updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_compare_complete"), 100, true);
			}
			StepProgressReporter.reportStep("so", "parse", 100, null);

			try {
				StepProgressReporter.reportStep("so", "download", 0, null);

				SoDownloader downloader = new SoDownloader(this.contextRef.get());
				// Read once before the download starts; the downloader receives it as whether an
				// activity is showing progress.
				boolean activityAlive = isActivityAlive();
				LocalDownloadListener downloadListener = new LocalDownloadListener() {
					@Override
					public void downloadOver(final boolean ok, final int errorCode) {
						// The result is handled on a fresh thread, so verification and merging
						// never run on the downloader's callback thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								onDownloadResult(errorCode, ok, diffSoInfoEntities, apkPath);
							}
						}).start();
					}
				};
				if (isActivityAlive()) {
					updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_downloading"), 0, false);
				}
				// The download directory is keyed by for_so_fix_version, new_so_version_code and
				// so_update_unique_tag. Temp directories with any other name are cleared first.
				File soDownloadDir = SoDownloader.getTempFile(this.contextRef.get(),
						ShareFunc.getPropInt("for_so_fix_version", 0),
						ShareFunc.getPropInt("new_so_version_code", 0),
						ShareFunc.getPropStr("so_update_unique_tag"));
				this.downloadDir = soDownloadDir;
				SoDownloader.clearTempFilesExcept(this.contextRef.get(), this.downloadDir.getName());
				this.zipChecker.soInfos = diffSoInfoEntities;
				this.zipChecker.dir = soDownloadDir.getAbsolutePath();
				this.zipChecker.callback = this;
				downloader.downloadSo(diffSoInfoEntities, soDownloadDir, downloadListener,
						this.contextRef.get(),
						activityAlive
				);
			} catch (Exception e) {
				StepProgressReporter.reportStep("so", "download", -1, "exception: " + e);
				// Rethrown so that the outer handler records 11/7, unless a code is already set,
				// and ends the run.
				throw e;
			}
		} catch (Exception e) {
			try {
				// Any exception before the download is handed off ends the run here as a parse
				// failure.
				if (this.errorCode == -1) {
					this.errorCode = SoFixUtils.buildFailureCode(11, 7);
				}
				StepProgressReporter.reportStep("so", "parse", -1, "exception: " + e);
				onSoFixFinished(false, this.errorCode);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	private static synchronized void setCanRun(boolean canRun) {
		// Synchronized and also volatile, so both isCanRun and the dialog callback see updates
		// made on other threads.
		sCanRun = canRun;
	}

	private void onSoFixFinished(boolean success, int reasonId) {
		// This is the common exit. A failure reports status 4 with the reason. A success reports
		// the success step and tells stateListener UPDATE_SUCCESS_SO. It re-enables the SDK that
		// startSoFix disabled and clears IS_EXECUTE_QUERY_UPDATE for so-only runs before calling
		// the callback.
		if (!success) {
			SoFixUtils.reportStatus(this.contextRef.get(), 4,
					ShareFunc.getPropInt("current_so_version", 0), ShareFunc.getPropInt("new_so_version_code", 0),
					reasonId, -1);
		}

		if (success) {
			StepProgressReporter.reportStep("so", "success", 100, null);
		}

		if (success && this.stateListener != null) {
			this.stateListener.onUniFixUpdateFinish(ShareCallbackCode.UPDATE_SUCCESS_SO, null);
		}
		
		if (justSoUpdate) {
			ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
		}
		
		SoFixUtils.setSdkEnabled(true);
		
		Logger2.logDebug(TAG, " 是否升级成功： " + success + " ; justSoUpdate: " + justSoUpdate);

		if (this.callback != null) {
			this.callback.onFinished(success, reasonId);
		}
	}
	
	//当前是否可以运行SO修复
	public static synchronized boolean isCanRun() {
		return sCanRun;
	}
	
	private boolean unzipUnitySpFiles(File readySoDir) {
		// Writes the md5 marker into the ready directory, recreates the external files directory
		// named il2cpp_ followed by the md5, extracts the archive into it and writes the marker
		// there too. It returns true only when every step succeeds. If the first marker write
		// fails, extraction is skipped, and a null context also gives false.
		Logger2.logVerbose(TAG, "unzipUnitySpFiles -> readySoDir: " + readySoDir);
		try {
			boolean newVerFileFlag = FileProcessingUtils.writeString(new File(readySoDir, "so_unity_sp_files_ver"), this.unitySpMd5);
			Context context = this.contextRef.get();
			if (context == null) {
				return false;
			}
			File appCacheDir = context.getExternalFilesDir("");
			File outputDir = new File(appCacheDir, "il2cpp_" + this.unitySpMd5);
			boolean deleteFlag = FileProcessingUtils.deleteRecursively(outputDir);
			if (!deleteFlag) {
				return false;
			}
			boolean unzipFlag = newVerFileFlag && UnityTools.unzipUnitySpFiles(readySoDir, outputDir);
			boolean writeVerFlag = unzipFlag && FileProcessingUtils.writeString(new File(outputDir, "so_unity_sp_files_ver"), this.unitySpMd5);
			Logger2.logVerbose(TAG, "unzipUnitySpFiles unzioFlag: " + writeVerFlag);
			return writeVerFlag;
		} catch (Exception e) {
			Logger2.logError(TAG, "unzipUnitySpFiles e: " + e.getMessage());
		}
		return false;
	}

	//更新baseSo
	private boolean updateSo(File newSoFixDir, File baseSoDir) {
		// Moves each file from newSoFixDir into baseSoDir. A file with an existing name is deleted
		// and then replaced through rename; other files are renamed in. The first failure returns
		// false, and any files already moved stay moved. On success the source directory is passed
		// to prepareDir, and mergedCount grows by the number of files moved.
		Logger2.logDebug(TAG, "updateSo");
		
		File[] baseFiles = baseSoDir.listFiles();
		File[] diffFiles = newSoFixDir.listFiles();
		if ((baseFiles == null) || (diffFiles == null)) {
			return false;
		}
		HashMap<String, File> baseFilesHashMap = new HashMap<String, File>();
		for (File name : baseFiles) {
			baseFilesHashMap.put(name.getName(), name);
		}
		for (int i = 0; i < diffFiles.length; i++) {
			File tobeAdded = diffFiles[i];
			File tobeReplace = baseFilesHashMap.get(tobeAdded.getName());
			if (tobeReplace != null) {
				if (!tobeReplace.delete() || !tobeAdded.renameTo(tobeReplace)) {
					return false;
				}
			} else {
				File file = new File(baseSoDir, tobeAdded.getName());
				Logger2.logDebug(TAG, "updateSo file " + file.getName());
				if (!tobeAdded.renameTo(file)) {
					return false;
				}
			}
			// The index continues from the files copied earlier. Example: with 2 copied and
			// totalProgressSteps 11, the moves report 2/11, 3/11 and 4/11.
			float progress = (float) (this.mergedCount + i) / this.totalProgressSteps;
			if (this.isActivityAlive()) {
				this.updateActivityProgress(null, progress, false);
			}
			if (progress > 0 && progress < 1) {
				StepProgressReporter.reportStep("so", "merge", 100 * progress, null);
			}
		}
		SoFixUtils.prepareDir(newSoFixDir);
		this.mergedCount += diffFiles.length;
		return true;
	}
	
	//复制没有进行差分操作的文件
	private boolean copySoFiles(File oldSoPath, final File newSoDir, HashSet<String> list) {
		// Copies each base file whose name is not in the changed set into newSoDir, returning
		// false on the first failed copy. It proceeds only when mkdirs reports that it created
		// newSoDir.
		Logger2.logDebug(TAG, "copyFile dirFrom: " + oldSoPath.getAbsolutePath() + "  dirTo: " + newSoDir.getAbsolutePath());
		
		File[] soFiles = oldSoPath.listFiles();
		if (soFiles != null && newSoDir.mkdirs()) {
			// Example: 5 base files and 5 remote entries give 2*5+1 = 11. The +1 keeps the copy,
			// move and hashing fractions below 1.
			this.totalProgressSteps = 2 * Math.max(soFiles.length, this.newSoInfos.size()) + 1;
			int i = 0;
			for (File soFile : soFiles) {
				if (!list.contains(soFile.getName())) {
					if (FileProcessingUtils.copyFile(soFile, new File(newSoDir, soFile.getName()))) {
						i++;
						float fraction = (float) i / this.totalProgressSteps;
						if (this.isActivityAlive()) {
							this.updateActivityProgress(null, fraction, false);
						}
						if (fraction > 0 && fraction < 1) {
							StepProgressReporter.reportStep("so", "merge", 100 * fraction, null);
						}
					} else {
						return false;
					}
				}
			}
			// Only copied files are counted, so updateSo continues its progress from here.
			this.mergedCount = i;
			return true;
		}
		return false;
	}

	//从基包解压差分更新需要的SO文件到新的目录
	private boolean unzipSoFromApk(String abi, File apkFile, File readySoParentDir) {
		// Scans the APK for entries named lib/<abi>/<name>.so that match the given ABI and writes
		// them into readySoParentDir/<abi>. An existing readySoParentDir is reset through
		// prepareDir; otherwise it is created. Each failure path records its own 11/x code,
		// overwriting any earlier one. The zip file is closed in finally.
		ZipFile apkZipFile = null;
		boolean setFlag = false;
		boolean containsAbi = false;
		
		if (apkFile.exists()) {
			if (abi == null) {
				errorCode = SoFixUtils.buildFailureCode(11, 10);
				return false;
			}
			if (readySoParentDir.exists()) {
				if (!SoFixUtils.prepareDir(readySoParentDir)) {
					errorCode = SoFixUtils.buildFailureCode(11, 11);
					return false;
				}
			}
			boolean mkdirs = readySoParentDir.exists() || readySoParentDir.mkdirs();
			if (!mkdirs) {
				errorCode = SoFixUtils.buildFailureCode(11, 12);
				return false;
			}
			
			Logger2.logDebug(TAG, readySoParentDir.getAbsolutePath());
			try {
				String soName = null;
				File abiFile;
				List<File> soFiles = new LinkedList<File>();
				List<ZipEntry> soFilesEntry = new LinkedList<ZipEntry>();
				apkZipFile = new ZipFile(apkFile);
				
				for (Enumeration<? extends ZipEntry> entryEnumeration = apkZipFile.entries(); entryEnumeration.hasMoreElements(); ) {
					ZipEntry zipEntry = entryEnumeration.nextElement();
					String zipName = zipEntry.getName();
					if (zipName.startsWith("lib/") && zipName.endsWith(".so")) {
						int end = zipName.lastIndexOf("/");
						// The ABI is the text between the first and last '/'. For example,
						// lib/arm64-v8a/libx.so gives arm64-v8a, while deeper paths give a
						// multi-segment name that never matches.
						String abiDir = zipName.substring(zipName.indexOf("/") + 1, end);
						if (abiDir.equals(abi)) {
							containsAbi = true;
							soName = abiDir;
							abiFile = new File(readySoParentDir, abiDir);
							// substring(end) keeps the leading '/', but File(parent, child) still
							// places the file inside abiFile.
							File soFile = new File(abiFile, zipName.substring(end));
							Logger2.logDebug(TAG, "local so name  " + soFile.getName());
							soFiles.add(soFile);
							soFilesEntry.add(zipEntry);
						}
					}
				}
				// Set even when no entry matched; createSoInfo's parse progress uses it as an
				// offset.
				this.selectedEntryCount = soFiles.size();
				if (containsAbi) {
					Iterator<File> fileIterator = soFiles.iterator();
					Iterator<ZipEntry> entryIterator = soFilesEntry.iterator();
					abiFile = new File(readySoParentDir, soName);
					setFlag = abiFile.exists() || abiFile.mkdirs();
					if (abiFile.exists()) {
						int i = 0;
						while (fileIterator.hasNext() && entryIterator.hasNext()) {
							File soFileEntity = fileIterator.next();
							ZipEntry soFileZipEntry = entryIterator.next();
							boolean writeFlag = FileProcessingUtils.writeStreamToFile(soFileEntity, apkZipFile.getInputStream(soFileZipEntry));
							if (!writeFlag) {
								this.errorCode = SoFixUtils.buildFailureCode(11, 15);
								return false;
							}
							i++;
							// Extraction fills about half of the parse phase. With 3 entries it
							// reports 1/7, 2/7 and 3/7, and createSoInfo continues from 4/7.
							float progress = (float) i / (2 * this.selectedEntryCount + 1);
							if (progress > 0.0f && progress < 1.0f) {
								StepProgressReporter.reportStep("so", "parse", 100 * progress, null);
							}
							if (isActivityAlive()) {
								this.updateActivityProgress(null, progress, false);
							}
						}
					} else {
						this.errorCode = SoFixUtils.buildFailureCode(11, 16);
						return false;
					}
				} else {
					this.errorCode = SoFixUtils.buildFailureCode(11, 14);
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				this.errorCode = SoFixUtils.buildFailureCode(11, 13);
				Logger2.logWarning(TAG, "unzip4So Exception " + e.getMessage());
				return false;
			} finally {
				if (apkZipFile != null) {
					try {
						apkZipFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (setFlag && containsAbi) {
				return true;
			}
		} else {
			this.errorCode = SoFixUtils.buildFailureCode(11, 9);
		}
		return false;
	}

	//已下载各项so文件后的文件处理过程
	private boolean afterDownloadingSo(List<SoInfoEntity> diffSo, List<SoInfoEntity> newSo, boolean overlayInstall) {
		Logger2.logDebug(TAG, "afterDownloadingSo");
		// Extracts the downloaded files into temp_diff_so, builds the ready directory from the
		// base directory, moves the changed files in, hashes the result and compares it with the
		// full remote list. Only then does it write the config with so_fix_flag 1 and mark the
		// slot ready. It returns true only when that config was saved.
		if (this.contextRef.get() == null) {
			return false;
		}
		boolean configSaved = false;
		StepProgressReporter.reportStep("so", "unzip", 0, null);
		//创建差分包解压目录
		boolean unzipSuccess = false; //设置是否解压完成标识
		File newsSoFile = new File(SoFixUtils.getSoFixRootDir(this.contextRef.get()), "temp_diff_so");
		boolean dirCreated = newsSoFile.exists() || newsSoFile.mkdirs();

		// A missing download directory leaves unzipSuccess false and records 13/7, while an empty
		// or unlistable directory counts as success.
		if (dirCreated && this.downloadDir != null && this.downloadDir.exists()) {
			unzipSuccess = true;
			File[] srcFiles = this.downloadDir.listFiles();
			if (srcFiles != null && srcFiles.length > 0) {
				try {
					if (isActivityAlive()) {
						updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_unzip_downloaded_files"), 0, false);
					}
					int i = 0;
					final int totalSoNum = srcFiles.length;
					for (File srcFile : srcFiles) {
						i += 1;

						String filename = srcFile.getName();
						// Names ending neither in .so nor in .so.zip, such as a Unity archive, are
						// copied as they are and later moved into the ready directory, where
						// unzipUnitySpFiles reads them.
						if (!filename.endsWith(".so") && !filename.endsWith(".so.zip")) {
							Logger2.logVerbose(TAG, "afterDownloadingSo -> not so file: " + filename);
							if (!FileProcessingUtils.copyFile(srcFile, new File(newsSoFile, filename))) {
								unzipSuccess = false;
								break;
							}
						} else {
							if (!SoFixUtils.unzipFilePurely(srcFile, newsSoFile)) {
								unzipSuccess = false;
								break;
							}
							float onlyProgress = (float) i / totalSoNum;
							if (isActivityAlive()) {
								updateActivityProgress(null, onlyProgress, false);
							}
							if (onlyProgress > 0 && onlyProgress < 1) {
								StepProgressReporter.reportStep("so", "unzip", 100 * onlyProgress, null);
							}
						}
					}
				} catch (Exception e) {
					unzipSuccess = false;
					if (Logger2.DEBUG_ENABLED) {
						e.printStackTrace();
					}
					Logger2.logError(TAG, "afterDownloadingSo -> e: " + e.getMessage());
				}
			}
		}

		if (!unzipSuccess) {
			if (errorCode == -1) {
				errorCode = SoFixUtils.buildFailureCode(13, 7);
			}
			StepProgressReporter.reportStep("so", "unzip", -1, "unzip so failed");
			return false;
		} else {
			StepProgressReporter.reportStep("so", "unzip", 100, null);
		}

		Logger2.logVerbose(TAG, "afterDownloadingSo -> unzip so zip file success");
		//更新文件
		HashSet<String> diffSoNames = new HashSet<String>();
		for (SoInfoEntity soInfoEntity : diffSo) {
			diffSoNames.add(soInfoEntity.getName());
		}
		// ready_ctrl and local_so_dir_flag were stored by whichever local-list method ran in
		// runSoFix; without them nothing can be merged.
		String readyCtrl = ShareFunc.getPropStr("ready_ctrl");
		if (readyCtrl == null) {
			return false;
		}
		File localSoParentDir = new File(SoFixUtils.getSoFixRootDir(this.contextRef.get()), readyCtrl);
		
		String abi = SoFixUtils.getCurrentAbi(this.contextRef.get());
		if (abi == null) {
			return false;
		}
		File readySoDir = SoFixUtils.getLibSubDir(localSoParentDir, abi);//将要覆盖的基SO目录
		String localSoFlag = ShareFunc.getPropStr("local_so_dir_flag");
		if (localSoFlag == null) {
			return false;
		}
		File localSoFile = new File(localSoFlag);//基SO目录,可能来自基包，可能来自Sofix内部，所以不能清除;

		StepProgressReporter.reportStep("so", "merge", 0, null);

		if (isActivityAlive()) {
			updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_fixing"), 0, false);
		}
		// When the base directory differs from the ready directory, the unchanged files must be
		// copied first; otherwise only the changed files are moved into place.
		if (!localSoFlag.equals(readySoDir.getAbsolutePath())) {
			//基SO目录与将要覆盖的目录不相同时，需先复制没有差分的文件;
			if (!SoFixUtils.prepareDir(readySoDir)) {
				return false;
			}
			boolean finished = copySoFiles(localSoFile, readySoDir, diffSoNames);
			if (!finished) {
				if (isActivityAlive()) updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_failed"), -1, false);
				if (errorCode == -1) {
					errorCode = SoFixUtils.buildFailureCode(13, 1);
				}
				StepProgressReporter.reportStep("so", "merge", -1, "copy so failed");
				return false;
			}
		} else {
			// Example: 3 changed files, 5 local, 5 remote and Unity true give 3 + 5 + 1 + 1 = 10.
			// The unboxing is safe because a null value ended runSoFix earlier.
			this.totalProgressSteps = diffSo.size() + Math.max(this.localSoInfos.size(), newSo.size()) + 1 + (this.unityNotRunning ? 1 : 0);
		}

		boolean updateSuccess = updateSo(newsSoFile, readySoDir);
		if (updateSuccess) {
			//覆盖完成操作
			//完成后检查md5是否符合预期
			List<SoInfoEntity> localSoInfoEntitiesNew = createSoInfo(readySoDir, 1);
			if (localSoInfoEntitiesNew == null && errorCode == -1) {
				errorCode = SoFixUtils.buildFailureCode(13, 3);
			}
			List<SoInfoEntity> emptyList = getDiffSo(localSoInfoEntitiesNew, newSo);
			if (emptyList.size() == 0) {
				StepProgressReporter.reportStep("so", "merge", 100, null);

				int finalApkVersionCode = ShareFunc.getPropInt("so_fix_new_run_version_code", 0);
				String finalApkVersionName = ShareFunc.getPropStr("so_fix_new_run_version_name", "");
				int newVersionCode = ShareFunc.getPropInt("new_so_version_code", 0);
				// Zero versions return false without a specific code, so onDownloadResult falls
				// back to 13/5.
				if ((finalApkVersionCode == 0) || (newVersionCode == 0)) {
					return false;
				}
				File soConfigInfoFile = SoFixUtils.getReadySoConfigInfoFile(this.contextRef.get(), readyCtrl);//保存其中的配置数据
				if (soConfigInfoFile == null) {
					return false;
				}
				// Non-Unity runs skip extraction. Unity runs need it to succeed, and a failure
				// records 13/6.
				if (!this.unityNotRunning || unzipUnitySpFiles(readySoDir)) {
					int usableState = ShareFunc.getPropInt("will_overlay_install", 0);
					String currentAbi = ShareFunc.getPropStr("current_abi");
					//写入配置
					HashMap<String, Object> configMap = new HashMap<String, Object>();
					configMap.put("current_ctrl", readyCtrl);
					configMap.put("current_abi", currentAbi);
					configMap.put("last_so_running_version_code", ShareFunc.getPropInt("current_so_version", 0));
					configMap.put("so_version_code", newVersionCode);
					configMap.put("so_version_name", ShareFunc.getPropStr("new_so_version_name"));
					configMap.put("full_fix_apk_version_code", finalApkVersionCode);
					configMap.put("full_fix_apk_version_name", finalApkVersionName);
					// An overlay install records the full-fix version as its base version; other
					// runs record the installed app's version.
					configMap.put("base_apk_version_code", (usableState == 1) ? finalApkVersionCode : UniFixUtils.getAppVersionCode(this.contextRef.get()));  //如果是覆盖安装则与上面相同
					configMap.put("base_apk_version_name", (usableState == 1) ? finalApkVersionName : UniFixUtils.getAppVersionName(this.contextRef.get()));
					configMap.put("compatible", ShareFunc.getPropStr("compatible"));
					configMap.put("so_fix_after_overlay_install", overlayInstall);
					configMap.put("so_fix_unity_not_running_yet", this.unityNotRunning);
					configMap.put("engine_version", ShareFunc.getPropStr("engine_version"));
					configMap.put("so_fix_flag", 1);   //设置so_fix_flag
					configSaved = SoFixUtils.putConfigMap(soConfigInfoFile, configMap);

					if (configSaved) {
						// The slot is marked ready and status 6 is reported only after the config
						// has been written.
						SoFixUtils.setSoFixReady(true);
						SoFixUtils.reportStatus(this.contextRef.get(), 6, ShareFunc.getPropInt("current_so_version", 0), ShareFunc.getPropInt("new_so_version_code", 0), -1, -1);
					}
				} else if (errorCode == -1) {
					errorCode = SoFixUtils.buildFailureCode(13, 6);
				}
			} else {
				if (isActivityAlive()) updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_failed"), -1, false);
				if (errorCode == -1) {
					errorCode = SoFixUtils.buildFailureCode(13, 4);
				}
				StepProgressReporter.reportStep("so", "merge", -1, "check so failed");
				return false;
			}
		} else {
			if (errorCode == -1) {
				// A failed move records 13/2 and still reaches the cleanup below, returning false.
				errorCode = SoFixUtils.buildFailureCode(13, 2);
			}
		}
		try {
			// Every path that reaches here clears the download directory, whether it succeeded or
			// not, and any error is ignored.
			SoFixUtils.prepareDir(this.downloadDir);
		} catch (Throwable e) {
		}
		Logger2.logDebug(TAG, "<<<<<< so fix over >>>>>>");
		return configSaved;
	}
	
	private List<SoInfoEntity> getLocalSoByApk() {
		// Takes the installed base APK path from DataInfoUtil; an empty path gives null, which
		// runSoFix maps to 11/3.
		Logger2.logDebug(TAG, "getLocalSoByApk");
		//返回当前安装使用的基包路径
		String currentApkPath = DataInfoUtil.getBaseApkPath(this.contextRef.get());
		if (TextUtils.isEmpty(currentApkPath)) {
			return null;
		}
		return getLocalSoByApkPath(new File(currentApkPath), 0);
	}
	
	//从ShareFunc中读取so列表
	private static JSONArray getSoListFromShareFunc() {
		// Expects so_fix_config to have the shape {"data":{"so_list":[...]}}. A missing key or bad
		// JSON gives null.
		Logger2.logDebug(TAG, "getSoListFromShareFunc");
		String configStr = ShareFunc.getPropStr("so_fix_config");
		if (configStr == null) {
			return null;
		}
		try {
			return new JSONObject(configStr).getJSONObject("data").getJSONArray("so_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void updateProgressUi(String info, float progress, boolean visible) {
		// Maps the fraction to a percent. Without visible, the value is capped at 99; with it, the
		// value is forced to 100; negatives clamp to 0. Examples: 1.0 not visible gives 99, and -1
		// gives 0.
		int percent = (int) (100 * progress);
		if (!visible && percent >= 100) {
			percent = 99;
		} else if (visible) {
			percent = 100;
		}
		percent = Math.max(0, percent);
		this.activityRef.get().progressUtil.updateContent(info);
		this.activityRef.get().progressUtil.updateProgress(percent);
	}
	
	private static void setCanRunIfTrue(boolean canRun) {
		// Only a confirming click sets sCanRun back to true; otherwise later so-only runs no
		// longer show the dialog.
		if (canRun) {
			setCanRun(true);
		}
	}
	
	private void showRomNotEnoughDialog() {
		// Built on the stored context and called through runOnUiThread from runSoFix.
		String title = ResourceUtil.getString(this.contextRef.get(), "unifix_alert_dialog_tips");
		String content = ResourceUtil.getString(this.contextRef.get(), "unifix_alert_dialog_rom_not_enough");
		String okText = ResourceUtil.getString(this.contextRef.get(), "unifix_alert_dialog_got_it");
		ReflectTipDialog.TipData data = new ReflectTipDialog.TipData();
		data.title = title;
		data.content = content;
		data.mainString = okText;
		new ReflectTipDialog(this.contextRef.get(), data, new ReflectTipDialog.TipClickListener() {
			@Override
			public void onClick(boolean ok) {
				setCanRunIfTrue(ok);
			}
		}).show();
	}
	
	//在后台线程中执行SO修复
	public final void startSoFix(String needDeletePath, String coverPath, SoFixFinishListener callback, UniFixUpdateStateListener stateListener) {
		// Disables the SDK first, and onSoFixFinished re-enables it. If resetting so_fix_flag
		// fails, the run finishes at once. Otherwise it notifies stateListener with UPDATING_SO,
		// reports status 5, attaches the activity when the context is a UniFixPatchActivity and
		// starts runSoFix with coverPath as apkPath and needDeletePath as dir.
		SoFixUtils.setSdkEnabled(false);
		Logger2.logDebug(TAG, "<<<<<< so fix link start >>>>>>");
		Logger2.logDebug(TAG, "handle: dir: " + needDeletePath + " apkPath: " + coverPath);
		Logger2.logDebug(TAG, "handle: Thread: " + Thread.currentThread().getName());

		boolean ok = SoFixUtils.updateUniFixReadySoConfigInfo(this.contextRef.get(), "so_fix_flag", 0);
		if (!ok) {
			// The callback is stored before this early exit so that the caller still receives
			// onFinished.
			this.callback = callback;
			onSoFixFinished(false, this.errorCode);
			return;
		}
		//设置UI前端按钮状态
		if (stateListener != null) {
			this.stateListener = stateListener;
			stateListener.onUniFixUpdateFinish(ShareCallbackCode.UPDATING_SO, null);
		}

		StepProgressReporter.reportStep("so", "parse", 0, null);

		// Reset here because runSoFix sets it only in the so-only branch, and a reused instance
		// would otherwise keep an old value.
		this.justSoUpdate = false;

		SoFixUtils.reportStatus(this.contextRef.get(), 5,
				ShareFunc.getPropInt("current_so_version", 0),
				ShareFunc.getPropInt("new_so_version_code", 0),
				-1, -1);

		if (this.contextRef.get() instanceof UniFixPatchActivity) {
			this.activityRef = new WeakReference<UniFixPatchActivity>((UniFixPatchActivity) this.contextRef.get());
			updateActivityProgress(ResourceUtil.getString(activityRef.get(), "unifix_ufActivity_so_fix_compare"), 0, false);
		}

		this.callback = callback;

		new Thread(new Runnable() {
			@Override
			public void run() {
				runSoFix(coverPath, needDeletePath);
			}
		}).start();

	}
	
	@Override
	public final void onProgress(double progress) {
		try {
			updateActivityProgress(null, (float) progress, false);
			if (progress > 0 && progress < 1) {
				StepProgressReporter.reportStep("so", "match", 100 * (float) progress, null);
			}
		} catch (Throwable t) {
			if (Logger2.DEBUG_ENABLED) {
				t.printStackTrace();
			}
			Logger2.logError(TAG, "onCheckProgress -> t: " + t);
		}
	}
	
	public interface LocalDownloadListener {
		/**
		 * ok carries the download result. code is the download error code, which onDownloadResult
		 * offsets by 120000 on failure.
		 */
		void downloadOver(boolean ok, int code);
	}

	public interface SoFixFinishListener {
		/**
		 * Called from onSoFixFinished with the result and the reason code recorded for the run.
		 */
		void onFinished(boolean ok, int code);
	}
}
