package com.netease.epay.sdk.base_card.model;

import java.util.List;

/**
 * The answer of get_deduction_by_bank.htm: the discount a bank's card gets.
 */
public class GetDeductionByBankMsg {
    public String promotionId;
    public String couponType;
    public String amountDesc;
    public List<String> hongbaoIds;
}
