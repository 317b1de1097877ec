/*
 * Response processor that parses the body into a FaceDetectConfig for the procedure check request.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.bean.FaceDetectConfig;
import com.netease.glfacedetect.http.HttpUtils;

class ProcedureResultProcessor implements HttpUtils.Processor
{

    @Override
    public FaceDetectConfig handle(String s)
    {
        return FaceDetectConfig.parse(s);
    }

     ProcedureResultProcessor(ProcedureCheckCallback owner)
    {
        
    }
}
