// Stand-in for the Weibo SDK (not served): the Weibo app is never installed here, so sign-in is cancelled.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
