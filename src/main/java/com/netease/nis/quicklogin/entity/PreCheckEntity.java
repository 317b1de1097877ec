package com.netease.nis.quicklogin.entity;

/** The one-pass service's answer to a precheck (read with Gson): the session that the device's SIM is given. */
public class PreCheckEntity {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        /** The session token, also the app id the carrier knows the session by. */
        public String token;
        public String appKey;
        public String appSecret;
        /** How the carrier's token is fetched (QuickLoginManager's service type). */
        public int serviceType;
        public boolean simEnabled;
        public String mobileMask;
        /** Seconds the session lasts. */
        public int expires;
    }
}
