/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.model.base;

/** How requests open the Kuaishou app. */
public class OpenSdkConfig {
    public final boolean goToMarketAppNotInstall;
    public final boolean goToMarketAppVersionNotSupport;
    public final boolean newTask;
    public final boolean clearTask;
    public final boolean showDefaultLoading;

    private OpenSdkConfig(Builder b) {
        goToMarketAppNotInstall = b.notInstalled;
        goToMarketAppVersionNotSupport = b.notSupported;
        newTask = b.newTask;
        clearTask = b.clearTask;
        showDefaultLoading = b.loading;
    }

    public static class Builder {
        private boolean notInstalled;
        private boolean notSupported;
        private boolean newTask;
        private boolean clearTask;
        private boolean loading;

        public Builder setGoToMargetAppNotInstall(boolean b) {
            notInstalled = b;
            return this;
        }

        public Builder setGoToMargetAppVersionNotSupport(boolean b) {
            notSupported = b;
            return this;
        }

        public Builder setSetNewTaskFlag(boolean b) {
            newTask = b;
            return this;
        }

        public Builder setSetClearTaskFlag(boolean b) {
            clearTask = b;
            return this;
        }

        public Builder setShowDefaultLoading(boolean b) {
            loading = b;
            return this;
        }

        public OpenSdkConfig build() {
            return new OpenSdkConfig(this);
        }
    }
}
