package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the reply fields of the UniSDK convention: respCode/respMsg say whether the call was
 * taken (0 success, 1 unknown methodId, 2 parameter error, 10000 unknown error), errorCode/errorMsg
 * how the work went.
 */
public class UniCallbackUtil {

    public static void injectParamError(UniCallbackInfo callbackInfo, String paramName) {
        callbackInfo.respCode = 2;
        callbackInfo.respMsg = "参数错误，请检查：" + paramName;
    }

    public static void injectRespInfo(JSONObject json, int respCode, String respMsg) throws JSONException {
        json.put("respCode", respCode);
        json.put("respMsg", respMsg);
    }

    public static void injectRespSuccess(JSONObject json) throws JSONException {
        injectRespInfo(json, 0, "success");
    }

    public static void injectErrorInfo(JSONObject json, int errorCode, String errorMsg) throws JSONException {
        json.put("errorCode", errorCode);
        json.put("errorMsg", errorMsg);
    }

    public static void injectNoError(JSONObject json) throws JSONException {
        injectErrorInfo(json, 0, "");
    }

    public static void injectExceptionInfo(JSONObject json, Exception e) throws JSONException {
        injectErrorInfo(json, 1, String.valueOf(e));
    }
}
