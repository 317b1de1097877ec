package com.netease.ntunisdk.base.utils;

/** Gets the answer to an HTTPQueue request. */
public interface HTTPCallback {
    /**
     * result is the answer's body, null when the request failed; transParam is the item's. Returning true asks for
     * the request again while the item has retries left.
     */
    boolean processResult(String result, String transParam);
}
