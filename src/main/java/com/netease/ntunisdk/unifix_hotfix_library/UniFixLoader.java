/*
 * Decides at app launch whether to apply a downloaded full-package patch, a standalone
 * native-library patch, or both, and installs them. tryLoad is the entry point. It calls
 * loadPatchFiles, which reads JSON config files under the UniFixUtils directory and checks flags,
 * versions, package name, signatures and recent launch times before chaining dexFix, resFix and
 * soFix; toSo is the shorter route when only a native-library patch exists. Instance fields carry
 * results from that pass into cleanupOnLaunch and the stale-version cleanup that tryLoad runs
 * afterwards. When the shell proxy class is present, subprocesses read backup copies of the config
 * that the main process wrote on an earlier successful load.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ntunisdk.atr.LaunchTimeRecorder;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.LaunchCrashInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.LaunchTimeUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.PackageInfoHandler;
import com.netease.ntunisdk.unifix_hotfix_library.util.ReflectUtil2;
import com.netease.ntunisdk.unifix_hotfix_library.util.RollbackAfterLaunchCrashControl;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.FileUtils;

public class UniFixLoader {

    private static final String TAG = "UniFixLoader";
    /**
     * Set only after both dexFix and resFix succeed, and just before soFix, which injects its
     * path, version code and name into UniFixToShellImpl by reflection; it stays null on every
     * other path.
     */
    private ApkHotFixInfo apkFixInfo;  // 全量修复成功后的包信息
    /**
     * Set to true at the end of every soFix call that gets past the path-checking branch, whether
     * or not the native library installed. cleanupOnLaunch reads it to decide whether the so
     * config file may stay.
     */
    private boolean soFixDone = false;  // soFix是否已经执行过
    /**
     * Holds the directory HotFixSoLoader.install succeeded with. It stays null when no install
     * happened, and tryLoad passes it to UnityTools.deleteStaleUnityVer.
     */
    private String finalSoPath; // 最终加载的so路径
    /**
     * Default rollback threshold, used only until loadPatchFiles replaces it with the value from
     * LaunchCrashInfoUtil.getLaunchCrashRollbackConfig; toSo and the full-fix path both compare
     * launch times against it.
     */
    private LaunchCrashInfoUtil.LaunchCrashRollbackConfig crashThreshold = new LaunchCrashInfoUtil.LaunchCrashRollbackConfig(3, 3000);
    /**
     * A null value means no project information was found, and loadPatchFiles stops there. Because
     * of that early return, the unboxing in soFix always sees a non-null value. tryLoad still
     * treats null like true when it cleans up stale versions.
     */
    private Boolean isUnityProject;
    private int unityVersion;
    /**
     * Becomes true only in soFix calls made from the full-fix path, where directorySo is non-null.
     * While it stays false, cleanupOnLaunch deletes the backup config copies in the main process,
     * so subprocesses of a launch that did not finish a full fix find no backup.
     */
    private boolean soFixApplied = false;
    /**
     * The so config file from SoFixBaseUtils.getSoConfigFile; recordSoCrashTimes re-reads it when
     * writing a crash record.
     */
    private File apkConfigFile;
    /**
     * True when the shell proxy class cannot be loaded. It chooses where subprocesses read config
     * from, and it enables the has_run_in_main_process gating.
     */
    private boolean noShellProxy = true;

    /**
     * Runs on a background thread that soFix starts in the main process. Any exception is only
     * printed, so cleanup failures never reach the launch path.
     */
    private static void resetState(Application application) {
        try {
            SoFixBaseUtils.cleanStaleCtrlDirs(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 若存在补丁文件则尝试加载：获取不到补丁文件信息/获取不到信息 携带的信息错误 直接跳过
     *
     * @param application    application
     * @param isMainProcess 是否是主进程
     */
    private void loadPatchFiles(Application application, Context context, boolean isMainProcess) {
        // Each check below returns early on failure, leaving dex, resources and native libraries
        // untouched. application_match_failed is written as 1 for version, package and signature
        // mismatches and as 3 for a crash rollback, so a later reader can tell which gate failed.
        LogUtil.i(TAG, "tryLoadPatchFilesInternal");
        // 主进程先删除配置备份文件
        if (isMainProcess) {
            // Backups are removed before anything is read, so a main-process launch never reuses
            // backups from an earlier launch. soFix writes them again only after a successful full
            // fix.
            deleteBackupFiles(application);
        }

        // 记录abi
        JSONArray abisArray = new JSONArray();
        // Every ABI the device supports is recorded, in the device's order of preference. The same
        // array is later passed to HotFixSoLoader.checkComplete.
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            abisArray.put(abi);
        }
        // Written before the directory check below, so the ABI list is recorded even when there is
        // no patch directory.
        SoFixBaseUtils.putOtherConfigValue(application, "abis", abisArray);

        // If the patch directory is missing, nothing else runs. isUnityProject then stays null,
        // and tryLoad still runs UnityTools.deleteStaleUnityVer.
        String baseDir = UniFixUtils.getDir(application);
        File file = new File(baseDir);
        if (!file.exists()) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: unifix dir is not exist");
            return;
        }

        String baseApkPath = DataInfoUtil.getBaseApkPath(application);
        LogUtil.i("UniFixLoader", "tryLoadPatchFilesInternal baseApkPath : " + baseApkPath);

        // 没有项目信息的直接返回, 后续不去fix so
        isUnityProject = UnityTools.isUnityProject(context);
        LogUtil.d(TAG, "tryLoadPatchFilesInternal -> isUnityProject is null? : " + (isUnityProject == null));
        // Returning here also skips the test switch and the main-process handling of the so config
        // file.
        if (isUnityProject == null) {
            return;
        }

        // unityVersion is passed on to both SoFixBaseUtils resolvers below.
        unityVersion = UnityTools.getRunningVersion(context);

        // 测试用开关，置位后跳过加载
        SharedPreferences preferences = application.getSharedPreferences("uniFixSp4Test", Context.MODE_PRIVATE);
        if (preferences.getBoolean("isReset", false)) {
            return;
        }

        apkConfigFile = SoFixBaseUtils.getSoConfigFile(application);
        // Only the main process reads and then deletes the so config file. A value of 1 for
        // so_fix_version_need_go_back wipes the whole so-fix root before any so directory is
        // resolved below.
        if (isMainProcess) {
            if (apkConfigFile.exists()) {
                JSONObject soFixConfigJO = FileProcessingUtils.readJsonObject(apkConfigFile);
                if (soFixConfigJO != null) {
                    try {
                        if (soFixConfigJO.has("so_fix_version_need_go_back")) {
                            int needGoBack = soFixConfigJO.getInt("so_fix_version_need_go_back");
                            if (needGoBack == 1) {
                                // 删除so fix目录并重新记录abi
                                SoFixBaseUtils.deleteRecursively(SoFixBaseUtils.getSoFixRootDir(application));
                                // The abis value is written again straight after the deletion, so
                                // it is restored if it was stored under the deleted root.
                                SoFixBaseUtils.putOtherConfigValue(application, "abis", abisArray);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.w(TAG, "" + e.getMessage());
                    }
                }
            }
            // The file is deleted whether or not it parsed, and any failure to delete is ignored.
            try {
                if (apkConfigFile.exists()) {
                    apkConfigFile.delete();
                }
            } catch (Exception e) {
            }
        }

        // From here on, toSo and the crash gate in this method use the configured threshold
        // instead of the field's default.
        crashThreshold = LaunchCrashInfoUtil.getLaunchCrashRollbackConfig(application);

        String unifixApkConfig;
        boolean hasApkConfig;
        // Catching Throwable also covers linkage and initializer errors, so any failure to load
        // the proxy class is treated as the class being absent.
        try {
            Class.forName("com.netease.ntunisdk.unifix.shell.UniFixToShellImplProxy");
            noShellProxy = false;
        } catch (Throwable e) {
            noShellProxy = true;
        }

        LogUtil.d("UniFixLoader", "tryLoadPatchFilesInternal -> noUniFixToShellImplProxy : " + noShellProxy);
        // With the proxy present, subprocesses only look at the backup copy that the main process
        // wrote on an earlier successful full fix. If that backup is missing, they fall through to
        // the so-only branch.
        if (!isMainProcess && !noShellProxy) {
            // 子进程从备份配置里读
            unifixApkConfig = getApkConfigBackupPath(application);
            hasApkConfig = new File(unifixApkConfig).exists();
        } else {
            unifixApkConfig = null;
            // Here the main process, and every process when the proxy is absent, checks the
            // primary config through VerifyInfoUtils.
            hasApkConfig = VerifyInfoUtils.isExistUniFixApkConfigInfo(application);
        }


        LogUtil.i(TAG, "tryLoadPatchFilesInternal: hasApkHotFixConfig: " + hasApkConfig);
        int versionCode = UniFixUtils.getAppVersionCode(application);
        if (!hasApkConfig) {
            LogUtil.i(TAG, "tryLoadPatchFilesInternal: unifixApkConfig.info file is not exist");
            // so单独fix
            String soFixedDirPath = SoFixBaseUtils.resolveSubprocessSoDir(application, isUnityProject, unityVersion, isMainProcess);
            LogUtil.i(TAG, "tryLoadPatchFilesInternal: UniFixApkConfigInfo does not exist， soFixedDirPath: " + soFixedDirPath);
            if (!TextUtils.isEmpty(soFixedDirPath)) {
                boolean checkComplete = HotFixSoLoader.checkComplete(soFixedDirPath, Build.SUPPORTED_ABIS);
                if (checkComplete) {
                    LogUtil.i(TAG, "tryLoadPatchFilesInternal only so hotfix");
                    toSo(application, soFixedDirPath, isMainProcess, versionCode);
                } else {
                    LogUtil.w(TAG, "tryLoadPatchFilesInternal soFixedDirPath: not can load native library");
                }
            } else {
                LogUtil.i(TAG, "tryLoadPatchFilesInternal:  apkConfigInfo match failed，no so hotfix");
            }
        } else {
            LogUtil.i(TAG, "tryLoadPatchFilesInternal: UniFixApkConfigInfo exist");

            // Despite its name, this holds a file path: the backup path in subprocesses that have
            // the proxy, otherwise unifixApkConfig.info under baseDir.
            String unifixApkConfigContent = !isMainProcess && !noShellProxy ?
                    getApkConfigBackupPath(application) : (baseDir + File.separator + "unifixApkConfig.info");
            int state = SoFixBaseUtils.resolveSoHotFixMode(application, isUnityProject, unityVersion, isMainProcess, unifixApkConfigContent);
            LogUtil.i(TAG, "tryLoadPatchFilesInternal: state: " + state);
            // Mode 1 loads only the so-fix directory through toSo and never continues into the
            // full-package checks, even if they would pass.
            if (state == 1) {
                String soFixedDirPath = SoFixBaseUtils.getSoFixSoDir(application);
                if (TextUtils.isEmpty(soFixedDirPath)) {
                    return;
                }
                // so fix
                boolean checkComplete = HotFixSoLoader.checkComplete(soFixedDirPath, Build.SUPPORTED_ABIS);
                if (checkComplete) {
                    LogUtil.i(TAG, "tryLoadPatchFilesInternal: checkComplete");
                    toSo(application, soFixedDirPath, isMainProcess, versionCode);
                } else {
                    LogUtil.w(TAG, "tryLoadPatchFilesInternal so fix soFixedDirPath: can not load native library");
                }
                return;
            }

            // For any mode other than 1 and 3, soFixedDirPath stays null here. It is later
            // replaced by the patched package's own lib directory.
            String soFixedDirPath = null;
            if (state == 3) {
                soFixedDirPath = SoFixBaseUtils.getSoFixSoDir(application);
            }

            LogUtil.i("UniFixLoader", "soFixedDirPath: " + soFixedDirPath);

            if (!VerifyInfoUtils.isExistUniFixOtherInfo(application)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: unifixOther.info file is not exist");
                return;
            }

            // In subprocesses with the proxy, both JSON inputs come from backups written by the
            // main process. Otherwise both come from the primary files in baseDir.
            if (!isMainProcess && !noShellProxy) {
                unifixApkConfig = getApkConfigBackupPath(application);
            }else {
                unifixApkConfig = baseDir + File.separator + "unifixApkConfig.info";
            }
            String apkConfigInfo = VerifyInfoUtils.readFileInfo(unifixApkConfig);
            if (!FileUtil.isJsonString(apkConfigInfo)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: config content is not json string");
                return;
            }

            String otherInfo;
            if (!isMainProcess && !noShellProxy){
                otherInfo = VerifyInfoUtils.readFileInfo(getOtherInfoBackupPath(application));
            }else {
                otherInfo = VerifyInfoUtils.readFileInfo(baseDir + File.separator + "unifixOther.info");
            }
            if (!FileUtil.isJsonString(otherInfo)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: other info content is not json string");
                return;
            }

            // 当前已是最新包, 不需加载
            int isBaseVCode = VerifyInfoUtils.getIntAttribute("is_base_version_code", apkConfigInfo, 0);
            // A value of 1 in is_base_version_code stops the load before any flag in the config is
            // changed.
            if (isBaseVCode == 1) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: is base version code");
                return;
            }

            int allowUnifix = VerifyInfoUtils.getIntAttribute("allow_unifix", apkConfigInfo, 0);
            int hasRunInMainProcess = 0;
            int allowUnifixBackup = 0;
            // This gating applies only without the proxy. Where it applies, the first process to
            // see a fresh config decides the outcome, and the result is written back with
            // FileUtil.putInfoValue.
            if (noShellProxy) {
                hasRunInMainProcess = VerifyInfoUtils.getIntAttribute("has_run_in_main_process", apkConfigInfo, 0);
                allowUnifixBackup = VerifyInfoUtils.getIntAttribute("allow_unifix_backup", apkConfigInfo, 0);
                LogUtil.d("UniFixLoader", "allowUnifix: " + allowUnifix);
                LogUtil.d("UniFixLoader", "hasRunInMainProcess: " + hasRunInMainProcess);
                LogUtil.d("UniFixLoader", "allowUnifixBackup: " + allowUnifixBackup);
                // 尚未在主进程运行过
                if (hasRunInMainProcess == 0){
                    // If the main process runs first, it marks the config as run and copies
                    // allow_unifix_backup over allow_unifix. For example, allow_unifix 0 with a
                    // backup value of 1 becomes 1, so this launch continues.
                    if (isMainProcess){
                        // 标记已在主进程运行，并用备份值同步allow_unifix
                        FileUtil.putInfoValue(baseDir, "has_run_in_main_process", 1);
                        if (allowUnifix != allowUnifixBackup){
                            FileUtil.putInfoValue(baseDir, "allow_unifix", allowUnifixBackup);
                            allowUnifix = allowUnifixBackup;
                        }
                    }else{
                        // 子进程先于主进程运行时，禁止加载
                        FileUtil.putInfoValue(baseDir, "allow_unifix", 0);
                        allowUnifix = 0;
                    }
                }

            }
            // The local value is checked, so a decision made just above takes effect in this same
            // launch.
            if (allowUnifix == 0) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: not allow unifix");
                return;
            }
            // 是否回滚
            int isRollBack = VerifyInfoUtils.getIntAttribute("is_rollback", apkConfigInfo, 0);
            // On rollback, the private "uf" directory is deleted on a separate thread and the
            // method returns without waiting for it.
            if (isRollBack == 1) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: is rollback");
                Thread finalThread = new Thread(() -> {
                    clearUfDir(application);
                });
                finalThread.start();
                return;
            }
            // 获取是否是online
            int onlineStatus = VerifyInfoUtils.getIntAttribute("online_status", apkConfigInfo, 0);
            // This check comes after the rollback check, so a config marked for rollback is
            // cleared even if it is not online.
            if (onlineStatus == 0) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: not online status");
                return;
            }
            // 获取unifix状态
            int unifixStatus = VerifyInfoUtils.getIntAttribute("unifix_status", otherInfo, 0);
            // unifix_status comes from the other-info JSON, not the apk config; only the value 1
            // lets loading continue.
            if (unifixStatus != 1) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: unifix status is not patch success");
                return;
            }
            // 获取插件包名
            String newApkName = VerifyInfoUtils.getStringAttribute("new_apk_name", apkConfigInfo, "");
            if (TextUtils.isEmpty(newApkName)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: newApkName is null");
                return;
            }
            // 判断md5是否存在
            String apkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", apkConfigInfo, "");
            if (TextUtils.isEmpty(apkMd5)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: new apk md5 is null");
                return;
            }

            // The patched package lives in a directory named from its MD5 under baseDir. A missing
            // MD5 has already stopped the load above.
            String directoryApk = FileUtil.getApkDir(baseDir, apkMd5);
            // apk 文件夹是否存在
            File apkDirectory = new File(directoryApk);
            if (!apkDirectory.exists()) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: apk dir is not exist");
                return;
            }
            // 判断所有文件是否存在
            int splitApkLibSum = VerifyInfoUtils.getIntAttribute("split_apk_lib_sum", otherInfo, -1);
            // The split count defaults to -1 when the other-info JSON has no split_apk_lib_sum;
            // FileUtil.checkApkSplit decides what that value means.
            if (!FileUtil.checkApkSplit(directoryApk, newApkName, splitApkLibSum)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: new apk dir is not exist");
                return;
            }

            String newApkPath = directoryApk + File.separator + newApkName;

            // is_unifix is cleared before the remaining checks. It is written back as 1 only after
            // both dex and resources load, so any return in between leaves it at 0.
            FileUtil.putInfoValue(baseDir, "is_unifix", 0);
            // 若unifixApplication.info记录的版本信息与当前配置一致，说明该配置曾因启动崩溃被回滚
            String applicationInfo = baseDir + File.separator + "unifixApplication.info";
            // When the file is missing or lacks a key, the stored values fall back to "" and -1.
            String unifixApplicationInfoContent = VerifyInfoUtils.readFileInfo(applicationInfo);
            LogUtil.i("UniFixLoader", "matchCrashTimeMoreThan3VerInfo dir | uniInfoStr | appInfoStr : " + baseDir + " | " + apkConfigInfo + " | " + unifixApplicationInfoContent);
            String applicationInfoNewMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", unifixApplicationInfoContent, "");
            String configInfoNewMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", unifixApplicationInfoContent, "");
            int applicationInfoNewVersionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", unifixApplicationInfoContent, -1);
            String applicationInfoNewVersionName = VerifyInfoUtils.getStringAttribute("new_apk_version_name", unifixApplicationInfoContent, "");
            int applicationInfoOldVersionCode = VerifyInfoUtils.getIntAttribute("old_apk_version_code", unifixApplicationInfoContent, -1);
            String applicationInfoOldVersionName = VerifyInfoUtils.getStringAttribute("old_apk_version_name", unifixApplicationInfoContent, "");
            String applicationInfoDiffMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", unifixApplicationInfoContent, "");
            String configInfoNewMd5ForCover = VerifyInfoUtils.getStringAttribute("new_apk_md5", apkConfigInfo, "");
            String configInfoNewMd5Cover = VerifyInfoUtils.getStringAttribute("new_apk_md5", apkConfigInfo, "");
            int configInfoNewVersionCodeCover = VerifyInfoUtils.getIntAttribute("new_apk_version_code", apkConfigInfo, -1);
            String configInfoNewVersionNameCover = VerifyInfoUtils.getStringAttribute("new_apk_version_name", apkConfigInfo, "");
            int curVersionCode = UniFixUtils.getAppVersionCode(application);
            String curVersionName = UniFixUtils.getAppVersionName(application);
            String configInfoDiffMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", apkConfigInfo, "");
            // Seven pairs are compared: new MD5, new version code and name, old version code and
            // name against the running app, and diff MD5. Example: a stored record of new version
            // code 120 and old 100 matches a config with new version 120 while the app is still at
            // 100, so the load is refused. Once the app moves to 101, the old-code pair differs
            // and loading goes on.
            if (allPairsEqual(applicationInfoNewMd5, configInfoNewMd5ForCover, configInfoNewMd5, configInfoNewMd5Cover,
                    String.valueOf(applicationInfoNewVersionCode), String.valueOf(configInfoNewVersionCodeCover),
                    applicationInfoNewVersionName, configInfoNewVersionNameCover,
                    String.valueOf(applicationInfoOldVersionCode), String.valueOf(curVersionCode),
                    applicationInfoOldVersionName, curVersionName,
                    applicationInfoDiffMd5, configInfoDiffMd5)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: crash time more than 3 version info equal");
                // In subprocesses this only returns; only the main process persists allow_unifix
                // 0.
                disableUnifixApkConfig(baseDir, isMainProcess);
                return;
            }

            // Both match flags are reset to 0 for this attempt. Any failed gate below sets
            // application_match_failed back to 1.
            FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 0);
            FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed_crash_backup", 0);
            // 判断版本信息
            int oldVersionCode = VerifyInfoUtils.getIntAttribute("old_apk_version_code", apkConfigInfo, -1);
            // The patch targets one exact base build. For example, old_apk_version_code 100 on an
            // app now at 101 stops here.
            if (oldVersionCode != UniFixUtils.getAppVersionCode(application)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: old version code is different oldApkVersionCode: " + oldVersionCode + " application code: " + UniFixUtils.getAppVersionCode(application));
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            String oldVersionName = VerifyInfoUtils.getStringAttribute("old_apk_version_name", apkConfigInfo, "");
            // An empty old_apk_version_name is refused as well, so the config must name the base
            // version explicitly.
            if (TextUtils.isEmpty(oldVersionName) || !oldVersionName.equals(UniFixUtils.getAppVersionName(application))) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: old version name is different");
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            // 判断包名
            String packageName = VerifyInfoUtils.getStringAttribute("bundle_identifier", apkConfigInfo, "");
            // The bundle identifier must equal the running package name, and an empty value is
            // refused.
            if (TextUtils.isEmpty(packageName) || !packageName.equals(UniFixUtils.getAppPackageName(application))) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: package name is different");
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            // 判断签名md5是否存在
            String signMD5 = VerifyInfoUtils.getStringAttribute("sign_md5", apkConfigInfo, "");
            // Both an MD5 and a SHA1 signature digest must be present and must match the installed
            // app's signatures before any code is loaded.
            if (TextUtils.isEmpty(signMD5)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign md5 is null");
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            // 判断配置信息与apk签名信息是否相同
            List<String> md5List = new ArrayList<>();
            md5List.add(signMD5);
            if (!VerifyInfoUtils.matchSignatures(application, md5List, "MD5")) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign md5 is not match");
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            // 判断签名sha1是否存在
            String signSha1 = VerifyInfoUtils.getStringAttribute("sign_sha1", apkConfigInfo, "");
            if (TextUtils.isEmpty(signSha1)) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign sha1 is null");
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            // 判断配置信息与apk签名信息是否相同
            List<String> sha1List = new ArrayList<>();
            sha1List.add(signSha1);
            if (!VerifyInfoUtils.matchSignatures(application, sha1List, "SHA1")) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: sign sha1 is not match");
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            // 获取新包的版本信息
            int newVersionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", apkConfigInfo, -1);
            String newVersionName = VerifyInfoUtils.getStringAttribute("new_apk_version_name", apkConfigInfo, "");
            // A version code of 0 or below, which includes the -1 default for a missing key,
            // counts as invalid.
            if (newVersionCode <= 0 || TextUtils.isEmpty(newVersionName)) {
                FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 1);
                return;
            }
            // checkRes returns false either when the patched package file is missing or when
            // ResourceFixHelper.verifyResources fails, and nothing is flagged in either case.
            if (!checkRes(application,newApkPath)) {
                return;
            }
            // The patched package's own native libraries sit in a lib folder beside the package
            // file.
            String directorySo = directoryApk + File.separator + "lib";

            int soVersionCode = 0;
            String soVersionName = "";
            int soFixFlag = 0;
            boolean isCompatible = false;
            // soFixedDirPath is non-null only in mode 3. There, the so config must have
            // so_fix_flag 1 and all three keys, or a JSONException resets the flag to 0 and the
            // package's lib is used instead.
            if (!TextUtils.isEmpty(soFixedDirPath)) {
                JSONObject soConfigContent = SoFixBaseUtils.getSoConfigContent(application);
                if (soConfigContent != null) {
                    soFixFlag = soConfigContent.optInt("so_fix_flag");
                    if (soFixFlag == 1) {
                        try {
                            soVersionCode = soConfigContent.getInt("so_version_code");
                            soVersionName = soConfigContent.getString("so_version_name");
                            isCompatible = soConfigContent.getBoolean("compatible");
                        } catch (JSONException e) {
                            LogUtil.w(TAG, "" + e.getMessage());
                            soFixFlag = 0;
                        }
                    }
                }
            }
            // 没有有效的so fix信息时使用合成包里的so
            boolean hasSoFixInfo = soFixFlag == 1;
            if (!hasSoFixInfo) {
                soFixedDirPath = directorySo;
            }

            // 检测so文件夹是否存在能支持这个cpu的so
            if (!(directorySo.equals(soFixedDirPath) || checkSo(directorySo))) {
                return;
            }

            // When a separate so-fix directory is used, the package's lib must also be complete
            // for the device's ABIs, because soFix may fall back to it. In every case the chosen
            // directory must be complete.
            if (!checkSo(soFixedDirPath)) {
                return;
            }

            // 连续启动崩溃次数达到阈值则回滚
            int[] recordedTimes;
            // Subprocesses use an empty array, so only the main process can trigger a crash
            // rollback.
            if (isMainProcess) {
                recordedTimes = LaunchTimeRecorder.getInstance(null).getRecordedTimes();
            } else {
                recordedTimes = new int[0];
            }
            // Only the first maxRepeatedCrashTimes entries are checked, and each must be no
            // greater than surviveTime. For example, with a threshold of 2 entries and surviveTime
            // 5000, times [1200, 4000, 9000] roll back because 1200 and 4000 pass, while [1200,
            // 6000] does not.
            if (recordedTimes.length >= crashThreshold.maxRepeatedCrashTimes) {
                boolean crashTimeEnough = true;
                for (int i = 0; i < crashThreshold.maxRepeatedCrashTimes; i++) {
                    LogUtil.i(TAG, "tryLoadPatchFilesInternal timeArray" + i + " : " + recordedTimes[i]);
                    if (recordedTimes[i] > crashThreshold.surviveTime) {
                        crashTimeEnough = false;
                    }
                }
                if (crashTimeEnough){
                    // The so crash record is written only when a so fix is active, which
                    // recordSoCrashTimes checks through SoFixBaseUtils.soVersionCode.
                    recordSoCrashTimes(application,recordedTimes);
                    // 记录apk启动崩溃信息
                    try {
                        // The launch-crash record is the apk config plus reported=false, the
                        // recorded times formatted by Arrays.toString (for example "[1200, 800]"),
                        // and the last launch time. It is written even when rollback is disabled
                        // below.
                        File launchCrashFile = new File(application.getDir("uf_data", Context.MODE_PRIVATE), "apk_lc.info");
                        JSONObject launchCrashInfo = new JSONObject(apkConfigInfo);
                        launchCrashInfo.put("reported", false);
                        launchCrashInfo.put("survive_time", Arrays.toString(recordedTimes));
                        launchCrashInfo.put("launch_crash_time", LaunchTimeUtil.getLastLaunchTime(application));
                        boolean writeString = DataInfoUtil.writeString(launchCrashFile.getAbsolutePath(), launchCrashInfo.toString());
                        LogUtil.d("LaunchCrashInfo", "writeApkLaunchCrashInfo -> writeString: " + writeString);
                    } catch (Exception e) {
                        if (LogUtil.isDebug) {
                            e.printStackTrace();
                        }
                        LogUtil.e("LaunchCrashInfo", "writeApkLaunchCrashInfo -> e: " + e);
                    }
                    // 是否可回滚
                    final boolean disableRollBack = RollbackAfterLaunchCrashControl.isRollbackDisabled(application);
                    // When rollback is disabled, the crash records written above remain, but the
                    // patch still loads.
                    if (disableRollBack){
                        crashTimeEnough = false;
                    }
                }
                if (crashTimeEnough) {
                    LogUtil.w(TAG, "tryLoadPatchFilesInternal: crash time more than 3");
                    disableUnifixApkConfig(baseDir, isMainProcess);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed", 3);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "application_match_failed_crash_backup", 3);
                    // 记录回滚时的包信息
                    FileUtils.writeUnifixApplicationInfo(baseDir, "new_apk_name", newApkName);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "new_apk_md5", apkMd5);
                    int newApkVersionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", apkConfigInfo, -1);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "new_apk_version_code", newApkVersionCode);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "new_apk_version_name", VerifyInfoUtils.getStringAttribute("new_apk_version_name", apkConfigInfo, ""));
                    FileUtils.writeUnifixApplicationInfo(baseDir, "old_apk_version_code", oldVersionCode);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "old_apk_version_name", oldVersionName);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "diff_md5", VerifyInfoUtils.getStringAttribute("diff_md5", apkConfigInfo, ""));

                    // An active so fix is discarded along with the full fix. Here the base version
                    // and the patched package's version are stored as separate entries.
                    setSoCrashStatus(application, versionCode, newApkVersionCode);
                    return;
                }
            }

            // dex加载
            if (dexFix(application, newApkPath, baseDir, directoryApk, newVersionCode)) {
                // 资源加载
                if (resFix(application, newApkPath, baseDir, newVersionCode)) {
                    // Reached only when dexFix and then resFix both succeed; a resource failure
                    // leaves the dex already loaded.
                    FileUtil.putInfoValue(baseDir, "is_unifix", 1);
                    FileUtils.writeUnifixApplicationInfo(baseDir, "application_fix_failed", 0);
                    int apkVersionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", apkConfigInfo, -1);
                    String apkVersionName = VerifyInfoUtils.getStringAttribute("new_apk_version_name", apkConfigInfo, "");
                    // apkFixInfo must be set before soFix, because soFix passes it to
                    // UniFixToShellImpl.
                    apkFixInfo = new ApkHotFixInfo();
                    apkFixInfo.apkPath = newApkPath;
                    apkFixInfo.versionCode = newVersionCode;
                    apkFixInfo.versionName = newVersionName;
                    soFix(application, directorySo, soFixedDirPath, baseDir, apkVersionCode, apkVersionName, hasSoFixInfo, soVersionCode, soVersionName, isCompatible, apkConfigInfo, otherInfo, isMainProcess);
                }
            }
        }

    }


    /**
     * This runs on every launch after tryLoad's load step, including unsupported SDK levels and
     * failed loads, and does nothing unless the process is known to be the main one. Failures in
     * either step are ignored.
     */
    private void cleanupOnLaunch(Context context, Boolean isMainProcess) {
        if (isMainProcess != null) {
            if (isMainProcess) {
                try {
                    // 未完成so fix时删除配置备份
                    if (soFixApplied == false){
                        deleteBackupFiles(context);
                    }
                }catch (Exception e){
                }
                try {
                    // 未从app_so_uf加载so时删除so配置文件
                    if (soFixDone == false || finalSoPath == null || finalSoPath.contains("app_so_uf") == false){
                        File instance = SoFixBaseUtils.getSoConfigFile(context);
                        if (instance.exists()){
                            instance.delete();
                        }
                    }
                }catch (Exception e){}
            }
        }
    }

    /**
     * Writes only in the main process and skips empty content; exceptions are printed only in
     * debug builds.
     */
    private static void writeApkConfigBackup(Context context, String content,boolean isMainProcess) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (isMainProcess) {
                String path = getApkConfigBackupPath(context);
                File file = new File(path);
                boolean writeConfigBackup = FileProcessingUtils.writeString(file, content);
                LogUtil.d("UniFixLoader", "writeApkHotFixConfigBackup -> writeConfigBackup: " + writeConfigBackup);
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Persists allow_unifix 0 through FileUtil.putInfoValue, which turns away later launches at
     * the allow_unifix check. Calls from a subprocess change nothing.
     */
    private static void disableUnifixApkConfig(String baseDir, boolean isMainProcess) {
        try {
            if (isMainProcess) {
                FileUtil.putInfoValue(baseDir, "allow_unifix", 0);
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "disableUnifixApkConfig -> e: " + e);
        }
    }

    /**
     * Reads the stored rollback record from unifixApplication.info and returns true when its seven
     * fields all match the given config and the running app's version, using the same comparison
     * as the inline check in loadPatchFiles.
     */
    private static boolean matchCrashInfo(String baseDir, String apkConfigInfo, Application application) {
        String applicationInfo = baseDir + File.separator + "unifixApplication.info";
        String unifixApplicationInfoContent = VerifyInfoUtils.readFileInfo(applicationInfo);
        LogUtil.i("UniFixLoader", "matchCrashTimeMoreThan3VerInfo dir | uniInfoStr | appInfoStr : " + baseDir + " | " + apkConfigInfo + " | " + unifixApplicationInfoContent);
        String applicationInfoNewMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", unifixApplicationInfoContent, "");
        String configInfoNewMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", unifixApplicationInfoContent, "");
        int applicationInfoNewVersionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", unifixApplicationInfoContent, -1);
        String applicationInfoNewVersionName = VerifyInfoUtils.getStringAttribute("new_apk_version_name", unifixApplicationInfoContent, "");
        int applicationInfoOldVersionCode = VerifyInfoUtils.getIntAttribute("old_apk_version_code", unifixApplicationInfoContent, -1);
        String applicationInfoOldVersionName = VerifyInfoUtils.getStringAttribute("old_apk_version_name", unifixApplicationInfoContent, "");
        String applicationInfoDiffMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", unifixApplicationInfoContent, "");
        String configInfoNewMd5ForCover = VerifyInfoUtils.getStringAttribute("new_apk_md5", apkConfigInfo, "");
        String configInfoNewMd5Cover = VerifyInfoUtils.getStringAttribute("new_apk_md5", apkConfigInfo, "");
        int configInfoNewVersionCodeCover = VerifyInfoUtils.getIntAttribute("new_apk_version_code", apkConfigInfo, -1);
        String configInfoNewVersionNameCover = VerifyInfoUtils.getStringAttribute("new_apk_version_name", apkConfigInfo, "");
        int curVersionCode = UniFixUtils.getAppVersionCode(application);
        String curVersionName = UniFixUtils.getAppVersionName(application);
        String configInfoDiffMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", apkConfigInfo, "");
        return allPairsEqual(applicationInfoNewMd5, configInfoNewMd5ForCover, configInfoNewMd5, configInfoNewMd5Cover,
                String.valueOf(applicationInfoNewVersionCode), String.valueOf(configInfoNewVersionCodeCover),
                applicationInfoNewVersionName, configInfoNewVersionNameCover,
                String.valueOf(applicationInfoOldVersionCode), String.valueOf(curVersionCode),
                applicationInfoOldVersionName, curVersionName,
                applicationInfoDiffMd5, configInfoDiffMd5);
    }

    /**
     * Compares pairs (0,1), (2,3) up to (12,13) with equals and returns false at the first
     * difference. The fixed bound means callers must pass at least fourteen strings.
     */
    private static boolean allPairsEqual(String... pairs) {
        for (int i = 0; i < 14; i += 2) {
            if (!pairs[i].equals(pairs[i + 1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both backup paths sit in the same base directory as the primary config files, so clearing
     * that directory removes them too.
     */
    private static String getApkConfigBackupPath(Context context){
        String baseDir = UniFixUtils.getDir(context);
        return baseDir + File.separator + "unifixApkConfigBackup.info";
    }

    private static String getOtherInfoBackupPath(Context context){
        String baseDir = UniFixUtils.getDir(context);
        return baseDir + File.separator + "unifixOtherBackup.info";
    }

    /**
     * Deletes the whole app-private "uf" directory recursively; loadPatchFiles calls it on a
     * background thread when the config is marked for rollback.
     */
    private static void clearUfDir(Application application) {
        File ufFile = application.getDir("uf", Context.MODE_PRIVATE);
        FileProcessingUtils.deleteRecursively(ufFile);
    }

    /**
     * Like writeApkConfigBackup, this writes only in the main process, skips empty content, and
     * swallows failures.
     */
    private static void writeOtherInfoBackup(Context context, String content,boolean isMainProcess) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (isMainProcess) {
                String path = getOtherInfoBackupPath(context);
                File file = new File(path);
                boolean writeConfigBackup = FileProcessingUtils.writeString(file, content);
                LogUtil.d("UniFixLoader", "writeOtherInfoBackup -> writeOtherInfoBackup: " + writeConfigBackup);
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each backup is deleted only if present; the results of the deletes are not checked.
     */
    private static void deleteBackupFiles(Context context) {
        String path = getApkConfigBackupPath(context);
        File file = new File(path);
        if (file.exists()){
            file.delete();
        }


        path = getOtherInfoBackupPath(context);
        file = new File(path);
        if (file.exists()){
            file.delete();
        }
    }

    /**
     * 资源检测
     *
     * @param application application
     * @param apkPath     apkPath
     * @return boolean
     */
    public boolean checkRes(Application application, String apkPath) {
        // The package file must exist before ResourceFixHelper.verifyResources is consulted, and
        // that check receives only the application.
        File directoryResources = new File(apkPath);
        if (!directoryResources.exists()) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: directoryResources is not exist");
            return false;
        }
        if (ResourceFixHelper.verifyResources(application)) {
            return true;
        }
        LogUtil.w(TAG, "tryLoadPatchFilesInternal: not can load resources");
        return false;
    }

    /**
     * A missing directory fails fast before HotFixSoLoader.checkComplete checks it against every
     * ABI the device supports.
     */
    public boolean checkSo(String apkSo) {
        File directorySo = new File(apkSo);
        if (!directorySo.exists()) {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: directorySo is not exist");
            return false;
        }
        boolean checkComplete = HotFixSoLoader.checkComplete(apkSo, Build.SUPPORTED_ABIS);
        if (checkComplete) {
            return true;
        }
        LogUtil.w(TAG, "tryLoadPatchFilesInternal: not can load native library");
        return false;
    }

    /**
     * DexFix
     *
     * @param application application
     * @param apkPath     apkPath
     * @param baseDir     baseDir
     * @param versionCode versionCode
     * @return boolean
     */
    public boolean dexFix(Application application, String apkPath, String
            baseDir, String directoryApk, long versionCode) {
        // All loading is delegated to UniHotFixDexLoader.loadUniHotFixJars; this method only logs
        // the outcome and passes the boolean on.
        if (UniHotFixDexLoader.loadUniHotFixJars(application, apkPath, baseDir, directoryApk, versionCode)) {
            LogUtil.i(TAG, "tryLoadPatchFilesInternal: load dex succeed");
            return true;
        } else {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: load dex error");
            return false;
        }
    }

    /**
     * RestFix
     *
     * @param application application
     * @param apkPath     apkPath
     * @param baseDir     baseDir
     * @param versionCode versionCode
     * @return boolean
     */
    public boolean resFix(Application application, String apkPath, String baseDir, long versionCode) {
        // Delegates to ResourceFixHelper.loadResources; loadPatchFiles calls it only after dexFix
        // succeeds.
        if (ResourceFixHelper.loadResources(application, apkPath, baseDir, versionCode)) {
            LogUtil.i(TAG, "tryLoadPatchFilesInternal: load resources succeed");
            return true;
        } else {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: load resources error");
            return false;
        }
    }


    /**
     * Does nothing when no so fix is active, which it detects by SoFixBaseUtils.soVersionCode
     * being 0. Otherwise it records the base version, the full-fix version and the so version
     * under crash_so_fix_version_code, clears the so directory except unifixSoOtherConfig.info,
     * and resets the shared static state so the rest of this process sees no so fix.
     */
    public void setSoCrashStatus(Application application, long curApkVersionCode, long newApkVersionCode) {
        if (SoFixBaseUtils.soVersionCode == 0) {
            return;
        }
        try {
            JSONObject crashStatus = new JSONObject();
            crashStatus.put("base_apk_version_code", curApkVersionCode);
            crashStatus.put("full_fix_apk_version_code", newApkVersionCode);
            crashStatus.put("so_version_code", SoFixBaseUtils.soVersionCode);
            SoFixBaseUtils.putOtherConfigValue(application, "crash_so_fix_version_code", crashStatus);
        } catch (Throwable t) {
            LogUtil.e(TAG, "setSoCrashStatus -> t: " + t);
        }
        // 清除so目录，保留so其他配置文件
        HashSet<String> configFiles = new HashSet<>();
        configFiles.add("unifixSoOtherConfig.info");
        SoFixBaseUtils.clearSoDir(application,configFiles);
        SoFixBaseUtils.soOverlayInstalled = false;
        SoFixBaseUtils.soVersionCode = 0;
        SoFixBaseUtils.lastSoRunningVersionCode = 0;
        SoFixBaseUtils.engineVersion = null;
    }

    /**
     * SoFix
     *
     * @param application         application
     * @param directorySo         directorySo
     * @param soFixedDirPath      soFixedDirPath
     * @param baseDir             baseDir
     * @param apkVersionCode      apkVersionCode
     * @param apkVersionName      apkVersionName
     * @param hasSoInfo           hasSoInfo
     * @param soVersionCode       soVersionCode
     * @param soVersionName       soVersionName
     * @param isSoFixInfoValid    isSoFixInfoValid
     * @param apkHotFixInfoCover  apkHotFixInfoCover
     * @param apkHotFixInfoBackup apkHotFixInfoBackup
     * @param isMainProcess 是否是主进程
     */
    public void soFix(Application application, String directorySo, String soFixedDirPath,
                         String baseDir, int apkVersionCode, String apkVersionName, boolean hasSoInfo,
                         int soVersionCode, String soVersionName, boolean isSoFixInfoValid,
                         String apkHotFixInfoCover, String apkHotFixInfoBackup, boolean isMainProcess) {
        // The full-fix path passes the package's lib directory as directorySo; toSo passes null.
        // soFix compares the two to decide which directories HotFixSoLoader.install receives.
        String apkHotFixSoPath = directorySo;
        LogUtil.i(TAG, "soFix");
        // The channel id read from the UNIFIX_CHANNEL_ID meta-data is prefixed to both version
        // labels that are logged.
        String channelId = UniFixUtils.getAppMetaDataValue(application, "UNIFIX_CHANNEL_ID");
        String apkHotFixVersionName = channelId + apkVersionName + "(" + apkVersionCode + ")";
        String soHotFixVersionName = channelId + " " + soVersionName + "(" + soVersionCode + ")(isCompatible: " + isSoFixInfoValid + ")";

        // Later reflection lookups go through this loader, so the static fields set below belong
        // to the classes as that loader resolves them.
        ClassLoader classLoader = SystemClassLoaderAdder.getAppClassLoader();
        // 实际加载的so路径
        String loadSoPath;
        // The special check runs only when isUnityProject is true and the chosen directory lies
        // under the app_so_uf so-fix directory; every other case loads soFixedDirPath as it is.
        if (isUnityProject && soFixedDirPath.contains("app_so_uf")) {
            long startTime = System.currentTimeMillis();
            String temPath;
            if (isMainProcess){
                // The main process uses checkIl2cpp while subprocesses use onlyCheckCurrentIl2cpp;
                // either returns the directory to use, or null.
                temPath = UnityTools.checkIl2cpp(application, directorySo, soFixedDirPath);
            }else {
                temPath = UnityTools.onlyCheckCurrentIl2cpp(application, directorySo, soFixedDirPath);
            }
            LogUtil.d(TAG, "soFix -> checkIl2cpp time consumption: " + (System.currentTimeMillis() - startTime));
            LogUtil.d(TAG, "soFix -> checkedSoPath: " + temPath);
            // A null result undoes the dex patch installed by dexFix and returns. Nothing after
            // this point runs: no native install and no reflection injection, and soFixDone stays
            // false.
            if (temPath == null) {
                try {
                    SystemClassLoaderAdder.uninstallPatchDex(application.getClassLoader());
                } catch (Throwable e) {
                    LogUtil.e(TAG, "unity project uninstallPatchDex failed" + e.getMessage());
                }
                LogUtil.d(TAG, "unity project failed to fix");
                return;
            }
            // When the check picks the package's own lib, that directory is loaded instead of the
            // so-fix directory.
            if (temPath.equals(directorySo)) {
                loadSoPath = apkHotFixSoPath;
            } else {
                loadSoPath = soFixedDirPath;
            }
        } else {
            loadSoPath = soFixedDirPath;
        }

        LogUtil.i(TAG,
                "tryLoadPatchFilesInternal crashHunterValue : " + apkHotFixVersionName +
                        " soFixCrashHunterValue: " + soHotFixVersionName
        );
        // 向CrashHunter记录apk的Fix版本号和channelId
        try {
            LogUtil.i(TAG, "tryLoadPatchFilesInternal classloader: " + classLoader);
            Class<?> clss;
            // If the app class loader is unavailable, the lookup falls back to the caller's class
            // loader; any failure only logs and the so install goes on.
            if(classLoader != null) {
                clss = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.crash.CrashHunterSetting", true, classLoader);
            }
            else {
                clss = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.crash.CrashHunterSetting");
            }
            Method method = clss.getDeclaredMethod("setOnCrashHunter", String.class, String.class);
            method.invoke(null, "hotfix_channel_id", channelId);
            method.invoke(null, "hotfix_version", apkVersionName + "(" + apkVersionCode + ")");
            // The so version and compatibility flag are sent only when valid so-fix info exists,
            // so a full fix without one reports only the channel and package version.
            if (hasSoInfo) {
                method.invoke(null, "sofix_version", soVersionName + "(" + soVersionCode + ")");
                method.invoke(null, "sofix_is_compatible", String.valueOf(isSoFixInfoValid));
            }

        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.e(TAG, "tryLoadPatchFilesInternal crashHunter reflect fail : " + t.getMessage());
        }

        LogUtil.i(TAG, "soFix directorySo: " + loadSoPath);
        LogUtil.i(TAG, "soFix originReadySoPath: " + directorySo);
        // 与实际加载路径相同时不再单独传入合成包的so路径
        if (directorySo == null || directorySo.equals(loadSoPath)) {
            apkHotFixSoPath = null;
        }
        LogUtil.i(TAG, "soFix theApkHotFixSoPath: " + apkHotFixSoPath);
        // After a successful install, HotFixSoLoader.hotFixSoPath is the path that gets stored,
        // assigned to nativeLibraryDir and handed to the package manager proxy.
        if (HotFixSoLoader.install(application, loadSoPath, apkHotFixSoPath)) {
            // 加载so成功 存储so路径
            FileUtils.writeUnifixApplicationInfo(baseDir, "unifix_native_library_dir", HotFixSoLoader.hotFixSoPath);
            LogUtil.i(TAG, "soFix isUnityProject: " + isUnityProject);
            if (!isUnityProject) {
                // Only when isUnityProject is false does the application's nativeLibraryDir get
                // redirected to the patched directory.
                application.getApplicationInfo().nativeLibraryDir = HotFixSoLoader.hotFixSoPath;
                LogUtil.i(TAG, "tryLoadPatchFilesInternal: load so succeed | nativeLibraryDir path : " + application.getApplicationInfo().nativeLibraryDir);
            }
            // hook ActivityThread.sPackageManager，替换返回的so路径
            final String soPath = HotFixSoLoader.hotFixSoPath;
            final String packageName = application.getPackageName();
            LogUtil.i("HookPackageManager", "hookPackageManager soPath | packageName : " + soPath + " | " + packageName);
            try {
                // The static sPackageManager of ActivityThread is replaced with a dynamic proxy of
                // IPackageManager whose PackageInfoHandler wraps the original object, the package
                // name and the patched so path. A failure only logs and leaves the original in
                // place.
                Object originPackageManager = ReflectUtil2.getFieldValue("android.app.ActivityThread", null, "sPackageManager");
                Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
                Object proxyManager = Proxy.newProxyInstance(iPackageManagerClass.getClassLoader(),
                        new Class<?>[]{iPackageManagerClass},
                        new PackageInfoHandler(originPackageManager, packageName, soPath));
                ReflectUtil2.setFieldValue("android.app.ActivityThread", "sPackageManager", null, proxyManager);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("HookPackageManager", "hookPackageManager: " + e.toString());
            }
            // finalSoPath is set only on a successful install; cleanupOnLaunch and tryLoad read it
            // afterwards.
            this.finalSoPath = loadSoPath;
            LogUtil.i(TAG, "soFix finalSoPath: " + this.finalSoPath);
        } else {
            LogUtil.w(TAG, "tryLoadPatchFilesInternal: load so error");
        }

        // 记录引擎版本
        try {
            LogUtil.d(TAG, "engineVersion: " + SoFixBaseUtils.engineVersion);
            // The engine version is copied into EngineVersion only when SoFixBaseUtils holds a
            // non-empty value.
            if (TextUtils.isEmpty(SoFixBaseUtils.engineVersion)) {
                LogUtil.d(TAG, "engineVersion is empty");
            } else {
                Class<?> clss = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.EngineVersion", false, classLoader);
                Field fieldSec = clss.getDeclaredField("engineVersion");
                fieldSec.set(null, SoFixBaseUtils.engineVersion);
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "record engine version, Exception : " + e.getMessage());
        }

        // 通过反射记录so更新标识
        try {
            Class<?> clss = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, classLoader);
            // The update flag and the old and new so version codes are set only when
            // SoFixBaseUtils reports a newly installed overlay. The path and running-version
            // fields are set only when isUnityProject is true.
            if (SoFixBaseUtils.soOverlayInstalled){
                ShareReflectUtil.findField(clss, "soUpdateFlag").setBoolean(null, true);
                ShareReflectUtil.findField(clss, "soVersionCodeOld").setInt(null, SoFixBaseUtils.lastSoRunningVersionCode);
                ShareReflectUtil.findField(clss, "soVersionCode").setInt(null, SoFixBaseUtils.soVersionCode);
            }
            Field newSoPathField = ShareReflectUtil.findField(clss, "newSoPath");
            Field runningVersionField = ShareReflectUtil.findField(clss, "unityProjectRunningVer");
            if (isUnityProject) {
                newSoPathField.set(null, HotFixSoLoader.hotFixSoPath);
                runningVersionField.set(null, String.valueOf(apkVersionCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "record so fix success Exception : " + e.getMessage());
        }

        // 向UniFixToShellImpl注入全量修复包信息
        try {
            if (LogUtil.isDebug) LogUtil.d(TAG, "apkHotFixInfo: " + apkFixInfo);
            // Only the full-fix path sets apkFixInfo, so toSo calls inject nothing here.
            if (apkFixInfo != null) {
                Class<?> clss = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.UniFixToShellImpl", false, classLoader);
                Field path = clss.getDeclaredField("uniFixApkPath");
                Field code = clss.getDeclaredField("uniFixVersionCode");
                Field name = clss.getDeclaredField("uniFixVersionName");
                Field hotfix = clss.getDeclaredField("hasHotFix");

                path.set(null, apkFixInfo.apkPath);
                code.set(null, apkFixInfo.versionCode);
                name.set(null, apkFixInfo.versionName);
                hotfix.set(null, true);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "inject info required for unisec, error: " + e);
        }

        // Marked true even after a failed install, so cleanupOnLaunch then depends on finalSoPath
        // alone.
        soFixDone = true;
        // Backups are written only on the full-fix path, and only by the main process. A
        // subprocess with the shell proxy reads these copies on a later launch.
        if (directorySo != null){
            soFixApplied = true;
            // 主进程备份配置文件，供子进程读取
            try {
                    if (TextUtils.isEmpty(apkHotFixInfoCover) == false && isMainProcess){
                        boolean writeApkConfigBackup = FileProcessingUtils.writeString(new File(getApkConfigBackupPath(application)), apkHotFixInfoCover);
                        LogUtil.d(TAG, "writeApkHotFixConfigBackup -> writeConfigBackup: " + writeApkConfigBackup);
                    }
            }catch (Exception e){
                if (LogUtil.isDebug) e.printStackTrace();
            }
            try {
                if (TextUtils.isEmpty(apkHotFixInfoBackup) == false && isMainProcess == true){
                    boolean writeOtherInfoBackup = FileProcessingUtils.writeString(new File(getOtherInfoBackupPath(application)), apkHotFixInfoBackup);
                    LogUtil.d(TAG, "writeOtherInfoBackup -> writeOtherInfoBackup: " + writeOtherInfoBackup);
                }
            }catch (Exception e){
                if (LogUtil.isDebug) e.printStackTrace();
            }
        }
        // Stale control directories are cleaned on a background thread, so launch does not wait
        // for disk work.
        if (isMainProcess){
            Thread finalThread = new Thread(() -> {
                resetState(application);
            });
            finalThread.start();
        }

    }

    /**
     * 仅有so热修复时加载so
     */
    public void toSo(Application application, String soFixedDirPath, boolean isMainProcess, long versionCode) {
        LogUtil.i(TAG, "toSo");

        // 连续启动崩溃次数达到阈值则回滚
        int[] recordedTimes;
        // As in loadPatchFiles, subprocesses get an empty array and so never reach the crash
        // rollback.
        if (isMainProcess == true){
            recordedTimes = LaunchTimeRecorder.getInstance(null).getRecordedTimes();
        }else {
            recordedTimes = new int[0];
        }
        if (recordedTimes.length >= crashThreshold.maxRepeatedCrashTimes) {
            boolean crashTimeEnough = true;
            for (int i = 0; i < crashThreshold.maxRepeatedCrashTimes; i++) {
                LogUtil.i(TAG, "tryLoadPatchFilesInternal timeArray" + i + " : " + recordedTimes[i]);
                if (recordedTimes[i] > crashThreshold.surviveTime) {
                    crashTimeEnough = false;
                }
            }
            // Unlike the full-fix path, no apk launch-crash record is written here; only the so
            // crash record is.
            if (crashTimeEnough == true){
                recordSoCrashTimes(application, recordedTimes);
                // 是否可回滚
                final boolean disableRollBack = RollbackAfterLaunchCrashControl.isRollbackDisabled(application);
                if (disableRollBack == true){
                    crashTimeEnough = false;
                }
            }
            if (crashTimeEnough) {
                LogUtil.w(TAG, "tryLoadPatchFilesInternal: crash time more than 3");
                // With no full fix involved, the app's own version code is stored as both the base
                // and the full-fix version.
                setSoCrashStatus(application, versionCode, versionCode);
                return;
            }
        }

        // Only so_fix_flag 1 proceeds. A missing version, full-fix or compatibility key throws
        // JSONException, and nothing further loads.
        JSONObject soConfigContent = SoFixBaseUtils.getSoConfigContent(application);
        if (soConfigContent != null) {
            int soFixFlag = soConfigContent.optInt("so_fix_flag");
            if (soFixFlag == 1) {
                try {
                    int soVersionCode = soConfigContent.getInt("so_version_code");
                    String soVersionName = soConfigContent.getString("so_version_name");
                    int fullFixApkVersionCode = soConfigContent.getInt("full_fix_apk_version_code");
                    String fullFixApkVersionName = soConfigContent.getString("full_fix_apk_version_name");
                    boolean isCompatible = soConfigContent.getBoolean("compatible");

                    // The parent of the so-fix directory serves as the base directory for both
                    // dexFix and soFix records.
                    File file = new File(soFixedDirPath);
                    String baseDir = file.getParentFile().getAbsolutePath();
                    // The dex step runs against the installed package path, and if it fails no
                    // native library is loaded.
                    String apkPath = application.getPackageResourcePath();
                    if (!dexFix(application, apkPath, baseDir, baseDir, versionCode)) {
                        return;
                    }

                    // Passing null for directorySo and both backup contents keeps soFixApplied
                    // false, skips writing backups, and makes install receive only the so-fix
                    // directory.
                    soFix(application, null, soFixedDirPath, baseDir, fullFixApkVersionCode, fullFixApkVersionName, true, soVersionCode, soVersionName, isCompatible, null, null, isMainProcess);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "getSoFixInfo Exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 加载补丁文件
     *
     * @param application application
     * @param context context
     */
    public void tryLoad(Application application, Context context, Boolean isMainProcess) {
        // The elapsed-realtime start value is used only for the duration logged at the end.
        LogUtil.i(TAG, "tryLoad");
        long startTime = SystemClock.elapsedRealtime();
        // Loading is attempted only from API 21 (LOLLIPOP) through 36; other SDK levels skip
        // straight to the cleanup and launch-time steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= 36 /* BAKLAVA */) {
            LogUtil.i(TAG, "tryLoad -> isMainProcess: " + isMainProcess);
            // Without knowing the process type nothing is loaded, and cleanupOnLaunch and the
            // launch-time write also do nothing.
            if (isMainProcess == null) {
                LogUtil.e(TAG, "tryLoad -> isMainProcess is null");
            } else {
                // Exceptions from loading are caught here, so the cleanup and launch-time
                // recording below still run after a failed load.
                try {
                    loadPatchFiles(application, context, isMainProcess);
                } catch (Exception e) {
                    if (LogUtil.isDebug) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "tryLoad -> tryLoadPatchFilesInternal e: " + e);
                }

                try {
                    if (isMainProcess) {
                        // Runs in the main process when isUnityProject is true or still null,
                        // meaning loadPatchFiles returned before resolving it; finalSoPath is null
                        // unless a native install succeeded.
                        if (isUnityProject == null || isUnityProject) {
                            UnityTools.deleteStaleUnityVer(application, finalSoPath);
                        }
                    }
                } catch (Exception e) {
                    if (LogUtil.isDebug) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "tryLoad -> verifyIl2cpp e: " + e);
                }
            }
        } else {
            LogUtil.e(TAG, "tryLoad: android version no support " + Build.VERSION.SDK_INT);
        }

        // This must come after loading, because it reads soFixApplied, soFixDone and finalSoPath
        // set by that pass.
        cleanupOnLaunch(application, isMainProcess);

        // 主进程记录本次启动时间
        if (isMainProcess != null){
            // The main process writes the current wall-clock time to launch_time.info in uf_data
            // on every supported or unsupported launch, whatever the load outcome; failures are
            // only logged.
            if (isMainProcess){
                try{
                    File launchTimeFile = new File(application.getDir("uf_data", Context.MODE_PRIVATE), "launch_time.info");
                    long currentTimeMillis = System.currentTimeMillis();
                    String serverTime = "" + currentTimeMillis;
                    boolean writeString = DataInfoUtil.writeString(launchTimeFile.getAbsolutePath(), serverTime);
                    LogUtil.d("LaunchTimeUtil", "writeLaunchTime -> write: " + writeString);

                }catch (Exception e){
                    LogUtil.e("LaunchTimeUtil", "writeLaunchTime -> e: " + e);
                }
            }
        }

        // Logs the total time tryLoad spent, including the skipped and failed cases.
        LogUtil.i(TAG, "tryLoad: " + (SystemClock.elapsedRealtime() - startTime));
    }

    /**
     * Skipped when no so fix is active. Otherwise the so config JSON is re-read and passed with
     * the recorded times to LaunchCrashInfoUtil.writeSoLaunchCrashInfo, and any failure is only
     * logged.
     */
    private void recordSoCrashTimes(Application application, int[] recordedTimes) {
        if (SoFixBaseUtils.soVersionCode == 0) {
            return;
        }
        try {
            JSONObject jsonObject = FileProcessingUtils.readJsonObject(apkConfigFile);
            LaunchCrashInfoUtil.writeSoLaunchCrashInfo(application, jsonObject, recordedTimes);
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.w(TAG, "setSoCrashStatus: -> e: " + e);
        }
    }

}
