// Stand-in for the Blizzard mobile auth SDK (not served): no Battle.net account ever signs in here.
package com.blizzard.mobile.auth.account;

import com.blizzard.mobile.auth.environment.EnvironmentType;

public class BlzAccount {
    private String accountId;
    private String authToken;
    private String regionId;
    private EnvironmentType environmentType = EnvironmentType.US;
    private String version;
    private String accountName;
    private String battleTag;
    private String bnetGuestId;
    private String displayName;

    public String getAccountId() {
        return accountId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRegionId() {
        return regionId;
    }

    public EnvironmentType getEnvironmentType() {
        return environmentType;
    }

    public String getVersion() {
        return version;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBattleTag() {
        return battleTag;
    }

    public String getBnetGuestId() {
        return bnetGuestId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
