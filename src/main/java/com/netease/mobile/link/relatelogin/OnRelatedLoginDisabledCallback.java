package com.netease.mobile.link.relatelogin;

/**
 * Stand-in (mobile-link part; only what mpay calls): the user turned related login off; the host
 * returns whether it ended the account's session.
 */
public interface OnRelatedLoginDisabledCallback {
    boolean onRelatedLoginDisabled();
}
