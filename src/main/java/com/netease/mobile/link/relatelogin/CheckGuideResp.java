package com.netease.mobile.link.relatelogin;

import org.json.JSONObject;

/**
 * The guide that the login shows the user: {"id", "guide_type": 1 force, 2 non-force (skippable after
 * "skip_time" seconds), 3 the related-login switch, else none; "guide_timestamp", "url" of the guide page}.
 */
public final class CheckGuideResp {
    public String id;
    public int guideType;
    public long guideTimeStamp;
    public int skipTime;
    public String url;

    public static CheckGuideResp parse(JSONObject body) {
        CheckGuideResp resp = new CheckGuideResp();
        resp.id = body.optString("id");
        resp.guideType = body.optInt("guide_type");
        resp.guideTimeStamp = body.optLong("guide_timestamp");
        resp.skipTime = body.optInt("skip_time");
        resp.url = body.optString("url");
        return resp;
    }

    public boolean isForceGuide() {
        return guideType == 1;
    }

    public boolean isNonForceGuide() {
        return guideType == 2;
    }

    public boolean isGuideSwitch() {
        return guideType == 3;
    }
}
