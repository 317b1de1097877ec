package com.netease.mpay.aas.origin;

/**
 * Kind of a game event sent to the anti-addiction server. GameEvent stores the ordinal, so the order stays.
 */
public enum EventType {
    ENTER,
    TIMING,
    QUIT,
    QUERY,
    CHECK,
    CHECK_QUERY
}
