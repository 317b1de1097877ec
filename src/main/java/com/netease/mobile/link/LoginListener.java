package com.netease.mobile.link;

/** The end of a flow's pages, with the flow's code (see Callback). */
public interface LoginListener {
    void onFinish(int code);
}
