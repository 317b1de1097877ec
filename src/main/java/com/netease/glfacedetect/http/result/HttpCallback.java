/*
 * Receives a GLResp when an HTTP request finishes.
 */
package com.netease.glfacedetect.http.result;

public interface HttpCallback {
    void onResult(GLResp resp);
}
