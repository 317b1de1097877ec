package com.netease.mpay.view.subview;

/**
 * Callback used by sub views to show a short message to the user. A listener that shows none keeps the default.
 */
public interface MessageListener {
    default void showToast(String msg) {
    }
}
