/*
 * Rolls back a hot-fix update on the device by recording the current apk and so patch versions as
 * ignored in VerInfoStore and writing rollback flags into their stored configs. reset runs the apk
 * step through resetApk and then repeats the so step inline, and it succeeds only when both steps
 * do. A step fails on a missing property, a failed store or an unwritable config, and succeeds at
 * once when there is nothing to roll back.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerInfoStore;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlLocalState {
    private static final String TAG = "ControlLocalState";

    public ControlLocalState() {
    }

    // Rolls back both the apk and the so patch state.
    public static boolean reset(Context context) {
        Logger2.logDebug("ControlLocalState", "reset ->");
        // The apk result is saved before the so step runs, so both rollbacks are attempted even if
        // the apk one fails.
        boolean isResetApkSucc = ControlLocalState.resetApk(context);
        Logger2.logDebug("ControlLocalState", "resetSo ->");
        boolean isResetSoSucc = true;
        File soDir = SoFixUtils.getSoConfigFile(context);
        // No so config file means no so patch was applied, which counts as a successful rollback.
        if(!soDir.exists()) {
            isResetSoSucc = true;
        }
        else {
            Object soVersionCode = SoFixUtils.getSoConfigInfoByKey(context, "so_version_code");
            // A missing so_version_code or a failed ignore-version write gives false; otherwise
            // the result is whether the go-back flag of 1 was written to the so config.
            isResetSoSucc = soVersionCode == null || !VerInfoStore.setSoIgnoreVersion(context, (int) soVersionCode) ? false : SoFixBaseUtils.putSoConfigInfo(context, "so_fix_version_need_go_back", Integer.valueOf(1));
        }

        return isResetSoSucc && isResetApkSucc;
    }

    // Marks the current apk version as ignored and flags the stored apk config as rolled back.
    public static boolean resetApk(Context context) {
        Logger2.logDebug("ControlLocalState", "resetApk ->");
        int curApkVersionCode = ShareFunc.getPropInt("version_code", 0);
        int baseApkVersionCode = ShareFunc.getPropInt("base_version_code", 0);
        Logger2.logDebug("ControlLocalState", "resetApk -> versionCode: " + curApkVersionCode + " ; baseVersionCode: " + baseApkVersionCode);
        // Because 0 is the default passed to getPropInt, an absent or zero version makes the
        // rollback fail.
        if(curApkVersionCode == 0) {
            return false;
        }

        if(baseApkVersionCode == 0) {
            return false;
        }

        // Equal versions mean the base apk is already running, so there is nothing to roll back:
        // 100 over base 100 returns true, while 105 over base 100 goes on to ignore 105.
        if(curApkVersionCode == baseApkVersionCode) {
            return true;
        }

        // The ignore-version entry is written before the config file is touched, so a failed write
        // leaves the config unflagged.
        if(!VerInfoStore.setApkIgnoreVersion(context, curApkVersionCode)) {
            return false;
        }

        File unifixConfigFile = new File(new File(UniFixUtils.getDir(context)), "unifixApkConfig.info");
        if(!unifixConfigFile.exists()) {
            return true;
        }

        JSONObject unifixConfigJsonObj = FileProcessingUtils.readJsonObject(unifixConfigFile);
        if(unifixConfigJsonObj == null) {
            return false;
        }

        try {
            // is_rollback is set to 1, and the result is whether the whole object was written
            // back.
            unifixConfigJsonObj.put("is_rollback", 1);
            return FileProcessingUtils.writeJson(unifixConfigFile, unifixConfigJsonObj);
        }
        catch(JSONException e) {
            e.printStackTrace();
            Logger2.logInfo("ControlLocalState", "resetApk JSONException: " + e.getMessage());
        }

        return false;
    }

    // Marks the current so patch version as ignored and requests a rollback.
    private static boolean resetSo(Context context) {
        Logger2.logDebug("ControlLocalState", "resetSo ->");
        File soDir = SoFixUtils.getSoConfigFile(context);
        if(!soDir.exists()) {
            return true;
        }

        Object soVersionCode = SoFixUtils.getSoConfigInfoByKey(context, "so_version_code");
        return soVersionCode == null ? false : (!VerInfoStore.setSoIgnoreVersion(context, (int) soVersionCode) ? false : SoFixBaseUtils.putSoConfigInfo(context, "so_fix_version_need_go_back", Integer.valueOf(1)));
    }
}
