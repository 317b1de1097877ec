/*
 * Holds the server-supplied common configuration and persists it through the StorageModule string
 * map: writeToMap stores each field under a snake_case key and readFromMap removes the same keys,
 * falling back to defaults when a key is missing or unparsable. The polling getters turn stored
 * seconds into milliseconds with fixed fallbacks. The JSON-backed getters pull point lists,
 * one-pass protocol entries and country code pairs out of the stored JSON on each call.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.Logger2;
import com.netease.mpay.bridge.douyin.DouYinProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfig extends StorageModule {
    /**
     * Compared with a given version in isVersionMatch; read back as 0 when the stored key is
     * missing.
     */
    public long commonVersion = 0;

    /**
     * Must equal 11 for isVersionMatch to succeed; readFromMap keeps the current value when the
     * key is absent, so a fresh instance stays at 0 and never matches.
     */
    public long structVersion = 0;

    public ArrayList uppayPackage = new ArrayList<>();

    public int netTestLimitTime = 3;
    public long netTestLimitInterval = 600000;

    public String serviceMailbox = "";
    public String serviceUrsFindPwd = "";
    public String serviceUrsAppeal = "";
    public String serviceYdAppeal = "";
    public String serviceYdRegAgreement = "";
    public String serviceYdPrivacyAgreement = "";
    public String servicePrivacyAgreement = "";

    public JSONObject escapeDictionary = null;

    /**
     * Polling values are in seconds; getPollingInterval and getPollingTimeout multiply them by
     * 1000 and treat 0 or less as unset.
     */
    public long pollingInterval = 0;
    public long pollingTimeout = 0;
    public long pollingIntervalOfPayResult = 0;
    public long pollingTimeoutOfPayResult = 0;
    public long pollingIntervalOfMcardResult = 0;
    public long pollingTimeoutOfMcardResult = 0;

    /**
     * readFromMap keeps the current value of this field and of qrcodeRemember when their keys are
     * absent, unlike the rule strings below, which fall back to an empty string.
     */
    public int recentAccounts = 0;
    public String qrcodeRemember = null;
    public String rulesSummary = null;
    public String rulesDetail = null;
    public String rulesDeposit = null;
    public String rulesPayment = null;

    public JSONArray aasCountryCodes = null;

    public JSONObject depositJson = null;

    public JSONObject onePass = null;

    public String ownershipConfirm = null;
    public String overseaConfirm = null;

    public String invalidRealnameRuleHeader = null;

    /** Options of the account input fields and of the password field (hints, lengths), as the server gives them. */
    public JSONObject inputConfig = null;
    public JSONObject passwordEditOption = null;
    public int accountShareMode;
    public String realnameTips;
    public String realnameNotice;
    public String realnameMessage;
    public String ticketUrl;
    public String storedInfoUrl;
    /** The pages whose JS bridge calls are taken, and the URL prefixes that leave the WebView for the system. */
    public ArrayList webViewWhiteList = new ArrayList();
    public ArrayList jumpUrlPrefixes = new ArrayList();

    /**
     * Plain and cloud variants; the getters below pick one per call from the proxy's isCloud().
     */
    public String douyinMigrateProtocolTitle;
    public String douyinMigrateProtocolUrl;
    public String douyinCloudMigrateProtocolTitle;
    public String douyinCloudMigrateProtocolUrl;

	/**
	 * Maps the result type to its stored seconds value and converts it to milliseconds; for
	 * example pollingIntervalOfPayResult 5 gives 5000, while 0 or a negative value gives the 2000
	 * ms fallback. type must not be null, since switching on a null enum throws
	 * NullPointerException.
	 */
	public long getPollingInterval(PayResultType type) {
        long interval_second;
        interval_second = 0;
        switch (type) {
            case PAY_RESULT:
                interval_second = pollingIntervalOfPayResult;
                break;
            case MCARD_PAY_RESULT:
                interval_second = pollingIntervalOfMcardResult;
                break;
            case QR_CODE_PAY_RESULT:
                interval_second = pollingInterval;
                break;
        }
        return interval_second > 0 ? interval_second * 1000 : 2000;
	}

	/**
	 * Same mapping as getPollingInterval but for timeouts: 30 stored gives 30000, and 0 or less
	 * gives 3600 * 1000, one hour.
	 */
	public long getPollingTimeout(PayResultType type) {
        long timeout_second;
        timeout_second = 0;
        switch (type) {
            case PAY_RESULT:
                timeout_second = pollingTimeoutOfPayResult;
                break;
            case MCARD_PAY_RESULT:
                timeout_second = pollingTimeoutOfMcardResult;
                break;
            case QR_CODE_PAY_RESULT:
                timeout_second = pollingTimeout;
                break;
        }
        return timeout_second > 0 ? timeout_second * 1000 : 3600 * 1000;
	}

	/**
	 * Builds the deposit amounts from depositJson.point_list, appending the static extraPoint as
	 * one more element when it is set and positive. For example point_list [6, 30] with extraPoint
	 * 98 gives [6, 30, 98]; with extraPoint null or 0 it gives [6, 30]. Returns null when the list
	 * is missing or empty, or when an element cannot be read as an int.
	 */
	public int[] getPointList() {
        JSONArray jsPointList = depositJson != null ? depositJson
                .optJSONArray("point_list") : null;
        int amountCount = jsPointList != null ? jsPointList.length() : 0;
        if (amountCount > 0) {
            try {
                boolean includeExtraPoint = extraPoint != null
                        && extraPoint > 0;
                int[] pointList;
                if (includeExtraPoint) {
                    pointList = new int[amountCount + 1];
                } else {
                    pointList = new int[amountCount];
                }
                for (int i = 0; i < amountCount; i++) {
                    pointList[i] = jsPointList.getInt(i);
                }
                if (includeExtraPoint) {
                    pointList[amountCount] = extraPoint;
                }
                return pointList;
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
        return null;
    }
    /**
     * Returns the cloud title when DouYinProxy.getInst().isCloud() is true, otherwise the plain
     * one.
     */
    public String getDouyinMigrateProtocolTitle() {
	    return DouYinProxy.getInst().isCloud()
                ? douyinCloudMigrateProtocolTitle : douyinMigrateProtocolTitle;
    }

    /**
     * Chosen the same way as the title, so both come from the same variant.
     */
    public String getDouyinMigrateProtocolUrl() {
        return DouYinProxy.getInst().isCloud()
                ? douyinCloudMigrateProtocolUrl : douyinMigrateProtocolUrl;
    }

    /**
     * False when depositJson is null or lacks ecard_enabled, since optBoolean gives false for a
     * missing key.
     */
    public boolean isEcardEnabled() {
        return depositJson != null
                && depositJson.optBoolean("ecard_enabled");
    }

    /**
     * Looks up key in onePass and returns its title and url. Returns null when onePass or key is
     * null or the key is absent. Also returns null when the entry is not an object or lacks either
     * field, since the JSONException that getJSONObject and getString throw is caught and logged.
     */
    public ProtocolInfo getOnePassProtocol(String key) {
        if (onePass == null) {
            return null;
        }
        if (key == null) {
            return null;
        }
        try {
            if (!onePass.has(key)) {
                return null;
            }
            JSONObject protocolJson = onePass.getJSONObject(key);
            ProtocolInfo info = new ProtocolInfo();
            info.title = protocolJson.getString("title");
            info.url = protocolJson.getString("url");
            return info;
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * Converts each element of aasCountryCodes into a StringPair, using String.valueOf so numeric
     * entries become text; for example [["A", 1]] gives key "A" and value "1". Inner arrays
     * without exactly two elements are skipped, but an element that is not a JSONArray fails the
     * cast and the whole call returns null.
     */
    public ArrayList getAasCountryCodes() {
        if (aasCountryCodes == null) {
            return null;
        }
        try {
            ArrayList list = new ArrayList();
            for (int i = 0; i < aasCountryCodes.length(); i++) {
                JSONArray codePair = (JSONArray) aasCountryCodes.get(i);
                if (codePair == null || codePair.length() != 2) {
                    continue;
                }
                StringPair pair = new StringPair();
                pair.key = String.valueOf(codePair.get(0));
                pair.value = String.valueOf(codePair.get(1));
                list.add(pair);
            }
            return list;
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * Every key written here must match the one readFromMap removes; null JSON fields are left out
     * by putJsonObject and putJsonArray, and lists with no non-null strings are left out by
     * putStringList.
     */
    @Override
    void writeToMap(HashMap map) {
        putLong(map, "version", commonVersion);
        putLong(map, "struct_version", structVersion);
        putStringList(map, "uppay_package", uppayPackage, Encoding.ENCODING_STRING);
        putInt(map, "net_test_limit_time", netTestLimitTime);
        putLong(map, "net_test_limit_interval", netTestLimitInterval);
        putString(map, "service_mailbox", serviceMailbox);
        putString(map, "service_urs_find_pwd", serviceUrsFindPwd);
        putString(map, "service_urs_appeal", serviceUrsAppeal);
        putString(map, "service_yd_appeal", serviceYdAppeal);
        putString(map, "service_yd_reg_agreement", serviceYdRegAgreement);
        putString(map, "service_yd_privacy_agreement", serviceYdPrivacyAgreement);
        putString(map, "service_privacy_agreement", servicePrivacyAgreement);
        putJsonObject(map, "escape_dictionary", escapeDictionary);
        putLong(map, "polling_interval", pollingInterval);
        putLong(map, "polling_timeout", pollingTimeout);
        putLong(map, "polling_interval_of_mcard_result", pollingIntervalOfMcardResult);
        putLong(map, "polling_timeout_of_mcard_result", pollingTimeoutOfMcardResult);
        putLong(map, "polling_interval_of_pay_result", pollingIntervalOfPayResult);
        putLong(map, "polling_timeout_of_pay_result", pollingTimeoutOfPayResult);
        putInt(map, "recent_accounts", recentAccounts);
        putString(map, "qrcode_remember", qrcodeRemember);
        putString(map, "rules_summary", rulesSummary);
        putString(map, "rules_detail", rulesDetail);
        putString(map, "rules_deposit", rulesDeposit);
        putString(map, "rules_payment", rulesPayment);
        putJsonArray(map, "aas_country_codes", aasCountryCodes);
        putJsonObject(map, "deposit_json", depositJson);
        putJsonObject(map, "one_pass", onePass);
        putJsonObject(map, "input_config", inputConfig);
        putJsonObject(map, "password_edit_option", passwordEditOption);
        putStringList(map, "webview_white_list", webViewWhiteList, Encoding.ENCODING_STRING);
        putStringList(map, "jump_url_prefixes", jumpUrlPrefixes, Encoding.ENCODING_STRING);
        putString(map, "ownership_confirm", ownershipConfirm);
        putString(map, "oversea_confirm", overseaConfirm);
        putString(map, "invalid_realname_rule_header", invalidRealnameRuleHeader);
        putString(map, "douyin_migrate_protocol_title", douyinMigrateProtocolTitle);
        putString(map, "douyin_migrate_protocol_url", douyinMigrateProtocolUrl);
        putString(map, "douyin_cloud_migrate_protocol_title", douyinCloudMigrateProtocolTitle);
        putString(map, "douyin_cloud_migrate_protocol_url", douyinCloudMigrateProtocolUrl);
    }

    /**
     * Each getter removes its key from map as it reads. JSON fields fall back to a new empty
     * object or array, so they are never null after a read.
     */
    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        commonVersion = getLongOr(map, "version", 0);
        structVersion = getLongOr(map, "struct_version", structVersion);
        // removeStringList returns an empty list for a missing key, so uppayPackage,
        // webViewWhiteList and jumpUrlPrefixes are never null after a read.
        uppayPackage = removeStringList(map, "uppay_package", Encoding.ENCODING_STRING);
        netTestLimitTime = getIntOr(map, "net_test_limit_time", 3);
        netTestLimitInterval = getLongOr(map, "net_test_limit_interval", 600000);
        serviceMailbox = getStringOr(map, "service_mailbox", "");
        serviceUrsFindPwd = getStringOr(map, "service_urs_find_pwd", "");
        serviceUrsAppeal = getStringOr(map, "service_urs_appeal", "");
        serviceYdAppeal = getStringOr(map, "service_yd_appeal", "");
        serviceYdRegAgreement = getStringOr(map, "service_yd_reg_agreement", "");
        serviceYdPrivacyAgreement = getStringOr(map, "service_yd_privacy_agreement", "");
        servicePrivacyAgreement = getStringOr(map, "service_privacy_agreement", "");
        pollingInterval = getLongOr(map, "polling_interval", 0);
        pollingTimeout = getLongOr(map, "polling_timeout", 0);
        pollingIntervalOfMcardResult = getLongOr(map, "polling_interval_of_mcard_result", 0);
        pollingTimeoutOfMcardResult = getLongOr(map, "polling_timeout_of_mcard_result", 0);
        pollingIntervalOfPayResult = getLongOr(map, "polling_interval_of_pay_result", 0);
        pollingTimeoutOfPayResult = getLongOr(map, "polling_timeout_of_pay_result", 0);
        escapeDictionary = getJsonObjectOr(map, "escape_dictionary", new JSONObject());
        recentAccounts = getIntOr(map, "recent_accounts", recentAccounts);
        qrcodeRemember = getStringOr(map, "qrcode_remember", qrcodeRemember);
        rulesSummary = getStringOr(map, "rules_summary", "");
        rulesDetail = getStringOr(map, "rules_detail", "");
        rulesDeposit = getStringOr(map, "rules_deposit", "");
        rulesPayment = getStringOr(map, "rules_payment", "");
        aasCountryCodes = getJsonArrayOr(map, "aas_country_codes", new JSONArray());
        depositJson = getJsonObjectOr(map, "deposit_json", new JSONObject());
        onePass = getJsonObjectOr(map, "one_pass", new JSONObject());
        inputConfig = getJsonObjectOr(map, "input_config", new JSONObject());
        passwordEditOption = getJsonObjectOr(map, "password_edit_option", new JSONObject());
        webViewWhiteList = removeStringList(map, "webview_white_list", Encoding.ENCODING_STRING);
        jumpUrlPrefixes = removeStringList(map, "jump_url_prefixes", Encoding.ENCODING_STRING);
        ownershipConfirm = getStringOr(map, "ownership_confirm", "");
        overseaConfirm = getStringOr(map, "oversea_confirm", "");
        invalidRealnameRuleHeader = getStringOr(map, "invalid_realname_rule_header", "");
        douyinMigrateProtocolTitle = getStringOr(
                map, "douyin_migrate_protocol_title", "");
        douyinMigrateProtocolUrl = getStringOr(
                map, "douyin_migrate_protocol_url", "");
        douyinCloudMigrateProtocolTitle = getStringOr(
                map, "douyin_cloud_migrate_protocol_title", "");
        douyinCloudMigrateProtocolUrl = getStringOr(
                map, "douyin_cloud_migrate_protocol_url", "");
    }

    /**
     * True only when the given version equals commonVersion and structVersion is exactly 11, so a
     * config stored with any other struct_version fails the check even if its version matches;
     * both values are logged first.
     */
    public boolean isVersionMatch(long version) {
        Logger2.d("versionFromConfig: " + version + ", " +
                "localCommonConfigVersion: " + commonVersion);
        return version == commonVersion && 11 == structVersion;
    }

    public static class ProtocolInfo {
        public String title;
        public String url;
    }

    /**
     * Static, so it is shared by every instance and read by getPointList on each call; null or a
     * value of 0 or less adds nothing.
     */
    public static Integer extraPoint;

    /**
     * Selects which pair of polling fields the getters read: PAY_RESULT uses the pay-result
     * fields, MCARD_PAY_RESULT the mcard fields, and QR_CODE_PAY_RESULT the generic
     * pollingInterval and pollingTimeout.
     */
    public enum PayResultType {
        PAY_RESULT,
        MCARD_PAY_RESULT,
        QR_CODE_PAY_RESULT;
    }
}
