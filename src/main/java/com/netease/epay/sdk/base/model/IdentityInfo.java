package com.netease.epay.sdk.base.model;

/**
 * The user's identity as the server holds it.
 */
public class IdentityInfo {
    public String trueName;
    public boolean identified;
}
