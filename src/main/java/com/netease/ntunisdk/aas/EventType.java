package com.netease.ntunisdk.aas;

/**
 * The kinds of anti-addiction events. GameEvent stores the ordinal, so the order of the values
 * must not change.
 */
public enum EventType {
    INIT,
    ENTER,
    TIMING,
    QUIT,
    QUERY,
    CHECK_ENTER,
    CHECK_QUERY,
    IS_NEED_REALNAME
}
