package com.netease.mobile.link.relatelogin;

import org.json.JSONObject;

/**
 * Stand-in (mobile-link part; only what mpay calls): the guide check's answer, as the account
 * server sends it: {"id": "...", "guide_type": 1 (a guide the user may skip) | 2 (forced),
 * "guide_switch": true|false, "guide_timestamp": seconds}.
 */
public class CheckGuideResp {
    public static final int GUIDE_NONE = 0;
    public static final int GUIDE_NON_FORCE = 1;
    public static final int GUIDE_FORCE = 2;

    public String id;
    public int guideType;
    public boolean guideSwitch;
    public long guideTimeStamp;

    /** A null body parses to an answer without a guide. */
    public static CheckGuideResp parse(JSONObject body) {
        CheckGuideResp resp = new CheckGuideResp();
        if (body != null) {
            resp.id = body.optString("id", null);
            resp.guideType = body.optInt("guide_type", GUIDE_NONE);
            resp.guideSwitch = body.optBoolean("guide_switch", false);
            resp.guideTimeStamp = body.optLong("guide_timestamp", 0L);
        }
        return resp;
    }

    public boolean isNonForceGuide() {
        return guideType == GUIDE_NON_FORCE;
    }

    public boolean isGuideSwitch() {
        return guideSwitch;
    }
}
