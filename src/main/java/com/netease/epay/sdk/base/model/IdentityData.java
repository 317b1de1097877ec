package com.netease.epay.sdk.base.model;

/**
 * The answer of get_identity_info.htm: the user's identity, and, for a user without one, the account's masked one.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
    public QueryIdentityInfo queryIdentityInfo;
}
