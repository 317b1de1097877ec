/*
 * Receives the HTTP reply to a token request and parses it into a GLResult whose specific part is
 * a NosUploadToken. It then hands that result, with the UploadInfo the request was made for, to
 * the upload callback.
 */
package com.netease.glfacedetect.upload;

import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;
import com.netease.glfacedetect.upload.nos.NosUploadCallback;

class NosTokenCallback implements HttpCallback{
    final NosUploadCallback listener;
    final UploadInfo uploadInfo;

    NosTokenCallback(NosTokenProvider provider, NosUploadCallback listener, UploadInfo uploadInfo) {
        this.listener = listener;
        this.uploadInfo = uploadInfo;
    }

    @Override
    public void onResult(GLResp result) {
        // The processor supplies the parsing of the specific part; HttpUtils.transform builds the
        // rest of the result.
        GLResult glResult = HttpUtils.transform(result, new NosTokenProcessor(this));
        if (listener != null) {
            listener.onUploadResult(uploadInfo, glResult);
        }
    }
}
