package com.netease.mobile.link;

/** The game's login: the account name, the login SDK's login data (its token), the role and the server. */
public final class UserData {
    public final String username;
    public final String chlSdkJson;
    public final String roleId;
    public final String hostId;
    public final String forceUpdateTicket;

    public UserData(String username, String chlSdkJson, String roleId, String hostId, String forceUpdateTicket) {
        this.username = username;
        this.chlSdkJson = chlSdkJson;
        this.roleId = roleId;
        this.hostId = hostId;
        this.forceUpdateTicket = forceUpdateTicket;
    }
}
