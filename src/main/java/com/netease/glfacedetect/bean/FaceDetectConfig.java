/*
 * parse returns a new, field-less FaceDetectConfig whatever the info string holds.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

public class FaceDetectConfig {

    public static FaceDetectConfig parse(String info) {
        FaceDetectConfig config = new FaceDetectConfig();
        if (!TextUtils.isEmpty(info)) {
        }
        return config;
    }

}
