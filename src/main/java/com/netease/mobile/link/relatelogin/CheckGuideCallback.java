package com.netease.mobile.link.relatelogin;

/** The end of the login's guide check: whether the login may go on. */
public interface CheckGuideCallback {
    void onResult(boolean passed);
}
