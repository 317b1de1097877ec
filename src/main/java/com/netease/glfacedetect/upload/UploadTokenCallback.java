/*
 * Links the token step to the transfer step. A successful result that carries a token starts
 * uploadFile under the request id that upload returned. Any other result fails the listener.
 */
package com.netease.glfacedetect.upload;

import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.upload.nos.NosUploadCallback;
import com.netease.glfacedetect.upload.nos.NosUploadToken;

class UploadTokenCallback implements NosUploadCallback {
    final FileUploadManager uploader;
    final UploadListener listener;
    final int requestId;

    UploadTokenCallback(FileUploadManager uploader, UploadListener listener, int requestId) {
        this.uploader = uploader;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    public void onUploadResult(UploadInfo uploadInfo, GLResult result) {
        // The specific part is cast to NosUploadToken, the type NosTokenProcessor produces.
        if (result != null && result.isSuccess() && result.getSpecific() != null) {
            uploader.uploadFile(requestId, uploadInfo, (NosUploadToken) result.getSpecific(), listener);
        } else {
            // Code 804 from the result is passed through. Every other failure, including a null
            // result, is reported as 400; for example, code 500 becomes 400.
            int code = 400;
            if (result != null && result.getResult() != null && result.getResult().getCode() == 804) {
                code = result.getResult().getCode();
            }
            if (listener != null) {
                listener.onFailure(code, "获取nos token失败");
            }
        }
    }
}
