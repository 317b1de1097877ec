package com.netease.mobile.link.relatelogin;

import org.json.JSONObject;

/**
 * The guide that the login shows the user, as the login SDK's server answers it: {"id", "guide_type": 1 a guide
 * the user may skip after "skip_time" seconds, 2 forced, else none; "guide_switch": the related-login switch;
 * "guide_timestamp"; "url" of the guide page}.
 */
public final class CheckGuideResp {
    public String id;
    public int guideType;
    public boolean guideSwitch;
    public long guideTimeStamp;
    public int skipTime;
    public String url;

    public static CheckGuideResp parse(JSONObject body) {
        CheckGuideResp resp = new CheckGuideResp();
        resp.id = body.optString("id");
        resp.guideType = body.optInt("guide_type");
        resp.guideSwitch = body.optBoolean("guide_switch");
        resp.guideTimeStamp = body.optLong("guide_timestamp");
        resp.skipTime = body.optInt("skip_time");
        resp.url = body.optString("url");
        return resp;
    }

    public boolean isForceGuide() {
        return guideType == 2;
    }

    public boolean isNonForceGuide() {
        return guideType == 1;
    }

    public boolean isGuideSwitch() {
        return guideSwitch;
    }
}
