/*
 * Calls the cloud login flow's retryLogin with the request code held by the RealnameLoginRunnable
 * that created it.
 */
package com.netease.mpay;

class RetryRunnable implements Runnable {
    final RealnameLoginRunnable runnable;
    RetryRunnable(RealnameLoginRunnable realnameLoginRunnable) {
        runnable = realnameLoginRunnable;
    }

    @Override
    public void run() {
        runnable.loginFlow.retryLogin(runnable.requestCode);
    }
}
