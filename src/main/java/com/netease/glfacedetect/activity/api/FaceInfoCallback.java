/*
 * HTTP callback for the face verification request: converts the response with
 * FaceInfoResultProcessor into a GLResult holding a FaceCheckResult, then forwards it to the
 * caller's callback if one was given.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;

class FaceInfoCallback implements HttpCallback
{

    @Override
    public void onResult(GLResp resp)
    {
        GLResult result = HttpUtils.transform(resp, new FaceInfoResultProcessor(this));
        ResultCallback2 resultCallback = callback;
        // A null caller callback is allowed; the response is then parsed and dropped.
        if(resultCallback != null)
            resultCallback.onResult(result);
    }


    final ResultCallback2 callback;
     FaceInfoCallback(FaceVerifyApi api, ResultCallback2 resultCallback)
    {
        this.callback = resultCallback;
       
    }
    
    
  
}
