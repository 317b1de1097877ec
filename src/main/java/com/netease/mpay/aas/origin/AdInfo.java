/*
 * Holds one game role's login and realname data for the anti-addiction code. create copies in the
 * login values, takes udid from the config's access key and loginChannel from its channel, and
 * marks the role as needing anti-addiction with no realname yet. withFlags then sets both realname
 * fields and returns the same object, so it can be chained after create.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

/**
 * A game role. create fills udid and loginChannel from the current AntiAddiction config.
 */
public class AdInfo {
    public static final String DEFAULT_PLATFORM = "ad";
    public int aid;
    public boolean isNeedAAS;
    public String username;
    public boolean hasRealname;
    public int realNameStatus;
    public int hostId;
    public String clientLoginSN;
    public String sdkUid;
    public String udid;
    public String loginChannel;
    public String roleId;
    public String platform = DEFAULT_PLATFORM;
    /**
     * Starts at -1, and isDone is true only when it is exactly 0, so a value that was never set
     * never counts as done.
     */
    int leftTime = -1;
    public int rmType;

    boolean isDone() {
        return leftTime == 0;
    }

    public static AdInfo create(String clientLoginSN, int aid, String sdkUid, String roleId, int hostId, String platform, String username) {
        AasConfig config = AntiAddiction.getInstance().getConfig();
        AdInfo adInfo = new AdInfo();
        adInfo.clientLoginSN = clientLoginSN;
        adInfo.sdkUid = sdkUid;
        adInfo.aid = aid;
        adInfo.roleId = roleId;
        adInfo.hostId = hostId;
        adInfo.udid = config.getAccessKey();
        adInfo.hasRealname = false;
        adInfo.loginChannel = config.getChannel();
        // A null or empty platform keeps the default "ad".
        if (!TextUtils.isEmpty(platform)) {
            adInfo.platform = platform;
        }
        adInfo.username = username;
        adInfo.isNeedAAS = true;
        return adInfo;
    }

    public AdInfo withFlags(boolean hasRealname, int realNameStatus) {
        this.hasRealname = hasRealname;
        this.realNameStatus = realNameStatus;
        return this;
    }
}
