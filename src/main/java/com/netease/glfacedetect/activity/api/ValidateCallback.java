package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;

class ValidateCallback implements HttpCallback
{


    @Override
    public void onResult(GLResp glresp)
    {
        // Used by checkFaceVideo. The specific value is the Boolean from CheckResultProcessor, and
        // a null callback drops the result.
        GLResult glresult = HttpUtils.transform(glresp, new CheckResultProcessor(this));
        ResultCallback2 resultCallback = callback;
        if(resultCallback != null)
            resultCallback.onResult(glresult);
    }

    final ResultCallback2 callback;
    ValidateCallback(FaceVerifyApi api, ResultCallback2 resultCallback)
    {
        this.callback = resultCallback;
       
    }
}
