package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

/**
 * Takes the game's extendFunc calls for this channel, hands them to UniCcMomentImplV2 and sends
 * the reply at once, unless the call cleared callbackNow to reply later itself. A call that names
 * another channel is not this channel's; one with no channel and a methodId not handled here is
 * left to the other channels.
 */
public class UniCcMomentImpl {
    private static final String TAG = "UniCcMomentImpl";

    private final SdkBase sdkInst;
    private final UniCcMomentImplV2 impl;

    public UniCcMomentImpl(SdkBase sdkInst, Activity activity) {
        this.sdkInst = sdkInst;
        this.impl = new UniCcMomentImplV2(sdkInst, activity);
    }

    public void extendFunc(String jsonParam, Object... objects) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonParam);
            String channel = jsonObject.optString("channel");
            if (!TextUtils.isEmpty(channel) && !sdkInst.getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            String methodId = jsonObject.optString("methodId");
            CmLog.d(TAG, "extendFunc", methodId);
            UniCallbackInfo callbackInfo = new UniCallbackInfo();
            if (!impl.extendFunc(jsonObject, methodId, callbackInfo, objects)) {
                if (TextUtils.isEmpty(channel)) {
                    return;
                }
                callbackInfo.respCode = 1;
                callbackInfo.respMsg = "methodId not exist";
            }
            if (callbackInfo.callbackNow) {
                UniCallbackUtil.injectRespInfo(jsonObject, callbackInfo.respCode, callbackInfo.respMsg);
                UniCallbackUtil.injectErrorInfo(jsonObject, callbackInfo.errorCode, callbackInfo.errorMsg);
                sdkInst.extendFuncCall(jsonObject.toString());
            }
        } catch (Exception e) {
            CmLog.logException(TAG, "extendFunc", e);
            if (jsonObject != null) {
                try {
                    UniCallbackUtil.injectRespInfo(jsonObject, 10000, "未知错误");
                    UniCallbackUtil.injectExceptionInfo(jsonObject, e);
                    sdkInst.extendFuncCall(jsonObject.toString());
                } catch (Exception ignored) {
                    // the reply can't be written
                }
            }
        }
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        impl.sdkOnActivityResult(requestCode, resultCode, data);
    }

    public void exit() {
        impl.exit();
    }
}
