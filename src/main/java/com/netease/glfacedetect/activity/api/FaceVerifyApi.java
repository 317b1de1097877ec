/*
 * Client for two verification endpoints. verifyFace posts the face info key and video key and
 * delivers a parsed FaceCheckResult. checkFaceVideo posts the bucket, video key and face info key
 * and delivers the checkResult boolean, which is false when absent.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FaceVerifyApi
{

    public FaceVerifyApi()
    {
    }

    public void verifyFace(String faceVideoNosKey, String faceInfoKey, ResultCallback2 resultCallback)
    {
        // Keys go in as given; HashMap stores null values unchanged.
        Map params = new HashMap();
        params.put("faceInfoKey", faceInfoKey);
        params.put("faceVideoNosKey", faceVideoNosKey);
        HttpUtils.postHttps(HttpConstant.getUrlValidate(), params, new FaceInfoCallback(this, resultCallback));
    }

    public void checkFaceVideo(String nosBucket, String videoNosKey, String faceInfoKey, ResultCallback2 resultCallback)
    {
        Map params = new HashMap();
        params.put("nosBucket", nosBucket);
        params.put("videoNosKey", videoNosKey);
        params.put("faceInfoKey", faceInfoKey);
        HttpUtils.postHttps(HttpConstant.getUrlCheck(), params, new ValidateCallback(this, resultCallback));
    }
}
