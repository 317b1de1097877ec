/*
 * Fetches device identifiers and zone data by sending a one-field JSON request, {"methodId":
 * name}, to the modules manager's deviceInfo function under a fixed source name. The string reply
 * is returned unchanged, with no null or empty check. Only the model is read directly from Build.
 * The UDID, time zone and area zone getters also log their result at info level.
 */
package com.netease.ntunisdk;

import android.content.SharedPreferences;
import android.os.Build;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnisdkDeviceUtil {
    private static SharedPreferences sharedPreferences;

    /**
     * Sent as the first extendFunc argument on every request in this class.
     */
    private static final String source = "netease_one_pass";
    private static final String TAG = "UnisdkDeviceUtil";

    public static String getUnisdkAndroidId() {
        UniSdkUtils.d(TAG, "getUnisdkAndroidId");

        JSONObject extendParam = new JSONObject();
        // The catch only prints; if put ever failed, the request would go out as an empty object.
        try {
            extendParam.put("methodId", "getUnisdkDeviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
    }

    public static String getMobileIMEI() {
        JSONObject extendParam = new JSONObject();
        try {
            extendParam.put("methodId", "getImei");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
    }

    /**
     * Read straight from Build.MODEL, with no modules manager call.
     */
    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMacAddress() {
        JSONObject extendParam = new JSONObject();
        try {
            extendParam.put("methodId", "getMacAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
    }

    public static String getLocalIpAddress() {
        JSONObject extendParam = new JSONObject();
        try {
            extendParam.put("methodId", "getLocalIpAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
    }

    /**
     * Same methodId that the tracking events use for deviceId, but sent under this class's source
     * name and not the one used there.
     */
    public static String getUDID() {
        JSONObject extendParam = new JSONObject();
        try {
            extendParam.put("methodId", "getUDID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
        // The raw identifier is written to the info log.
        UniSdkUtils.i(TAG, "getUDID: " + result);
        return result;
    }

    public static String getTimeZone() {
        JSONObject extendParam = new JSONObject();
        try {
            extendParam.put("methodId", "getTimeZone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
        UniSdkUtils.i(TAG, "getTimeZone: " + result);
        return result;
    }

    public static String getAreaZone() {
        JSONObject extendParam = new JSONObject();
        try {
            extendParam.put("methodId", "getAreaZone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
        UniSdkUtils.i(TAG, "getAreaZone: " + result);
        return result;
    }

    /**
     * Unlike the other getters, the modules manager call sits inside the try, so any exception
     * from it yields an empty string instead of propagating to the caller.
     */
    public static String getTransId() {
        try {
            JSONObject extendParam = new JSONObject();
            extendParam.put("methodId", "getTransId");
            return ModulesManager.getInst().extendFunc(source, "deviceInfo", extendParam.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
