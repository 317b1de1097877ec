/*
 * Response processor that parses the body into a FaceDetectInfo; InitCallback2 uses it for the
 * init request.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.bean.FaceDetectInfo;
import com.netease.glfacedetect.http.HttpUtils;

class RealNameResultProcessor implements HttpUtils.Processor
{

     @Override
     public FaceDetectInfo  handle(String s)
    {
        return FaceDetectInfo.parse(s);
    }


    RealNameResultProcessor(InitCallback2 owner)
    {
        
    }
}
