/*
 * Callbacks through which an upload reports context creation, progress and its outcome. onSuccess
 * receives the object's public URL.
 */
package com.netease.glfacedetect.upload;

public interface UploadListener {

    void onContextCreated();
    void onProgress(long currentSize, long totalSize);
    void onSuccess(String url);
    void onFailure(int httpCode, String reason);
    void onCanceled();
}
