/*
 * Process-wide static holder for the SDK's context, result callback, version and a single shared
 * FaceDetectData; setFaceDetectData copies incoming settings into that shared instance and pushes
 * the debug flag and domains to HttpConstant, and the getters read from it.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;

import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.http.HttpConstant;

public class GLFaceDetectProfile {
    private static final String CLIENT_UNI_SDK_ANDROID = "ANDROID";
    private static FaceDetectResultCallBack callBack;
    public static Context mContext;
    private static String SDKVersion = "1.2.2";
    /**
     * One instance for the process; updates copy into it rather than replacing it.
     */
    private static final FaceDetectData faceDetectData = new FaceDetectData();

    public static FaceDetectResultCallBack getCallBack() {
        return callBack;
    }

    public static String getCameraPermissionDesc() {
        return faceDetectData.cameraPermissionDesc;
    }

    public static String getClientType() {
        return CLIENT_UNI_SDK_ANDROID;
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getSDKVersion() {
        return SDKVersion;
    }

    public static String getToken() {
        return faceDetectData.token;
    }

    /**
     * Call before anything that needs DisplayUtil metrics; the context is stored as given.
     */
    public static void init(Context context) {
        mContext = context;
        DisplayUtil.init(context);
    }

    public static void setCallBack(FaceDetectResultCallBack faceDetectResultCallBack) {
        callBack = faceDetectResultCallBack;
    }

    public static void setFaceDetectData(FaceDetectData faceDetectData) {
        FaceDetectData shared = GLFaceDetectProfile.faceDetectData;
        shared.from(faceDetectData);
        // Debug is taken from the shared copy after merging, while domains come straight from the
        // argument and are only applied when it is non-null.
        HttpConstant.setDebug(shared.debug);
        if (faceDetectData != null) {
            HttpConstant.setUrlHostReleaseInput(faceDetectData.businessDomain);
            HttpConstant.setUrlLogInput(faceDetectData.logDomain);
        }
    }

    public static void setSDKVersion(String version) {
        SDKVersion = version;
    }
}
