package com.netease.epay.sdk.core;

/**
 * Stand-in for the NetEase epay SDK (billing, not rebuilt): the account that EpayHelper.initUser is given.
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
