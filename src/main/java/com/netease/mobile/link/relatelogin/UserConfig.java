package com.netease.mobile.link.relatelogin;

/** Stand-in (mobile-link part; only what mpay calls): the account's flags the link pages read. */
public class UserConfig {
    public final boolean forceGuide;
    public final boolean firstBound;
    public final boolean secondBound;
    public final boolean realnameEnabled;

    public UserConfig(boolean forceGuide, boolean firstBound, boolean secondBound, boolean realnameEnabled) {
        this.forceGuide = forceGuide;
        this.firstBound = firstBound;
        this.secondBound = secondBound;
        this.realnameEnabled = realnameEnabled;
    }

    @Override
    public String toString() {
        return "UserConfig{forceGuide=" + forceGuide + ", firstBound=" + firstBound
                + ", secondBound=" + secondBound + ", realnameEnabled=" + realnameEnabled + "}";
    }
}
