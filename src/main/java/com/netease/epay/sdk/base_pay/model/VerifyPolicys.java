package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;

import java.util.ArrayList;
import java.util.Map;

/**
 * The answer of get_pay_method_verify_items.htm: how a way to pay is verified.
 */
public class VerifyPolicys {
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;
    public Map<String, Object> riskVerifyDataCollectInfo;
}
