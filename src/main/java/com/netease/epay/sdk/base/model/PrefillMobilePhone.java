package com.netease.epay.sdk.base.model;

/**
 * The phone number the add-card page fills in, and where it comes from.
 */
public class PrefillMobilePhone {
    public String mobilePhone;
    public String phoneType;
    public String quickPayId;
}
