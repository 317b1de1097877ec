/*
 * Sets up a plugin manager as a secondary UniSDK channel. init turns on plugin debug logging when
 * either a config flag or a marker file asks for it, chooses a text-server flag and reports
 * success. extendFunc forwards updateConfig requests. The server flag is derived from the main
 * channel name or the ReleaseArea property, and a non-empty DYNAMIC_TEXT_DOMAIN overrides both.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgplugin extends SdkBase {
    private static final String TAG = "UniSDK Ngplugin";
    private static final String CHANNEL = "channel_ngplugin";
    private static final String DYNAMIC_TEXT_DOMAIN = "DYNAMIC_TEXT_DOMAIN";
    private static final String NGPLUGIN_DEBUG_LOG = "NGPLUGIN_DEBUG_LOG";

    public SdkNgplugin(Context context) {
        super(context);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * The listener is called directly on the calling thread and must not be null.
     */
    public void init(OnFinishInitListener onFinishInitListener) {
        boolean selfDebugMode = isDebug();
        UniSdkUtils.d(TAG, "selfDebugMode: " + selfDebugMode);
        if (selfDebugMode) {
            PluginLogger.setDebug(true);
        }

        String channel = SdkMgr.getInst().getChannel();
        String serverFlag;
        String propStr = SdkMgr.getInst().getPropStr("DYNAMIC_TEXT_DOMAIN", "");

        // netease_global also contains netease, so it must be tested first. For example,
        // "netease_global_x" gives "9", "netease_a" gives "8", and any other channel takes
        // ReleaseArea, which may be null.
        if (channel.contains("netease_global")) {
            serverFlag = "9";
        } else if (channel.contains("netease")) {
            serverFlag = "8";
        } else {
            serverFlag = SdkMgr.getInst().getPropStr("ReleaseArea");
        }

        // A non-empty DYNAMIC_TEXT_DOMAIN replaces whichever flag was chosen above.
        if (!TextUtils.isEmpty(propStr)) {
            serverFlag = propStr;
        }

        PluginManager.setTextServerFlag(serverFlag);
        UniSdkUtils.d(TAG, "set ngplugin server flag: " + serverFlag);
        onFinishInitListener.finishInit(0);
    }

    /**
     * Only an exact, case-sensitive updateConfig is forwarded, and it receives the whole JSON,
     * methodId included. A NullPointerException from parsing or from updateConfig is caught and
     * only logged.
     */
    public void extendFunc(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String methodId = json.optString("methodId");
            UniSdkUtils.i(TAG, "extendFunc:" + methodId);
            if ("updateConfig".equals(methodId)) {
                PluginManager.updateConfig(json);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }

    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public void upLoadUserInfo() {
    }

    public void openManager() {
    }

    public void login() {
    }

    public void logout() {
    }

    public String getChannel() {
        return "channel_ngplugin";
    }

    public String getSDKVersion() {
        return PluginManager.getVersion();
    }

    public String getUniSDKVersion() {
        // Appends the character 1 to the version text; for example "2.0" becomes "2.01".
        return PluginManager.getVersion() + "1";
    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    /**
     * True when NGPLUGIN_DEBUG_LOG is exactly "1" or the marker file exists.
     */
    private static boolean isDebug() {
        return isConfigDebugLog() || isFileDebugLog();
    }

    private static boolean isConfigDebugLog() {
        String debugLog = SdkMgr.getInst().getPropStr("NGPLUGIN_DEBUG_LOG");
        return "1".equals(debugLog);
    }

    /**
     * Checks for <external storage>/.data/ntUniSDK/ngplugin/debug_log. Unmounted storage and any
     * exception both count as false.
     */
    private static boolean isFileDebugLog() {
        try {
            if (Environment.getExternalStorageState().equals("mounted")) {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".data" + File.separator + "ntUniSDK" + File.separator + "ngplugin" + File.separator + "debug_log";
                if ((new File(filePath)).exists()) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
