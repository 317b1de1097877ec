package com.netease.mobile.link.relatelogin;

/** Told when the user turns the related login off; true when the flow is to close. */
public interface OnRelatedLoginDisabledCallback {
    boolean onRelatedLoginDisabled();
}
