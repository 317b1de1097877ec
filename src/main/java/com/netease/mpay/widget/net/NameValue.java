/*
 * Read-only name and value of one request parameter, as ParamUtils encodes it.
 */
package com.netease.mpay.widget.net;

public interface NameValue {
    public String getValue();
    public String getName();
}
