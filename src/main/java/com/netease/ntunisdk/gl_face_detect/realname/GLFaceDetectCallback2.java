package com.netease.ntunisdk.gl_face_detect.realname;

/**
 * The end of a face check as the game gets it: a status, the face SDK's code when it did not pass, the face token.
 */
public interface GLFaceDetectCallback2 {
    void onFinish(int code, Integer faceDetectCode, String token);
}
