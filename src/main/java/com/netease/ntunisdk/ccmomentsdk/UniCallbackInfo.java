package com.netease.ntunisdk.ccmomentsdk;

/**
 * The reply to one extendFunc call; it is sent at once unless the call clears callbackNow and
 * replies later itself.
 */
public class UniCallbackInfo {
    public int respCode = 0;
    public String respMsg = "success";
    public int errorCode = 0;
    public String errorMsg = "";
    public boolean callbackNow = true;
}
