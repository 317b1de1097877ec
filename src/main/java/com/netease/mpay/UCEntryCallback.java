package com.netease.mpay;

/** Result of a user-centre entry page. */
public interface UCEntryCallback {
    void onFailure(int code);

    void onClose();

    void onRealnameStatus(Boolean realnameRequired, Integer level);
}
