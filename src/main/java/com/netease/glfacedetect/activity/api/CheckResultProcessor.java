/*
 * Parses a response body into the checkResult boolean. It defaults to false when the body is
 * empty, when no JSON object is produced, or when the field is absent.
 */
package com.netease.glfacedetect.activity.api;

import android.text.TextUtils;

import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONObject;

class CheckResultProcessor  implements HttpUtils.Processor
{

     @Override
     public Boolean handle(String s)
    {
        if(!TextUtils.isEmpty(s))
        {
            JSONObject json = JsonOrgUtils.createJsonObject(s);
            if(json != null && json.has("checkResult"))
                return JsonOrgUtils.getBoolean(json, "checkResult");
        }
        return Boolean.valueOf(false);
    }

       CheckResultProcessor(ValidateCallback validateCallback)
    {
        
    }
}
