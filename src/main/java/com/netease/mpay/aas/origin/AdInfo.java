package com.netease.mpay.aas.origin;

import android.text.TextUtils;

/**
 * Describes an ad slot. create fills appKey and channel from the current AntiAddiction config.
 */
public class AdInfo {
    public static final String AD_TAG = "ad";
    public int category;
    public boolean enabled;
    public String extra;
    public boolean forced;
    public int height;
    public int position;
    public String title;
    public String slotId;
    public String appKey;
    public String channel;
    public String placement;
    public String tag = AD_TAG;
    /**
     * Stays at -1 until set, and isDone is true only at 0.
     */
    int state = -1;
    public int width;

    boolean isDone() {
        return state == 0;
    }

    public static AdInfo create(String title, int category, String slotId, String placement, int position, String tag, String extra) {
        AasConfig config = AntiAddiction.getInstance().getConfig();
        AdInfo adInfo = new AdInfo();
        adInfo.title = title;
        adInfo.slotId = slotId;
        adInfo.category = category;
        adInfo.placement = placement;
        adInfo.position = position;
        adInfo.appKey = config.getAccessKey();
        adInfo.forced = false;
        adInfo.channel = config.getChannel();
        // A null or empty tag keeps the default "ad".
        if (!TextUtils.isEmpty(tag)) {
            adInfo.tag = tag;
        }
        adInfo.extra = extra;
        adInfo.enabled = true;
        return adInfo;
    }

    /**
     * Returns this so it can be chained after create.
     */
    public AdInfo withFlags(boolean forced, int height) {
        this.forced = forced;
        this.height = height;
        return this;
    }
}
