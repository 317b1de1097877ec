/*
 * Holds the session setup returned by the init endpoint. init posts an empty body, and
 * InitCallback2 fills sessionId, config, enabled and items on success, so the getters return null
 * or false until that callback has run.
 */
package com.netease.glfacedetect.activity.api;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.bean.FaceDetectActionParam;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;

import java.util.List;

public class InitData
{

    public FaceDetectActionParam getConfig()
    {
        return config;
    }

    public void init( ResultCallback2 resultCallback)
    {
        HttpUtils.postHttps(HttpConstant.getUrlInit(), "", new InitCallback2(this, resultCallback));
    }

    public List getItems()
    {
        return items;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    FaceDetectActionParam config;
    List items;
    String sessionId;
    boolean enabled;
}
