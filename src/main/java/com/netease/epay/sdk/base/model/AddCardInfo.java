package com.netease.epay.sdk.base.model;

/**
 * The answer of a sign SMS: what the sign request sends back.
 */
public class AddCardInfo {
    public String chargeId;
    public String quickPayId;
    public String attach;
    public String paySchemaId;
}
