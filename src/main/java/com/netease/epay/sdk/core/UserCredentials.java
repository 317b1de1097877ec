package com.netease.epay.sdk.core;

/**
 * The account that EpayHelper.initUser is given: by the host's login (id, token, key) or by the account id.
 */
public class UserCredentials {
    public final String accountId;
    public final String loginId;
    public final String loginToken;
    public final String loginKey;
    /** The host platform's own id of the account (the one initWithAccountId is given). */
    public final String outerAccountId;

    private UserCredentials(String accountId, String loginId, String loginToken, String loginKey) {
        this.accountId = accountId;
        this.loginId = loginId;
        this.loginToken = loginToken;
        this.loginKey = loginKey;
        this.outerAccountId = accountId;
    }

    public static UserCredentials initWithToken(String loginId, String loginToken, String loginKey) {
        return new UserCredentials(null, loginId, loginToken, loginKey);
    }

    public static UserCredentials initWithAccountId(String accountId) {
        return new UserCredentials(accountId, null, null, null);
    }
}
