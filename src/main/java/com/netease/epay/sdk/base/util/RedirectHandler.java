package com.netease.epay.sdk.base.util;

/**
 * An activity that takes some failure codes as a redirect of the flow.
 */
public interface RedirectHandler {
    boolean isRedirectOccur(String code);

    void handleRedirect(String code, String desc);
}
