package com.netease.epay.sdk.base.core;

/**
 * Stand-in for the NetEase epay SDK (billing, not rebuilt): display settings handed to EpayHelper.initAppConfig.
 */
public class AppConfig {
    public final boolean showPayFullScreen;

    private AppConfig(boolean showPayFullScreen) {
        this.showPayFullScreen = showPayFullScreen;
    }

    public static class Builder {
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
