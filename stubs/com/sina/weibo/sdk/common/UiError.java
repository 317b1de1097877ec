// Stand-in for the Weibo SDK (not served): the Weibo app is never installed here, so sign-in is cancelled.
package com.sina.weibo.sdk.common;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
