/*
 * Callback with a single no-argument hook for asking its implementer to retry.
 */
package com.netease.mpay.view.content.login;

public interface RetryListener {
    void onRetry();
}
