/*
 * Manages native-library (so) hotfix state kept in a private "so_uf" directory. That directory
 * holds two alternating slot directories, "castor" and "pollux", each with its own
 * unifixSoConfig.info and lib/<abi> tree, plus a root copy of the active slot's config and a
 * separate other-config file. resolveSoHotFixMode and resolveSubprocessSoDir take the slot configs
 * from getConfigs, best slot first, and compare their base and so version codes with the installed
 * app version and an apk hotfix config. They then promote a slot's config to the root, wipe the
 * whole directory, or report that there is nothing to load. A promotion stores the chosen so
 * version, last running version and engine version in static fields, and cleanStaleCtrlDirs later
 * reads soOverlayInstalled to tidy the slots. The remaining helpers merge JSON keys into these
 * files and delete directory trees; many of them are static synchronized, so they run one at a
 * time within a process.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

public class SoFixBaseUtils {
    private static final String logTag = "SoFixBaseUtils";

    /**
     * Set to true whenever a slot config is promoted (mode 1 in resolveSoHotFixMode, or
     * copySoConfigInfo); nothing in this class sets it back to false, and cleanStaleCtrlDirs reads
     * it to decide whether to clear the current slot's overlay-install flag.
     */
    public static boolean soOverlayInstalled = false;
    /**
     * This field, soVersionCode and engineVersion are filled together from the promoted slot
     * config's last_so_running_version_code, so_version_code and engine_version keys; they keep
     * their defaults of 0 or null until a promotion succeeds in this process.
     */
    public static int lastSoRunningVersionCode = 0;
    public static int pendingSoVersionCode = 0;
    public static int soVersionCode = 0;
    public static String engineVersion = null;

    /**
     * Builds root/<ctrl>/unifixSoConfig.info and creates the slot directory first if it is
     * missing; returns null only when that mkdirs call fails. The config file itself is not
     * created here.
     */
    public static synchronized File getReadySoConfigInfoFile(Context context, String ctrl) {
        LogUtil.i(logTag, "getReadySoConfigInfoFile");

        File hotFixRoot =getSoFixRootDir(context);
        File readyFile=FileProcessingUtils.getFileFromPaths(hotFixRoot.getAbsolutePath(), ctrl);
        if (!readyFile.exists()){
            boolean makeRes=readyFile.mkdirs();
            if (!makeRes){
                return null;
            }
        }
        return new File(readyFile,
                "unifixSoConfig.info");
    }

    /**
     * Resolves <config>/lib/<abi>, the same layout hasSoFiles checks; nothing is created on disk.
     */
    public static File getLibSubDir(File config, String abi){
        return  FileProcessingUtils.getFileFromPaths(config.getAbsolutePath(),"lib", abi);
    }

    /**
     * Parses the whole string on each call and returns null when the text is not a JSON object or
     * the key is absent, because JSONObject.get throws for a missing key.
     */
    private static synchronized Object getJsonValue(String infoContent, String key){
        try {
            JSONObject jsonObj = new JSONObject(infoContent);
            return jsonObj.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static synchronized Object getJsonValue(JSONObject jsonObj, String key){
        try {
            return jsonObj.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides the mode for a non-main process. It reads the apk hotfix config at baseConfigPath
     * and the root-level so config, then applies the same version rules as resolveSoHotFixMode,
     * but it only reports the mode: it copies nothing, clears nothing and leaves the static fields
     * untouched. Any missing key makes getInt throw, the catch swallows it, and the result is 0.
     */
    private static int readMainProcessSoConfigWithFullConfigInfo(Context context, boolean isUnity, int curVersionUnity, String baseConfigPath){
        try {
            LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo apkHotFixConfigPath: " + baseConfigPath);
            if (TextUtils.isEmpty(baseConfigPath)) {
                return 0;
            }

            String configInfoContent=VerifyInfoUtils.readFileInfo(baseConfigPath);
            if (!FileUtil.isJsonString(configInfoContent)){
                LogUtil.i(logTag, "readMainProcessSoConfigWithFullConfigInfo isJsonString false");
                return 0;
            }

            JSONObject apkConfigInfoJOBj= new JSONObject(configInfoContent);

            // Only the config already promoted to the root is consulted, not the castor or pollux
            // slots.
            File soConfigFile = getSoConfigFile(context);
            if (!soConfigFile.exists()){
                return 0;
            }

            JSONObject jsonObject = FileProcessingUtils.readJsonObject(soConfigFile);
            if (jsonObject == null){
                return 0;
            }

            int fullFixApkVersion=jsonObject.getInt("full_fix_apk_version_code");
            int appVersion= UniFixUtils.getAppVersionCode(context);
            LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo fullFixApkVersion: "+fullFixApkVersion);
            LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo appVersionCode: "+appVersion);

            int apkVersionCode=apkConfigInfoJOBj.getInt("new_apk_version_code");
            int apkBaseVersionCode = apkConfigInfoJOBj.getInt("old_apk_version_code");
            LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo apkVersionCode: "+apkVersionCode);
            LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo apkBaseVersionCode: "+apkBaseVersionCode);

            int soVersionCode = jsonObject.getInt("so_version_code");
            int soBaseVersionCode=jsonObject.getInt("base_apk_version_code");
            LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo soVersionCode: "+soVersionCode);
            LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo soBaseVersionCode: "+soBaseVersionCode);
            // Both bases older than the installed app means every hotfix targets an earlier
            // install, e.g. app 100, apk base 90, so base 95 gives 0.
            if (Math.max(apkBaseVersionCode,soBaseVersionCode)<appVersion){
                LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo The currently installed version is up to date");
                return 0;
            }
            // Mode 1 example: app 100, apk base 90, so base 100. For Unity projects
            // curVersionUnity must also be nonzero and equal to the app version, otherwise the
            // result is 0.
            if (soBaseVersionCode>apkBaseVersionCode && soBaseVersionCode==appVersion){
                if (isUnity) {
                    // check of version for the project in unity
                    boolean hasMatchedVersion = curVersionUnity != 0 && appVersion == curVersionUnity;
                    if (!hasMatchedVersion) {
                        LogUtil.e(logTag, "readMainProcessSoConfigWithFullConfigInfo -> 0: failed to match version in unity project");
                        return 0;
                    }
                }
                LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo The so base version is higher than the whole package, and is equal to the current base");

                return 1;
            }else if(apkBaseVersionCode>soBaseVersionCode && apkBaseVersionCode==appVersion) {
                LogUtil.i(logTag, "readMainProcessSoConfigWithFullConfigInfo The basic version of the whole package is higher than that of so, and is equal to the current base");
                return 2;
            } else if (apkBaseVersionCode == soBaseVersionCode && apkBaseVersionCode == appVersion) {
                LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo The versions are all the same, and it needs to be judged");
                if (apkVersionCode<soVersionCode){
                    LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo so version is higher, need to check so full base version");
                    if (fullFixApkVersion == apkVersionCode) {
                        LogUtil.i(logTag, "readMainProcessSoConfigWithFullConfigInfo so hot fix base on apk hotfix, apk hotfix first");
                        if (isUnity) {
                            // check of version for the project in unity
                            boolean hasMatchedVersion = curVersionUnity != 0 && fullFixApkVersion == curVersionUnity;
                            if (!hasMatchedVersion) {
                                LogUtil.e(logTag, "readMainProcessSoConfigWithFullConfigInfo -> 1: failed to match version in unity project");
                                return 0;
                            }
                        }
                        return 3;
                    }

                    LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo -> no so hotfix after apk hotfix");
                }else{
                    LogUtil.i(logTag,"readMainProcessSoConfigWithFullConfigInfo -> no so hotfix after apk hotfix");
                }
            }
        } catch (Throwable e) {
            if (LogUtil.isDebug){
                e.printStackTrace();
            }
        }
        // Any combination not matched above ends here with 0, such as an so base of 110 ahead of
        // app 100 with an apk base of 90.
        return 0;
    }

    /**
     * Decides how the so hotfix is applied.
     * @return 1: so hotfix on its own base; 2: the whole package base is newer; 3: so hotfix on top of the apk hotfix; 0: no so hotfix
     */
    public synchronized static int resolveSoHotFixMode(Context context, boolean isUnity, int curVersionUnity, boolean isMainProcess, String soPath){
        // In the main process the slots are walked in getConfigs order until one gives a decision;
        // a subprocess delegates instead, with soPath read as the apk config path. Modes 1 and 3
        // promote the slot config to the root and set the static fields, while the outdated cases
        // call clearSoConfig, which deletes the whole so directory.
        LogUtil.i(logTag,"hasFullConfigInfo");

        String pathWithoutZero=UniFixUtils.getDir(context);
        if (!isMainProcess){
            return readMainProcessSoConfigWithFullConfigInfo(context, isUnity, curVersionUnity, soPath);
        }
        List<JSONObject> configInfoList = SoFixBaseUtils.getConfigs(context);
        String apkConfigInfoPath=FileProcessingUtils.joinPaths(pathWithoutZero,"unifixApkConfig.info");
        String apkConfigInfoContent=VerifyInfoUtils.readFileInfo(apkConfigInfoPath);
        // Without a readable JSON apk config at <UniFixUtils.getDir>/unifixApkConfig.info the
        // method returns 0 before any slot is examined and nothing is cleared.
        if (!FileUtil.isJsonString(apkConfigInfoContent)){
            LogUtil.i(logTag, "hasApkConfigInfo isJsonString false");
            return 0;
        }
        try{
            JSONObject apkConfigInfoJOBj= new JSONObject(apkConfigInfoContent);

            for (JSONObject configInfo:configInfoList){
                // A slot is null when its config file is absent, and so_fix_flag must be exactly
                // 1. A missing key makes getInt throw, and the outer catch then ends the whole
                // loop with 0 instead of trying the other slot.
                if (configInfo ==null || configInfo.getInt("so_fix_flag")!=1) {
                    continue;
                }

                int fullFixApkVersion=configInfo.getInt("full_fix_apk_version_code");
                int appVersion= UniFixUtils.getAppVersionCode(context);
                LogUtil.i(logTag,"hasApkConfigInfo fullFixApkVersion: "+fullFixApkVersion);
                LogUtil.i(logTag,"hasApkConfigInfo appVersionCode: "+appVersion);

                int apkVersionCode=apkConfigInfoJOBj.getInt("new_apk_version_code");
                int apkBaseVersionCode = apkConfigInfoJOBj.getInt("old_apk_version_code");
                LogUtil.i(logTag,"hasApkConfigInfo apkVersionCode: "+apkVersionCode);
                LogUtil.i(logTag,"hasApkConfigInfo apkBaseVersionCode: "+apkBaseVersionCode);

                int soVersionCode = configInfo.getInt("so_version_code");
                int soBaseVersionCode=configInfo.getInt("base_apk_version_code");
                LogUtil.i(logTag,"hasApkConfigInfo soVersionCode: "+soVersionCode);
                LogUtil.i(logTag,"hasApkConfigInfo soBaseVersionCode: "+soBaseVersionCode);
                // Stale slot data: the whole so directory is wiped, the other slot included,
                // before returning 0.
                if (Math.max(apkBaseVersionCode,soBaseVersionCode)<appVersion){
                    LogUtil.i(logTag,"hasApkConfigInfo The currently installed version is up to date");
                    clearSoConfig(context);
                    return 0;
                }
                // On a failed Unity check this returns 0 at once without trying the other slot.
                if (soBaseVersionCode>apkBaseVersionCode && soBaseVersionCode==appVersion){
                    if (isUnity) {
                        // check of version for the project in unity
                        boolean hasMatchedVersion = curVersionUnity != 0 && appVersion == curVersionUnity;
                        if (!hasMatchedVersion) {
                            LogUtil.e(logTag, "hasFullConfigInfo -> 0: failed to match version in unity project");
                            return 0;
                        }
                    }

                    LogUtil.i(logTag,"hasApkConfigInfo The so base version is higher than the whole package, and is equal to the current base");
                    String currentCtrl=configInfo.getString("current_ctrl");
                    File common=SoFixBaseUtils.getSoFixRootDir(context);
                    File currentConfig=FileProcessingUtils.getFileFromPaths(common.getAbsolutePath(), currentCtrl, "unifixSoConfig.info");
                    File commonFile=new File(common,"unifixSoConfig.info");

                    // The slot config overwrites the root config without the so-version comparison
                    // that copySoConfigInfo makes; if the copy fails the loop moves on to the next
                    // slot.
                    boolean copied=FileProcessingUtils.copyFile(currentConfig,commonFile);
                    if (copied){
                        int soVersion = configInfo.getInt("so_version_code");
                        SoFixBaseUtils.soOverlayInstalled = true;
                        SoFixBaseUtils.soVersionCode = soVersion;
                        SoFixBaseUtils.lastSoRunningVersionCode = configInfo.getInt("last_so_running_version_code");
                        SoFixBaseUtils.engineVersion=configInfo.optString("engine_version");
                        return 1;
                    }
                    continue;
                }else if(apkBaseVersionCode>soBaseVersionCode && apkBaseVersionCode==appVersion){
                    LogUtil.i(logTag,"hasApkConfigInfo The basic version of the whole package is higher than that of so, and is equal to the current base");
                    // The so hotfix is older than the apk hotfix it would sit beside, so all so
                    // data is removed.
                    clearSoConfig(context);
                    return 2;
                }else if(apkBaseVersionCode==soBaseVersionCode && apkBaseVersionCode==appVersion) {
                    LogUtil.i(logTag, "hasApkConfigInfo The versions are all the same, and it needs to be judged");
                    if (apkVersionCode<soVersionCode){
                        LogUtil.i(logTag,"hasApkConfigInfo so version is higher, need to check so full base version");
                        if (fullFixApkVersion==apkVersionCode){
                            LogUtil.i(logTag,"hasApkConfigInfo so hot fix base on apk hotfix, apk hotfix first");
                            // An is_rollback value of 1 in the apk config suppresses mode 3; an
                            // absent key counts as 0.
                            int rollbackFlag = apkConfigInfoJOBj.optInt("is_rollback", 0);
                            LogUtil.i(logTag, "hasApkConfigInfo isRollback: " + rollbackFlag);
                            if (rollbackFlag != 1){
                                if (isUnity) {
                                    // check of version for the project in unity
                                    boolean hasMatchedVersion = curVersionUnity != 0 && fullFixApkVersion == curVersionUnity;
                                    if (!hasMatchedVersion) {
                                        LogUtil.e(logTag, "hasFullConfigInfo -> 1: failed to match version in unity project");
                                        return 0;
                                    }
                                }

                                String currentCtrl = configInfo.getString("current_ctrl");

                                File common = SoFixBaseUtils.getSoFixRootDir(context);
                                // copySoConfigInfo also reports success when the root already has
                                // an equal or higher so version, so 3 is returned in both cases.
                                if (copySoConfigInfo(context, configInfo, FileProcessingUtils.getFileFromPaths(common.getAbsolutePath(), currentCtrl, "unifixSoConfig.info"))) {
                                    return 3;
                                }
                                LogUtil.i(logTag, "hasFullConfigInfo -> no so hotfix after apk hotfix");
                            }
                        }else{
                            LogUtil.i(logTag,"hasFullConfigInfo -> no so hotfix after apk hotfix");
                        }
                    }else{
                        LogUtil.i(logTag,"hasFullConfigInfo -> no so hotfix after apk hotfix");
                    }
                    // Every path through the equal-base branch that does not return 3 clears the
                    // so directory.
                    clearSoConfig(context);
                    return 0;
                }else{
                    // Reached on base mismatches, e.g. app 100, so base 110, apk base 90. A slot
                    // whose base is ahead of the app and that is flagged
                    // so_fix_after_overlay_install is left in place and the next slot is checked;
                    // anything else returns 0 without clearing.
                    if (soBaseVersionCode > appVersion && configInfo.optBoolean("so_fix_after_overlay_install")
                    ){
                        LogUtil.i(logTag, "hasApkConfigInfo base on install");
                        continue;
                    }
                    LogUtil.i(logTag,"hasApkConfigInfo almost return 0");
                    return 0;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(logTag, "hasFullConfigInfo JSONException: " + e.getMessage());
        }
        LogUtil.i(logTag,"hasApkConfigInfo finally return 0");
        return 0;
    }

    // @returnVal: path of the current ctrl's lib dir
    public synchronized static String resolveSubprocessSoDir(Context context, boolean isUnity, int curVersionUnity, boolean isMainProcess){
        // Serves both process kinds. It returns root/<ctrl>/lib for a slot whose base and full_fix
        // versions both equal the installed app version, or null otherwise. The subprocess branch
        // only reads the root config; the main-process branch promotes through copySoConfigInfo.
        LogUtil.i(logTag,"noFullConfigInfo");
        if (!isMainProcess){
            try{
                File fSoConfig=getSoConfigFile(context);
                if (!fSoConfig.exists()){
                    return null;
                }
                // When readJsonObject yields null, the getInt call below throws and the catch
                // turns that into a null result.
                JSONObject configJOBj=FileProcessingUtils.readJsonObject(fSoConfig);

                int baseVersionCode = configJOBj.getInt("base_apk_version_code");
                int appVersionCode=UniFixUtils.getAppVersionCode(context);
                int fullFixApkVersion=configJOBj.getInt("full_fix_apk_version_code");

                // Example: app 100, base 100, full_fix 100 returns the lib dir; full_fix 105
                // returns null.
                if (appVersionCode == baseVersionCode && fullFixApkVersion == appVersionCode){
                    if (isUnity) {
                        // check of version for the project in unity
                        boolean hasMatchedVersion = curVersionUnity != 0 && fullFixApkVersion == curVersionUnity;
                        if (!hasMatchedVersion) {
                            LogUtil.e(logTag, "noFullConfigInfo -> failed to match version in unity project in subprocess");
                            return null;
                        }
                    }
                    String ctrl=configJOBj.getString("current_ctrl");
                    LogUtil.d(logTag, "noFullConfigInfo -> subprocess ctrl: " + ctrl);
                    File common=SoFixBaseUtils.getSoFixRootDir(context);
                    return FileProcessingUtils.joinPaths(common.getAbsolutePath(), ctrl, "lib");
                }
            }
            catch (Exception e){
                if (LogUtil.isDebug){
                    e.printStackTrace();
                }
            }
            return null;
        }
        List<JSONObject> configJOBjList=SoFixBaseUtils.getConfigs(context);
        for (JSONObject configJOBj:configJOBjList){
            if (configJOBj ==null) {
                continue;
            }
            // The try is per slot, so a malformed slot is logged and the next one is tried, unlike
            // the single outer try in resolveSoHotFixMode.
            try{
                if (configJOBj.getInt("so_fix_flag")!=1){
                    continue;
                }
                int baseVersionCode = configJOBj.getInt("base_apk_version_code");
                int appVersionCode=UniFixUtils.getAppVersionCode(context);
                int fullFixApkVersion=configJOBj.getInt("full_fix_apk_version_code");
                LogUtil.i(logTag,"baseVersionCode: "+baseVersionCode+" appVersionCode: "+appVersionCode);
                if (appVersionCode == baseVersionCode && fullFixApkVersion == appVersionCode){
                    if (isUnity) {
                        // check of version for the project in unity
                        boolean hasMatchedVersion = curVersionUnity != 0 && fullFixApkVersion == curVersionUnity;
                        if (!hasMatchedVersion) {
                            LogUtil.e(logTag, "noFullConfigInfo -> failed to match version in unity project");
                            return null;
                        }
                    }
                    String currentCtrl=configJOBj.getString("current_ctrl");
                    File common=SoFixBaseUtils.getSoFixRootDir(context);

                    File currentConfig=FileProcessingUtils.getFileFromPaths(common.getAbsolutePath(), currentCtrl, "unifixSoConfig.info");

                    boolean copied=copySoConfigInfo(context, configJOBj, currentConfig);
                    // A failed promotion falls through to the next slot instead of returning.
                    if (copied){
                        return FileProcessingUtils.joinPaths(common.getAbsolutePath(), currentCtrl, "lib");
                    }
                }else {
                    // A non-matching slot without so_fix_after_overlay_install triggers
                    // clearSoConfig, which deletes the whole so directory, the other slot
                    // included. The loop then continues with the already-loaded config objects.
                    if (!configJOBj.optBoolean("so_fix_after_overlay_install")) {
                        clearSoConfig(context);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e(logTag, "noFullConfigInfo iter JSONException: " + e.getMessage());
            }

        }

        return null;
    }


    /**
     * Swaps the two slot names: "castor" becomes "pollux", and any other value, "pollux" included,
     * becomes "castor". A null argument throws NullPointerException.
     */
    public static String getReadyCtrl(String currentCtrl) {
        LogUtil.i(logTag, "getReadyCtrl");
        return currentCtrl.equals("castor")? "pollux":"castor";
    }

    private static String getCurrentCtrl(JSONObject commonConfig){
        return FileProcessingUtils.getStringFromJson(commonConfig, "current_ctrl");
    }

    /**
     * Deletes the so root directory and everything under it, the other-config file included. On
     * API 21 and later it then rewrites that file with the device's supported ABIs under "abis".
     * Exceptions are logged and swallowed.
     */
    private static void clearSoConfig(Context context) {
        try {
            LogUtil.i(logTag, "clearSoConfig");
            SoFixBaseUtils.clearSoDir(context, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                JSONArray abiList = new JSONArray();
                String[] abis = Build.SUPPORTED_ABIS;
                for (String abi: abis){
                    abiList.put(abi);
                }
                // record the abis supported by the device
                putOtherConfigValue(context, "abis", abiList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized boolean updateMainConfigMap(Context context, HashMap<String, Object> otherConfigMap) {
        // Merges the map into the root config; the null, create and overwrite rules are those of
        // putConfigMap.
        return SoFixBaseUtils.putConfigMap(SoFixBaseUtils.getSoConfigFile(context), otherConfigMap);
    }

    /**
     * Deletes the so root directory; entries named in keep are left in place, and with no names the root itself goes too.
     */
    public static boolean clearSoDir(Context context, HashSet<String> keep){
        // Names in keep match only direct children of the root, and children not kept are removed
        // in full.
        return deleteDirExcept(getSoFixRootDir(context), keep);
    }

    /**
     * Returns true only when root/<current_ctrl>/lib/<current_abi> lists at least one entry, which
     * may itself be a directory; a missing key or an empty or absent directory gives false.
     */
    private static boolean hasSoFiles(Context context, JSONObject configJOBj){
        try {
            File root = getSoFixRootDir(context);
            String ctrl = configJOBj.getString("current_ctrl");
            String abi = configJOBj.getString("current_abi");
            File soDir = new File(FileProcessingUtils.joinPaths(root.getAbsolutePath(), ctrl, "lib", abi));
            if (soDir.exists()){
                String[] files = soDir.list();
                if (files != null && files.length > 0){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Promotes a slot config to the root unless the root already carries a higher so version.
     * Example: root 5 and slot 7 copies the slot file. Root 7 and slot 7 or 5 keeps the root file,
     * but the static fields are still set from the slot config and true is returned. False only
     * when a copy fails or an exception is thrown.
     */
    private static synchronized boolean copySoConfigInfo(Context context, JSONObject configInfoJOBj, File prepareConfig){
        LogUtil.i(logTag, "copySoConfigInfo");
        try {
            File mainConfig = getSoConfigFile(context);
            int newSoVersion = configInfoJOBj.getInt("so_version_code");
            if (mainConfig.exists()){
                //compare version and use higher one
                JSONObject mainConfigJOBj = FileProcessingUtils.readJsonObject(mainConfig);
                // An existing but unreadable root config leaves mainConfigJOBj null; the getInt
                // call then throws and the method returns false.
                int mainSoVersion = mainConfigJOBj.getInt("so_version_code");
                LogUtil.i(logTag, "copySoConfigInfo exists, mainSoVersion: " + mainSoVersion + " newSoVersion: " + newSoVersion);
                if (mainSoVersion < newSoVersion){
                    boolean copyConfig = FileProcessingUtils.copyFile(prepareConfig, mainConfig);
                    if (copyConfig) {
                        soOverlayInstalled = true;
                        SoFixBaseUtils.soVersionCode = newSoVersion;
                        SoFixBaseUtils.lastSoRunningVersionCode = configInfoJOBj.getInt("last_so_running_version_code");
                        SoFixBaseUtils.engineVersion=configInfoJOBj.optString("engine_version");
                        return true;
                    }
                }
                else {
                    soOverlayInstalled = true;
                    SoFixBaseUtils.soVersionCode = newSoVersion;
                    SoFixBaseUtils.lastSoRunningVersionCode = configInfoJOBj.getInt("last_so_running_version_code");
                    SoFixBaseUtils.engineVersion=configInfoJOBj.optString("engine_version");
                    return true;
                }
            }
            else {
                LogUtil.i(logTag, "copySoConfigInfo not exists");
                // With no root config yet, the slot config is copied as it stands.
                boolean copyConfig = FileProcessingUtils.copyFile(prepareConfig, mainConfig);
                if (copyConfig){
                    soOverlayInstalled = true;
                    SoFixBaseUtils.soVersionCode = newSoVersion;
                    SoFixBaseUtils.lastSoRunningVersionCode = configInfoJOBj.getInt("last_so_running_version_code");
                    SoFixBaseUtils.engineVersion=configInfoJOBj.optString("engine_version");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, "copySoConfigInfo Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Calls deleteDirExcept with no exceptions, and that method calls back here for each child, so
     * nested entries are always removed in full.
     */
    public static boolean deleteRecursively(File f){
        return deleteDirExcept(f, null);
    }

    public static synchronized boolean putSoConfigValue(File targetFile, String key, Object value) {
        LogUtil.i(logTag, "updateUniFixSoConfigInfo file exists: " + targetFile.exists());
        JSONObject jsonObject = null;
        // Read-modify-write of the whole file: a missing file starts as an empty object. An
        // existing file that reads as null makes the method return false without writing.
        if (!targetFile.exists()){
            jsonObject = new JSONObject();
        }
        else {
            jsonObject = FileProcessingUtils.readJsonObject(targetFile);
        }

        if (jsonObject == null) {
            LogUtil.e(logTag, "updateUniFixSoConfigInfo jsonObject null");
            return false;
        }
        try {
            jsonObject.put(key, value);

            return FileProcessingUtils.writeJson(targetFile, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.i(logTag, "updateUniFixSoConfigInfo JSONException: " + e.getMessage());
        }

        return false;
    }

    /**
     * Merges every map entry into the target file. A null map counts as success and touches
     * nothing. A missing file is created empty first, and a failed createNewFile or an IOException
     * returns false. Existing keys are overwritten by the map's values, and Android's
     * JSONObject.put drops a key whose value is null.
     */
    public static synchronized boolean putConfigMap(File targetFile, HashMap<String, Object> map) {
        LogUtil.i(logTag, "updateUniFixSoConfigInfoBaseMap");
        if (map == null) {
            // success operation when nothing inserted
            return true;
        }

        // canReturn only mirrors !result, so both mean the file could not be created.
        boolean canReturn = false;
        boolean result = true;
        if (!targetFile.exists()) {
            try {
                result = targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(logTag, "updateUniFixSoConfigInfoBaseMap IOException: " + e.getMessage());
                result = false;
            }
        }
        if (!result) {
            canReturn = true;
        }

        if (canReturn) {
            return false;
        }

        JSONObject jsonObject = FileProcessingUtils.readJsonObject(targetFile);
        if (jsonObject == null) {
            return false;
        }
        result = false;
        try {
            for (String key : map.keySet()) {
                jsonObject.put(key, map.get(key));
            }
            result = FileProcessingUtils.writeJson(targetFile, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(logTag, "updateUniFixSoConfigInfoBaseMap JSONException: " + e.getMessage());
        }

        return result;
    }

    /**
     * delete directory except some files
     */
    private static boolean deleteDirExcept(File dir, HashSet<String> except) {

        // A path that no longer exists counts as deleted.
        if (!dir.exists()){
            return true;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                // Deletion stops at the first failure, so the children already removed stay gone
                // and later ones are left untouched.
                for (String child : children) {
                    if (except == null || !except.contains(child)) {
                        boolean success = deleteRecursively(new File(dir, child));
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
        }

        // With an exception set, the directory itself and the listed children remain. A plain file
        // passed with a non-null set is left as well and true is returned.
        if (except == null) {
            return dir.delete();
        }
        return true;
    }

    /**
     * Returns null when the root config is missing or unreadable or lacks the key; otherwise the
     * raw JSON value, which may be a nested object or array.
     */
    public static synchronized Object getSoConfigInfoByKey(Context context, String key) {
        LogUtil.i(logTag, "getSoConfigInfoByKey");
        JSONObject configObj = getSoConfigContent(context);
        if (configObj == null){
            return null;
        }
        try {
            if (configObj.has(key)){
                return configObj.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(logTag, "getSoConfigInfoByKey JSONException: " + e.getMessage());
        }
        return null;
    }

    private synchronized static boolean soConfigExists(Context context){
        return getSoConfigFile(context).exists();
    }

    public synchronized static boolean putSoConfigInfo(Context context, String key, Object val){
        return putSoConfigValue(getSoConfigFile(context), key, val);
    }

    /**
     * Not synchronized, unlike putOtherConfigValue. Returns null when the file yields no object or
     * lacks the key.
     */
    public static Object getOtherConfigValue(Context context, String key){
        File configFile = getOtherConfigFile(context);
        JSONObject configJOBj = FileProcessingUtils.readJsonObject(configFile);
        if (configJOBj != null){
            if (configJOBj.has(key)){
                try {
                    return configJOBj.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static synchronized boolean deleteSoConfigInfo(Context context){
        return getSoConfigFile(context).delete();
    }

    /**
     * Unlike putSoConfigValue, a null read starts a fresh object, so a file that reads as null is
     * replaced by one holding only this key.
     */
    public static synchronized boolean putOtherConfigValue(Context context, String key, Object val){
        File configFile = getOtherConfigFile(context);
        JSONObject configJOBj = FileProcessingUtils.readJsonObject(configFile);
        if (configJOBj == null){
            configJOBj = new JSONObject();
        }
        try {
            configJOBj.put(key, val);
            return FileProcessingUtils.writeJson(configFile, configJOBj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getCurrentCtrlFromConfig(Context context) {
        JSONObject configContent = getSoConfigContent(context);
        return FileProcessingUtils.getStringFromJson(configContent, "current_ctrl");
    }

    private static synchronized JSONObject readCtrlConfig(Context context, String ctrl) {
        // Slot configs live at root/<ctrl>/unifixSoConfig.info; a missing file gives null, and
        // readJsonObject decides what an unreadable one gives.
        File ctrlConfigFile = FileProcessingUtils.getFileFromPaths(getSoFixRootDir(context).getAbsolutePath(), ctrl, "unifixSoConfig.info");
        if (!ctrlConfigFile.exists()) {
            return null;
        }
        return FileProcessingUtils.readJsonObject(ctrlConfigFile);
    }

    /**
     * Reads the version code of an archive on disk through PackageManager.getPackageArchiveInfo.
     * It returns 0 when context is null or the archive cannot be parsed. On API 28 and later the
     * long version code is cast to int, which keeps only its low 32 bits.
     */
    private static int getApkVersionCode(Context context, String apkPath) {
        if (context == null) {
            return 0;
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (packageInfo == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? packageInfo.versionCode : (int) packageInfo.getLongVersionCode();
    }

    // the ctrl config with the higher so version and so files present comes first
    public static synchronized List<JSONObject> getConfigs(Context context) {
        // Always returns exactly two entries, castor and pollux, and either may be null when its
        // config file is absent. Pollux goes first only when its so version is strictly greater; a
        // tie keeps castor first. Example: castor 3 and pollux 5, both with so files, gives
        // [pollux, castor]; pollux 5 with an empty lib dir counts as 0 and gives [castor, pollux].
        LogUtil.i(logTag, "getConfigs");
        JSONObject castorConfig = readCtrlConfig(context, "castor");
        JSONObject polluxConfig = readCtrlConfig(context, "pollux");
        List<JSONObject> configs = new ArrayList<>();
        int castorSoVersion = 0;
        if (castorConfig != null) {
            try {
                // A slot with no files in lib/<current_abi> counts as version 0 whatever its
                // config says, which pushes it behind a slot that has files.
                if (hasSoFiles(context, castorConfig)) {
                    castorSoVersion = castorConfig.getInt("so_version_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(logTag, "noFullConfigInfo castorSoVersion JSONException: " + e.getMessage());
                castorSoVersion = 0;
            }
        }
        int polluxSoVersion = 0;
        try {
            if (polluxConfig != null && hasSoFiles(context, polluxConfig)) {
                polluxSoVersion = polluxConfig.getInt("so_version_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(logTag, "noFullConfigInfo polluxSoVersion JSONException: " + e.getMessage());
            polluxSoVersion = 0;
        }
        configs.add(castorConfig);
        if (polluxSoVersion > castorSoVersion) {
            configs.add(0, polluxConfig);
        } else {
            configs.add(polluxConfig);
        }
        return configs;
    }

    /**
     * Returns root/<current_ctrl>/lib from the root config. It returns null when the config is
     * missing, lacks current_ctrl, or names a slot whose lib directory does not exist.
     */
    public static synchronized String getSoFixSoDir(Context context){
        LogUtil.i(logTag, "getSoFixSoDir");
        try {
            JSONObject configInfoContentObj = getSoConfigContent(context);
            if (configInfoContentObj == null){
                LogUtil.w(logTag, "getSoFixSoDir configInfoContent: " + configInfoContentObj);
                return null;
            }
            String ctrl = configInfoContentObj.getString("current_ctrl");
            String soDir = FileProcessingUtils.joinPaths(getSoFixRootDir(context).getAbsolutePath(), ctrl, "lib");
            if (new File(soDir).exists()){
                return soDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, "getSoFixSoDir JSONException e:" + e.getMessage());
        }
        return null;
    }


    /**
     * Context.getDir creates the directory when it is absent, so callers get a real directory;
     * every path in this class hangs off it.
     */
    public static synchronized File getSoFixRootDir(Context context) {
        return context.getDir("so_uf",Context.MODE_PRIVATE);
    }

    public static synchronized File getSoConfigFile(Context context) {

        return new File(getSoFixRootDir(context), "unifixSoConfig.info");
    }

    /**
     * Reads the same file that getSoConfigFile points to; returns null when it does not exist.
     */
    public static synchronized JSONObject getSoConfigContent(Context context){
        LogUtil.i(logTag, "getUniFixSoConfigInfoContent");
        File soRootDir = getSoFixRootDir(context);
        File infoFile = new File(soRootDir, "unifixSoConfig.info");
        if (!infoFile.exists()) {
            LogUtil.w(logTag, "file do not exist");
            return null;
        }
        return FileProcessingUtils.readJsonObject(infoFile);

    }

    /**
     * Same as clearSoDir with no keep set, so the root directory itself is removed too.
     */
    public static boolean clearAllSoDirs(Context context){
        return clearSoDir(context, null);
    }

    /**
     * The other-config file sits beside the root config, so clearSoConfig deletes it together with
     * the slots.
     */
    public static File getOtherConfigFile(Context context) {
        File soRootDir = SoFixBaseUtils.getSoFixRootDir(context);
        return new File(soRootDir, "unifixSoOtherConfig.info");
    }

    /**
     * Deletes slot directories other than the root config's current_ctrl. It returns without
     * deleting anything when the root config or that key is missing. Plain files in the root are
     * never touched.
     */
    public static void cleanStaleCtrlDirs(Context context) {
        String currentCtrl = FileProcessingUtils.getStringFromJson(SoFixBaseUtils.getSoConfigContent(context), "current_ctrl");
        if (currentCtrl == null){
            return;
        }
        File soRootDir = SoFixBaseUtils.getSoFixRootDir(context);
        File[] ctrlList = soRootDir.listFiles();
        if (ctrlList != null){
            boolean deleteFlag = true;
            for (File child : ctrlList){
                if (child.isDirectory() && !child.getName().equals(currentCtrl)){
                    LogUtil.i(logTag, "not need ctrl(maybe)");
                    // Inverted sense: deleteFlag ends up true when the slot is kept and false when
                    // it is deleted.
                    deleteFlag = false;
                    JSONObject ctrlConfigJOBj = FileProcessingUtils.readJsonObject(new File(child, "unifixSoConfig.info"));
                    if (ctrlConfigJOBj != null && (ctrlConfigJOBj.optBoolean("so_fix_after_overlay_install") || ctrlConfigJOBj.optBoolean("so_fix_unity_not_running_yet"))){
                        deleteFlag = true;
                    }
                    LogUtil.i(logTag, "not need ctrl deleteFlag " + deleteFlag + " ctrl: " + child.getName());
                    // a non current ctrl marked as overlay installed or unity not running yet is kept
                    if (!deleteFlag){
                        SoFixBaseUtils.deleteRecursively(child);
                    }
                } else if (soOverlayInstalled && child.isDirectory() && child.getName().equals(currentCtrl)){
                    LogUtil.i(logTag, "ctrl after overlay install ");
                    File ctrlConfigFile = new File(child, "unifixSoConfig.info");
                    JSONObject ctrlConfigJOBj = FileProcessingUtils.readJsonObject(ctrlConfigFile);
                    if (ctrlConfigJOBj != null){
                        try {
                            boolean justFlag = ctrlConfigJOBj.optBoolean("so_fix_after_overlay_install", true);
                            if (justFlag){
                                ctrlConfigJOBj.put("so_fix_after_overlay_install", false);
                                FileProcessingUtils.writeString(ctrlConfigFile, ctrlConfigJOBj.toString());
                            }
                        } catch (Exception e){
                            LogUtil.i(logTag, "ctrl after overlay install exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }
}
