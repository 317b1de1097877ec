/*
 * Holds four flags of the login SDK's user settings, each fixed in the constructor; toString
 * prints all four by name for logging.
 */
package com.netease.mobile.link.relatelogin;

/** The login user's settings, as the login SDK keeps them. */
public final class UserConfig {
    public final boolean forceRefresh;
    public final boolean firstBound;
    public final boolean secondBound;
    public final boolean realnameEnabled;

    public UserConfig(boolean forceRefresh, boolean firstBound, boolean secondBound, boolean realnameEnabled) {
        this.forceRefresh = forceRefresh;
        this.firstBound = firstBound;
        this.secondBound = secondBound;
        this.realnameEnabled = realnameEnabled;
    }

    @Override
    public String toString() {
        return "UserConfig{forceRefresh=" + forceRefresh + ", firstBound=" + firstBound + ", secondBound=" + secondBound
                + ", realnameEnabled=" + realnameEnabled + "}";
    }
}
