package com.netease.ntunisdk.gl_face_detect.realname;

/**
 * The end of a face check: passed, not passed by the face SDK (its code and message), or failed before it.
 */
public interface GLFaceDetectCallback {
    void onSuccess(String token);

    void onGLFaceSDKFailure(String token, int faceDetectCode, String ext);

    void onFailure(int code, String msg);
}
