package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/** Tells the game's login listener a result that the user's answer to a dialog decided. */
public class SdkUserCallBackHolder {
    private static final String TAG = "UniSDK UserCallBack";

    public static void loginCallBack(int code, JSONObject error, boolean fromDialog) {
        UniSdkUtils.i(TAG, "loginCallBack " + code + " " + error + (fromDialog ? " (dialog)" : ""));
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        if (sdk != null) {
            sdk.loginDone(code);
        }
    }
}
