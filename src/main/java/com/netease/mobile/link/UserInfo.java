package com.netease.mobile.link;

/** The user of the flow: the credentials sent with each request, the phone the account has and the SIM's carrier. */
public final class UserInfo {
    public final Credentials credentials;
    public final String ticket;
    public String mobile;
    public String carrier;

    public UserInfo(Credentials credentials, String ticket) {
        this.credentials = credentials;
        this.ticket = ticket;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public static final class Credentials {
        public final String userId;
        public final String token;
        public final String roleId;
        public final String hostId;

        public Credentials(String userId, String token, String roleId, String hostId) {
            this.userId = userId;
            this.token = token;
            this.roleId = roleId;
            this.hostId = hostId;
        }
    }
}
