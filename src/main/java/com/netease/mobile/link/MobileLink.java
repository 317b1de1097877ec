package com.netease.mobile.link;

import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;

/**
 * Stand-in for the mobile-link SDK's entry (the mobile-link part is not written yet; this has only
 * the members mpay calls). It keeps the related-login handler mpay gives it; its user-center page
 * does not exist here, so showing it ends at once as a normal close with nothing changed.
 */
public class MobileLink {
    private static final MobileLink INSTANCE = new MobileLink();

    private RelatedLoginHandler relatedLoginHandler;

    public static MobileLink getInst() {
        return INSTANCE;
    }

    public void setRelatedLoginHandler(RelatedLoginHandler handler) {
        relatedLoginHandler = handler;
    }

    /** The handler mpay set (null before). */
    public RelatedLoginHandler getRelatedLoginHandler() {
        return relatedLoginHandler;
    }

    /**
     * The user center's "bind mobile" page for the account (its login channel, a user ticket,
     * whether it has a nickname). Stand-in: no page; reports a normal close (0, login type 0).
     */
    public void showMobileLinkInUserCenter(String loginChannel, String ticket, boolean hasNickname,
                                           Callback callback, OnRelatedLoginDisabledCallback disabledCallback) {
        if (callback != null) {
            callback.onFinish(0, 0);
        }
    }
}
