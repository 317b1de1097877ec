package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * A feature that answers its method ids at once: the answer is put into the request, which becomes the reply
 * (respCode 0, or UNKNOWN_ERROR when answering throws).
 */
abstract class Feature implements ExtendFuncManager.ExtendFuncInterface {
    private final String[] methodIds;

    Feature(String... methodIds) {
        this.methodIds = methodIds;
    }

    /** Puts the answer into the request. */
    abstract void answer(String methodId, JSONObject request, Context context) throws Exception;

    @Override
    public String[] getMethodIds() {
        return methodIds;
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context) {
        try {
            answer(methodId, object, context);
            ExtendCode.formatResult(object, ExtendCode.SUCCESS);
        } catch (Exception e) {
            UniSdkUtils.e(getClass().getSimpleName(), methodId + ": " + e);
            ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
        }
        sdkBase.extendFuncCall(object.toString());
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {
        extendFunc(methodId, object, sdkBase, context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {
    }

    /** Opens the intent's page; false when no app can. */
    static boolean open(Context context, Intent intent) {
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        com.netease.ntunisdk.modules.personalinfolist.HookManager.startActivity(context,
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
