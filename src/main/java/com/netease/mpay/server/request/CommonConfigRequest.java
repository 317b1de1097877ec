/*
 * A GET with no parameters; the answer's numbers default to 0 when absent, the service links to ""
 * and the rule texts to null, so callers can tell rules that were never sent from empty links. The
 * nested settings objects stay null when absent, and the two URL lists always come back as lists,
 * empty when the server omits them.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.CommonConfigResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the SDK's common config (service links, polling, realname rules). */
public class CommonConfigRequest extends ApiRequest {


    public CommonConfigRequest() {
        super(0, "/api/common_config");

    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // An empty list rather than null, so ServerClient can append a queue token to it.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        return params;
    }

    @Override
    protected CommonConfigResponse parseResponse(Context context, JSONObject json) throws JSONException {
        CommonConfigResponse resp = new CommonConfigResponse();
        // Each missing or non-numeric number becomes 0, so a 0 polling interval or timeout means
        // the server sent none.
        resp.commonVersion = getLong(json, "version");
        resp.netTestLimitTime = getInt(json, "net_test_limit_time");
        resp.netTestLimitInterval = getInt(json, "net_test_limit_interval");
        resp.pollingInterval = getLong(json, "polling_interval");
        resp.pollingTimeout = getLong(json, "polling_timeout");
        resp.pollingIntervalOfPayResult = getLong(json, "polling_interval_pay_result");
        resp.pollingTimeoutOfPayResult = getLong(json, "polling_timeout_pay_result");
        resp.serviceMailbox = getString(json, "service_mailbox", "");
        resp.serviceUrsAppeal = getString(json, "service_urs_appeal", "");
        resp.serviceYdAppeal = getString(json, "service_yd_appeal", "");
        resp.servicePrivacyAgreement = getString(json, "privacy_agreement", "");
        // Unlike the links above, a missing or JSON-null rule text stays null.
        resp.rulesSummary = getString(json, "rules_summary", null);
        resp.rulesDetail = getString(json, "rules_detail", null);
        // Left null when the key is absent or not an object; the callers of these fields have to
        // check.
        resp.inputConfig = getJsonObject(json, "input_config");
        resp.passwordEditOption = getJsonObject(json, "password_edit_option");
        resp.onePass = getJsonObject(json, "one_pass");
        resp.depositJson = getJsonObject(json, "deposit");
        resp.webViewWhiteList = strings(getJsonArray(json, "webview_white_list"));
        resp.jumpUrlPrefixes = strings(getJsonArray(json, "jump_url_prefixes"));
        return resp;
    }

    /**
     * Reads each element as text; a missing or non-array value gives an empty list, never null.
     */
    private static ArrayList strings(JSONArray array) {
        ArrayList list = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
