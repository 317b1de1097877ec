package com.netease.ngdetect.jni.listener;

/** Told how the upload of a diagnosis went. */
public interface UploadDataCallback {
    void upload(boolean success, String operateCode, String errMsg);
}
