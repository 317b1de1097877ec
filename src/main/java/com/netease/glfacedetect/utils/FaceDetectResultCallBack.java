/*
 * Receives the final detection outcome: a code, a pass flag and a message.
 */
package com.netease.glfacedetect.utils;

public interface FaceDetectResultCallBack {
    void onResult(int code, boolean pass, String msg);
}
