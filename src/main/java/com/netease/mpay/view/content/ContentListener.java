package com.netease.mpay.view.content;

import com.netease.mpay.view.subview.MessageListener;

/**
 * The host of a content screen: the back button calls {@link #onCancel()}, the close button {@link #onClose()}, and
 * the screen's messages go to {@link #showToast(String)}. Hosts override the buttons they handle.
 */
public interface ContentListener extends MessageListener {
    @Override
    default void showToast(String msg) {
    }

    default void onBack() {
    }

    default void onCancel() {
    }

    default void onClose() {
    }
}
