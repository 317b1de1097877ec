/*
 * One request parameter; FetchUrl URL-encodes it and sends a null value as empty.
 */
package com.netease.ntunisdk.core.network;

/** A request parameter. */
public class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
