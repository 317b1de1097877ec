/*
 * An AppConfig is made only through its Builder: set the options on the Builder, then build()
 * copies them into the final field.
 */
package com.netease.epay.sdk.base.core;

/**
 * Display settings that the host hands to EpayHelper.initAppConfig.
 */
public class AppConfig {
    public final boolean showPayFullScreen;

    private AppConfig(boolean showPayFullScreen) {
        this.showPayFullScreen = showPayFullScreen;
    }

    public static class Builder {
        /**
         * Starts as false, so build() without a call to showPayFullScreen gives a config that is
         * not full screen.
         */
        private boolean showPayFullScreen;

        public Builder showPayFullScreen(boolean showPayFullScreen) {
            this.showPayFullScreen = showPayFullScreen;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(showPayFullScreen);
        }
    }
}
