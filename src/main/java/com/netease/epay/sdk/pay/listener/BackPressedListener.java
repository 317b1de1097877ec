package com.netease.epay.sdk.pay.listener;

/**
 * A page that handles the back key itself.
 */
public interface BackPressedListener {
    boolean handleBackPressed();
}
