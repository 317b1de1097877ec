/*
 * Uploader contract: upload reports through NosUploadCallback, and buildUrl derives a URL from a
 * token.
 */
package com.netease.glfacedetect.upload.nos;

import com.netease.glfacedetect.upload.UploadInfo;

public abstract class NosUploader {
    public abstract String buildUrl(NosUploadToken nosUploadToken);

    public abstract void upload(UploadInfo uploadInfo, NosUploadCallback nosUploadCallback);
}
