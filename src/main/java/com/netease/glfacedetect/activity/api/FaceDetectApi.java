/*
 * Sends HTTPS POST requests to two endpoints and gives each response to a wrapper callback, which
 * parses it and passes the result on. requestProcedureCheck sends an empty parameter map and
 * yields a FaceDetectConfig. queryRealName sends device and SDK details and yields a NameIdMask.
 */
package com.netease.glfacedetect.activity.api;

import android.os.Build;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.utils.SystemVersion;

import java.util.HashMap;
import java.util.Map;

public class FaceDetectApi
{

    public FaceDetectApi()
    {
    }

    public void requestProcedureCheck( ResultCallback2 resultCallback)
    {
       
        Map params = new HashMap();
        HttpUtils.postHttps(HttpConstant.getUrlProcedureCheck(), params, new ProcedureCheckCallback(this, resultCallback));
    }

    public void queryRealName( ResultCallback2 resultCallback)
    {
        // The request body carries the client type, SDK version, Android release and device model.
        Map params = new HashMap();
        params.put("clientType", GLFaceDetectProfile.getClientType());
        params.put("sdkVersion", GLFaceDetectProfile.getSDKVersion());
        params.put("osVersion", SystemVersion.getVersionRelease());
        params.put("machine", Build.MODEL);
        CLog.i("FaceDetectLog","SDKEntryActivity queryRealName");
        HttpUtils.postHttps(HttpConstant.getUrlRealName(), params, new RealNameCallback(this, resultCallback));
    }
}
