package com.netease.mpay.view.subview;

/**
 * Callback used by sub views to show a short message to the user.
 */
public interface MessageListener {
    void showToast(String msg);
}
