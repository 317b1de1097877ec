package com.netease.mcount;

/** Stand-in for the MCount analytics SDK's configuration (outside code): holds what the app sets. */
public class MCountConfig {
    public final String subAppKey;
    public final String appUniqueId;
    public final String mapFileName;
    public final String appChannel;
    public final String loginChannel;

    private MCountConfig(Builder b) {
        subAppKey = b.subAppKey;
        appUniqueId = b.appUniqueId;
        mapFileName = b.mapFileName;
        appChannel = b.appChannel;
        loginChannel = b.loginChannel;
    }

    public static class Builder {
        private String subAppKey;
        private String appUniqueId;
        private String mapFileName;
        private String appChannel;
        private String loginChannel;

        public Builder subAppKey(String value) {
            subAppKey = value;
            return this;
        }

        public Builder appUniqueId(String value) {
            appUniqueId = value;
            return this;
        }

        public Builder mapFileName(String value) {
            mapFileName = value;
            return this;
        }

        public Builder appChannel(String value) {
            appChannel = value;
            return this;
        }

        public Builder loginChannel(String value) {
            loginChannel = value;
            return this;
        }

        public MCountConfig build() {
            return new MCountConfig(this);
        }
    }
}
