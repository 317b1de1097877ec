/*
 * HTTP callback for the procedure check: converts the response with ProcedureResultProcessor into
 * a GLResult carrying a FaceDetectConfig, and forwards it to the caller's callback when one was
 * supplied.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;

class ProcedureCheckCallback implements HttpCallback
{

    @Override
    public void onResult(GLResp resp)
    {
        GLResult result = HttpUtils.transform(resp, new ProcedureResultProcessor(this));
        ResultCallback2 resultCallback = callback;
        // With a null callback the parsed result is discarded.
        if(resultCallback != null)
            resultCallback.onResult(result);
    }

    final ResultCallback2 callback;

    ProcedureCheckCallback(FaceDetectApi api, ResultCallback2 resultCallback)
    {
        this.callback = resultCallback;
        
    }
}
