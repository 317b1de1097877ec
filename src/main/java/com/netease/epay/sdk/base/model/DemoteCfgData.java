package com.netease.epay.sdk.base.model;

/**
 * The server's config for degraded service; h5CNsToolConfig is the connectivity probe of the H5 cashier.
 */
public class DemoteCfgData {
    public H5CNsToolConfig h5CNsToolConfig;

    public static class H5CNsToolConfig {
        /** "protect" turns the probe off. */
        public String type;
        public String nsToolUrl;
        /** Group 1 of each match is a key, group 2 its value. */
        public String resultParseRegex;
        public int connectTimeoutSeconds;
        public int readTimeoutSeconds;
    }
}
