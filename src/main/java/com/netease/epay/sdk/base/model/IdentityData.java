package com.netease.epay.sdk.base.model;

/**
 * The answer of get_identity_info.htm.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
}
