/*
 * POSTs the query_status call for the user and scene, adding the user's ticket when there is one,
 * and parses the answer into a GuideQueryResult. Parsing is lenient: missing objects or fields
 * leave defaults (0, false, empty string) instead of failing. The result always carries a non-null
 * config and linkInfo.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The account's phone and the game's settings for a flow: {"config": {"update_style", "role_upgrade_enabled",
 * "yd_enabled", "protocols": {carrier: {"title", "url"}}}, "link_info": {"role_status", "link_status", "mobile",
 * "need_verify", "related_login"}}.
 */
public final class GuideQueryRequest extends ApiRequest {
    private final UserInfo user;
    private final String scene;

    public GuideQueryRequest(UserInfo user, String scene) {
        // Method 1 makes ApiTask send this as a POST.
        super(1, "/api/bind_mobile/v3/client/query_status");
        this.user = user;
        this.scene = scene;
    }

    @Override
    public ArrayList<RequestParam> buildParams() {
        // userParams adds user_id, scene and token, and adds role_id and host_id only when both
        // are set.
        ArrayList<RequestParam> params = userParams(user.getCredentials(), scene);
        if (!TextUtils.isEmpty(user.ticket)) {
            params.add(new RequestParam("ticket", user.ticket));
        }
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) {
        GuideQueryResult result = new GuideQueryResult();
        JSONObject config = response.optJSONObject("config");
        result.config = new AppConfig();
        // Without config the defaults remain: updateStyle 0, both flags false and no protocols.
        if (config != null) {
            result.config.updateStyle = config.optInt("update_style");
            result.config.roleUpgradeEnabled = config.optBoolean("role_upgrade_enabled");
            result.config.ydEnabled = config.optBoolean("yd_enabled");
            JSONObject protocols = config.optJSONObject("protocols");
            // With no protocols object the iterator is null and the loop ends at once.
            for (Iterator<String> keys = protocols == null ? null : protocols.keys(); keys != null && keys.hasNext(); ) {
                String carrier = keys.next();
                AppConfig.Protocol protocol = new AppConfig.Protocol();
                // Each carrier's value is read as an object holding title and url; a missing field
                // becomes an empty string.
                protocol.title = protocols.optJSONObject(carrier).optString("title");
                protocol.url = protocols.optJSONObject(carrier).optString("url");
                result.config.protocols.put(carrier, protocol);
            }
        }
        JSONObject info = response.optJSONObject("link_info");
        result.linkInfo = new LinkInfo();
        if (info != null) {
            result.linkInfo.roleStatus = info.optInt("role_status");
            result.linkInfo.linkStatus = info.optInt("link_status");
            // A missing mobile becomes an empty string, which GuideQueryTask then stores as the
            // user's phone.
            result.linkInfo.phone = info.optString("mobile");
            result.linkInfo.needVerify = info.optBoolean("need_verify");
            result.linkInfo.relatedLogin = info.optBoolean("related_login");
        }
        return result;
    }
}
