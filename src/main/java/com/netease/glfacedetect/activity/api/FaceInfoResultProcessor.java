/*
 * Response processor that turns the body into a FaceCheckResult; the face verification callback
 * uses it.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.bean.FaceCheckResult;
import com.netease.glfacedetect.http.HttpUtils;

class FaceInfoResultProcessor implements HttpUtils.Processor
{


     @Override
     public FaceCheckResult handle(String s)
    {
        return FaceCheckResult.parse(s);
    }

     FaceInfoResultProcessor(FaceInfoCallback faceInfoCallback)
    {
       
    }
}
