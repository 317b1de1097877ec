/*
 * HTTP callback for the video check: turns the response into a GLResult through
 * CheckResultProcessor, so its payload is the checkResult boolean, and hands it to the caller's
 * callback if one exists.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;

class ValidateCallback implements HttpCallback
{


    @Override
    public void onResult(GLResp resp)
    {
        GLResult result = HttpUtils.transform(resp, new CheckResultProcessor(this));
        ResultCallback2 resultCallback = callback;
        if(resultCallback != null)
            resultCallback.onResult(result);
    }

    final ResultCallback2 callback;
    ValidateCallback(FaceVerifyApi api, ResultCallback2 resultCallback)
    {
        this.callback = resultCallback;
       
    }
}
