/*
 * Reports whether this process's cgroup file contains "isulad" or "anco", which is the test this
 * code uses for HarmonyOSJoyRun. The answer is cached in a static field, published to SdkMgr as
 * IS_OHOS "1" or "0", and returned to the caller as a boolean "result" with SUCCESS.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class HarmonyOSJoyRun implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "HarmonyOSJoyRun";
    private static final String[] METHODIS = new String[]{"isHarmonyOSJoyRun"};

    /**
     * Null until the first check; after that it holds the cached answer, so the file is read at
     * most once per process.
     */
    private static Boolean isHarmonyOSJoyRun = null;

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {}

    @Override
    public void extendFunc(String methodId, final JSONObject object, final SdkBase sdkBase, final Context context) {
        try {
            UniSdkUtils.i(TAG, "isHarmonyOSJoyRun");
            object.put("result", isHarmonyOSJoyRun(sdkBase, object));
            ExtendCode.formatResult(object, ExtendCode.SUCCESS);
            sdkBase.extendFuncCall(object.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Synchronized on the class so concurrent first calls do not both read the file. Example: a
     * line containing "anco" returns true at once; reaching the end of the file, or hitting an
     * IOException, caches false.
     */
    public synchronized static boolean isHarmonyOSJoyRun(SdkBase sdkBase, JSONObject object) {
        if (isHarmonyOSJoyRun != null) {
            return isHarmonyOSJoyRun;
        }

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/self/cgroup"))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                UniSdkUtils.d(TAG,"isHarmonyOSJoyRun: " + line);
                if (line.contains("isulad") || line.contains("anco")) {
                    isHarmonyOSJoyRun = true;
                    // If SdkMgr does not exist yet, only the cache is set, and IS_OHOS is not
                    // written on later calls because the cached value returns first.
                    if (SdkMgr.getInst() != null) {
                        SdkMgr.getInst().setPropStr("IS_OHOS", "1");
                    }
                    return true;
                }
            }
        } catch (IOException e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }

        isHarmonyOSJoyRun = false;
        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().setPropStr("IS_OHOS", "0");
        }
        return false;
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {

    }
}
