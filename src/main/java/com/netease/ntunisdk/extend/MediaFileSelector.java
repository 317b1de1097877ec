package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.PhotoPickerChecker;
import com.netease.ntunisdk.piclib.PicLibActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers "openAlbum" {type: image|video, maxNum, singleSelected}: the user picks media, which the game gets as
 * files in the app's cache (reply "paths"; "code" 0, -1 when nothing was picked, -999 on an error).
 */
public class MediaFileSelector implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "MediaFileSelector";
    private static final String[] METHODIS = new String[]{"openAlbum"};
    private static final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xFFFF;

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context) {
        extendFunc(methodId, object, sdkBase, context, new Object[0]);
    }

    /** paras: the activity to pick from, when the channels' context is not one. */
    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {
        // the system's photo picker serves every request, with or without a storage permission: the app has no
        // album of its own for the permission route
        try {
            JSONObject request = new JSONObject(object.toString()).put("usePhotoPicker", true);
            if (PhotoPickerChecker.checkExtendFuncJson(context, request, REQ_CODE, paras)) {
                return;
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e);
        }
        ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
        sdkBase.extendFuncCall(object.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
        if (requestCode != REQ_CODE) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(data != null && data.hasExtra("json") ? data.getStringExtra("json")
                    : "{\"methodId\":\"openAlbum\"}");
            int code = resultCode == PicLibActivity.RES_CODE && data != null ? data.getIntExtra("code", -999) : -1;
            reply.put("code", code);
            if (code == 0) {
                reply.put("paths", new JSONArray(data.getStringArrayListExtra("paths")));
            } else if (data != null && data.hasExtra("error")) {
                reply.put("error", data.getStringExtra("error"));
            }
            ExtendCode.formatResult(reply, ExtendCode.SUCCESS);
            sdkBase.extendFuncCall(reply.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onActivityResult: " + e);
        }
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {
    }
}
