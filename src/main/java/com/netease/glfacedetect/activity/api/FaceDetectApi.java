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

    public void requestProcedureCheck( ResultCallback2 resultcallback)
    {
       
        // The procedure check sends an empty parameter map, and the reply is parsed as a
        // FaceDetectConfig.
        Map hashmap = new HashMap();
        HttpUtils.postHttps(HttpConstant.getUrlProcedureCheck(), hashmap, new ProcedureCheckCallback(this, resultcallback));
    }

    public void queryRealName( ResultCallback2 resultcallback)
    {
        Map hashmap = new HashMap();
        // The request carries client type, SDK version, OS release and Build.MODEL, and the reply
        // is parsed as a NameIdMask.
        hashmap.put("clientType", GLFaceDetectProfile.getClientType());
        hashmap.put("sdkVersion", GLFaceDetectProfile.getSDKVersion());
        hashmap.put("osVersion", SystemVersion.getVersionRelease());
        hashmap.put("machine", Build.MODEL);
        CLog.i("FaceDetectLog","SDKEntryActivity queryRealName");
        HttpUtils.postHttps(HttpConstant.getUrlRealName(), hashmap, new RealNameCallback(this, resultcallback));
    }
}
