/*
 * Listener variant that is also told the object name, bucket and preview URL once a token arrives,
 * before the file transfer starts.
 */
package com.netease.glfacedetect.upload;

public interface UploadStartListener extends UploadListener {

    void onUploadStarted(String objectName, String bucket, String previewUrl);
}
