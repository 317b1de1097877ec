/*
 * Parses a detection response into four parts: a token, an action parameter block that arrives as
 * a nested JSON string, a mask flag, and a list of ColorStep colour steps. Each ColorStep takes
 * its r, g and b values and its two timings from one element of rgbGValue.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectInfo {
    public String token;
    public FaceDetectActionParam actionParam;
    public boolean mask;
    public List<ColorStep> rgbValues;


    /**
     * Always returns a non-null info. With an empty info or unparsed JSON every field keeps its
     * default, so actionParam and rgbValues stay null.
     */
    public static FaceDetectInfo parse(String info) {
        FaceDetectInfo detectInfo = new FaceDetectInfo();
        if (!TextUtils.isEmpty(info)) {
            JSONObject json = JsonOrgUtils.createJsonObject(info);
            if (json != null) {
                if (json.has("token")) {
                    detectInfo.token = JsonOrgUtils.getString(json, "token");
                }
                if (json.has("actionValue")) {
                    // actionValue is read as a string and then parsed again, so it has to hold
                    // serialized JSON itself.
                    detectInfo.actionParam = FaceDetectActionParam.parse(JsonOrgUtils.getString(json, "actionValue"));
                }
                if(json.has("mask")){
                    detectInfo.mask = JsonOrgUtils.getBoolean(json,"mask");
                }

                try {
                    JSONArray array = JsonOrgUtils.getJsonArray(json, "rgbGValue");
                    // This list is created before any element is read, so rgbValues is an empty
                    // list, not null, when the lookup gives null or an empty array. A failure
                    // later in the try keeps the steps added so far.
                    detectInfo.rgbValues = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // optJSONObject gives null for elements that are not objects, so those
                            // elements are skipped without failing the loop.
                            JSONObject stepJson = array.optJSONObject(i);
                            if (stepJson != null) {
                                ColorStep step = new ColorStep();
                                step.b = JsonOrgUtils.getInt(stepJson, "b");
                                step.r = JsonOrgUtils.getInt(stepJson, "r");
                                step.g = JsonOrgUtils.getInt(stepJson, "g");
                                // The JSON key step_time fills the fade, time the hold.
                                step.duration = JsonOrgUtils.getLong(stepJson, "step_time");
                                step.delay = JsonOrgUtils.getLong(stepJson, "time");
                                detectInfo.rgbValues.add(step);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return detectInfo;
    }
}
