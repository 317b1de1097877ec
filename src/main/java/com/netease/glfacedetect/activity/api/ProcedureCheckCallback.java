package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;

class ProcedureCheckCallback implements HttpCallback
{

    @Override
    public void onResult(GLResp glresp)
    {
        // The body is parsed as a FaceDetectConfig. The result is delivered only when a callback
        // was given and is otherwise dropped.
        GLResult glresult = HttpUtils.transform(glresp, new ProcedureResultProcessor(this));
        ResultCallback2 resultcallback = callback;
        if(resultcallback != null)
            resultcallback.onResult(glresult);
    }

    final ResultCallback2 callback;

    ProcedureCheckCallback(FaceDetectApi api, ResultCallback2 resultcallback)
    {
        this.callback = resultcallback;
        
    }
}
