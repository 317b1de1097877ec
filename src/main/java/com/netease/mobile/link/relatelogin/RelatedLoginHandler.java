package com.netease.mobile.link.relatelogin;

import android.app.Activity;

/**
 * Stand-in (mobile-link part; only what mpay calls): what the mobile-link SDK asks of the account
 * system (mpay's MobileLinkProxy answers it).
 */
public interface RelatedLoginHandler {
    /** Whether the login should show the bind-mobile guide; answers a {@link CheckGuideResp}. */
    void checkGuideInLogin(RelatedLoginCallback callback);

    UserConfig getUserConfig();

    void openMobileDisabledPage(String url, RelatedLoginCallback callback);

    void syncUserRelatedLoginInfo();

    /** Turns related login on or off; answers an {@link UpdateRlStatusResp}. */
    void updateRelatedLoginStatus(boolean enable, String scene, Activity activity, RelatedLoginCallback callback);
}
