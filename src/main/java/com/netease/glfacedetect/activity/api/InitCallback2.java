/*
 * Handles the init response: parses it into a FaceDetectInfo, copies its token, action parameters,
 * mask flag and RGB values into the owning InitData, then forwards the result to the caller.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.bean.FaceDetectInfo;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;

class InitCallback2 implements  HttpCallback
{

    @Override
    public void onResult(GLResp resp)
    {
        GLResult result = HttpUtils.transform(resp, new RealNameResultProcessor(this));
        // InitData is filled only on success with a parsed body; otherwise its fields keep their
        // earlier values, and the callback still fires.
        if(result.isSuccess() && result.getSpecific() != null)
        {
            FaceDetectInfo faceDetectInfo = (FaceDetectInfo)result.getSpecific();
            initData.sessionId = faceDetectInfo.token;
            initData.config = faceDetectInfo.actionParam;
            initData.enabled = faceDetectInfo.mask;
            initData.items = faceDetectInfo.rgbValues;
        }
        // The fields are written before the callback runs, so the caller can read them from
        // InitData inside onResult.
        ResultCallback2 resultCallback = callback;
        if(resultCallback != null)
            resultCallback.onResult(result);
       
    }

    final ResultCallback2 callback;
    final InitData initData;
    InitCallback2(InitData data, ResultCallback2 resultCallback)
    {
        this.initData = data;
        this.callback = resultCallback;
       
    }
}
