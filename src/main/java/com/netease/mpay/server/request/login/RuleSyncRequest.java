/*
 * Fetches a game's login rules for a user and region. It sends the key of the rule set held on the
 * device, and hands the answer to LoginConfigResponse, which narrows it to this game.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.module.RuleSet;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the game's login rules; the key of the rule set the device holds lets the server leave
 * out rules that did not change.
 */
public class RuleSyncRequest extends ApiRequest {
    private final String uid;
    private final boolean chinaRegion;
    private final RuleSet localRules;
    private final String gameId;

    public RuleSyncRequest(String gameId, String uid, boolean chinaRegion, RuleSet localRules) {
        super(0, "/games/" + gameId + "/login_rules");
        this.uid = uid;
        this.chinaRegion = chinaRegion;
        this.localRules = localRules;
        this.gameId = gameId;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("uid", uid));
        // The region is only "cn" or "other".
        params.add(new NameValuePair("region", chinaRegion ? "cn" : "other"));
        // With no local rules, an empty key is sent, which asks for nothing to be skipped.
        params.add(new NameValuePair("rules_key", localRules == null ? "" : localRules.key));
        return params;
    }

    @Override
    protected LoginConfigResponse parseResponse(Context context, JSONObject json) {
        // The JSON is turned back into text for LoginConfigResponse.parse, and forGame then uses
        // the context and game id kept from the constructor.
        return LoginConfigResponse.parse(json.toString()).forGame(context, gameId);
    }
}
