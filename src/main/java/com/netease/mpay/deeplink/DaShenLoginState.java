/*
 * Lazily created singleton holding one volatile enabled flag that setEnabled logs and writes and
 * isEnabled reads; unlike the other login state classes here it takes no lock and holds back no
 * calls.
 */
package com.netease.mpay.deeplink;

import com.netease.mpay.Logger2;

/**
 * @noinspection unused
 */
public final class DaShenLoginState {

    private static volatile DaShenLoginState instance;

    private volatile boolean enabled = false;

    public static DaShenLoginState getInstance() {
        if (null == instance) {
            synchronized (DaShenLoginState.class) {
                if (null == instance) {
                    instance = new DaShenLoginState();
                }
            }
        }
        return instance;
    }

    private DaShenLoginState() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        Logger2.d("MpayRoute: setShouldDaShenLogin to : " + enabled);
        this.enabled = enabled;
    }
}
