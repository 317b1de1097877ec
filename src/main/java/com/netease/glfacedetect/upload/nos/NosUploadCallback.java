/*
 * Reports an upload's outcome with the UploadInfo sent and its GLResult.
 */
package com.netease.glfacedetect.upload.nos;

import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.upload.UploadInfo;

public interface NosUploadCallback {
    void onUploadResult(UploadInfo uploadInfo, GLResult result);
}
