package com.netease.mobile.link.relatelogin;

import android.app.Activity;

/**
 * What the account login that runs the game (the login SDK) does for the phone binding: the login's guide check,
 * the user's settings and the related login (logging in by the bound phone).
 */
public interface RelatedLoginHandler {
    /** Answers a CheckGuideResp. */
    void checkGuideInLogin(RelatedLoginCallback callback);

    UserConfig getUserConfig();

    /** Answers the URL that the page of a disabled mobile leads to. */
    void openMobileDisabledPage(String urlPath, RelatedLoginCallback callback);

    void syncUserRelatedLoginInfo();

    /** Answers an UpdateRlStatusResp. */
    void updateRelatedLoginStatus(boolean enable, String scene, Activity activity, RelatedLoginCallback callback);
}
