package com.netease.epay.sdk.base.model;

/**
 * The masked identity the account's login service holds, and the agreement to show with it.
 */
public class QueryIdentityInfo {
    public String maskedTrueName;
    public String maskedCertNo;
    public SignAgreementInfo agreementInfo;
}
