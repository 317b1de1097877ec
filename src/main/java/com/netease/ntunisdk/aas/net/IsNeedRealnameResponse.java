/*
 * Carries the /is_need_realname reply: the forced real-name flag and the server message.
 */
package com.netease.ntunisdk.aas.net;

/**
 * /is_need_realname 响应。
 */
public class IsNeedRealnameResponse extends BaseResponse {
    public boolean forceRealname;
    public String message;
}
