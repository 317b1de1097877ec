/*
 * Response processor that parses the body into a NameIdMask; RealNameCallback uses it for the
 * real-name query.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.bean.NameIdMask;
import com.netease.glfacedetect.http.HttpUtils;

class InitResultProcessor implements HttpUtils.Processor
{

    @Override
    public NameIdMask handle(String s)
    {
        return NameIdMask.parse(s);
    }

 InitResultProcessor(RealNameCallback owner)
    {
        
    }
}
