package com.netease.mobile.link;

/** What a web page of the flow may ask: to go back, or to end the flow with a code. */
public interface WebPageCallback {
    void goBack();

    void finish(int code);
}
