package com.netease.mpay.server.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The SDK's common config of all games, as the server gives it (see storage.module.CommonConfig). */
public class CommonConfigResponse extends BaseResponse {
    public long commonVersion;
    public ArrayList uppayPackage = new ArrayList();
    public int netTestLimitTime;
    public int netTestLimitInterval;
    public String serviceMailbox;
    public String serviceUrsFindPwd;
    public String serviceUrsAppeal;
    public String serviceYdAppeal;
    public String serviceYdRegAgreement;
    public String serviceYdPrivacyAgreement;
    public String servicePrivacyAgreement;
    public JSONObject escapeDictionary;
    public long pollingInterval;
    public long pollingTimeout;
    public long pollingIntervalOfPayResult;
    public long pollingTimeoutOfPayResult;
    public long pollingIntervalOfMcardResult;
    public long pollingTimeoutOfMcardResult;
    public int recentAccounts;
    public String qrcodeRemember;
    public String rulesSummary;
    public String rulesDetail;
    public String rulesDeposit;
    public String rulesPayment;
    public JSONArray aasCountryCodes;
    public JSONObject depositJson;
    public JSONObject onePass;
    public JSONObject inputConfig;
    public JSONObject passwordEditOption;
    public String ownershipConfirm;
    public String overseaConfirm;
    public String invalidRealnameRuleHeader;
    public String douyinMigrateProtocolUrl;
    public String douyinMigrateProtocolTitle;
    public String douyinCloudMigrateProtocolUrl;
    public String douyinCloudMigrateProtocolTitle;
}
