package com.netease.mpay.view.content;

/**
 * The host of a content screen: the back button calls {@link #onCancel()}, the close button {@link #onClose()}, and
 * the screen's messages go to {@link #showToast(String)}. Hosts override the buttons they handle.
 */
public interface ContentListener {
    void showToast(String msg);

    default void onBack() {
    }

    default void onCancel() {
    }

    default void onClose() {
    }
}
