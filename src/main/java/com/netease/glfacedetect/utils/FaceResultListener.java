/*
 * Receives whether the face info was saved and the zip path.
 */
package com.netease.glfacedetect.utils;

public interface FaceResultListener {

    void onFaceResult(final boolean success, final String infoZipPath);
}
