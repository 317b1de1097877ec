/*
 * HTTP callback for the real-name query: turns the response into a GLResult through
 * InitResultProcessor, so its payload is a NameIdMask, and passes it to the caller's callback if
 * present.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;

class RealNameCallback implements HttpCallback
{

    @Override
    public void onResult(GLResp resp)
    {
        GLResult result = HttpUtils.transform(resp, new InitResultProcessor(this));
        ResultCallback2 resultCallback = callback;
        if(resultCallback != null)
            resultCallback.onResult(result);
    }

    final ResultCallback2 callback;

    RealNameCallback(FaceDetectApi api, ResultCallback2 resultCallback)
    {
        this.callback = resultCallback;
        
    }
}
