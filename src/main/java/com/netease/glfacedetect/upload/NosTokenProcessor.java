/*
 * Turns the specific part of a token response into a NosUploadToken for HttpUtils.transform.
 */
package com.netease.glfacedetect.upload;

import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.upload.nos.NosUploadToken;

class NosTokenProcessor implements HttpUtils.Processor {

    NosTokenProcessor(NosTokenCallback callback) {
    }

    @Override
    public NosUploadToken handle(String specific) {
        return NosUploadToken.fromJson(specific);
    }
}
