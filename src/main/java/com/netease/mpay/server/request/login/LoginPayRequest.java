/*
 * Fetches an account's payment info from a per-game, per-user path. A Mode picks the
 * comma-separated fields list sent to the server, and every mode includes "realname".
 * parseResponse reads the answer's "user" object into an AccountInfoResp. Fields that are absent
 * get defaults or null, so the caller can tell which parts the chosen mode brought back.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches what a payment needs to know of the account: its realname state and, by mode, its
 * balance, its realname confirmation or its related login.
 */
public class LoginPayRequest extends ApiRequest {

    /** Which part of the account the answer holds. */
    public abstract static class Mode {
        /**
         * Each subclass returns a fixed value for the fields parameter. Adding a part means adding
         * a subclass that returns its list.
         */
        abstract String fields();
    }

    /** The realname state only. */
    public static class Options extends Mode {
        String fields() {
            return "realname";
        }
    }

    public static class BalanceMode extends Mode {
        String fields() {
            return "realname,balance";
        }
    }

    public static class ConfirmRealnameMode extends Mode {
        String fields() {
            return "realname,realname_confirm";
        }
    }

    public static class RealnameStatusMode extends Mode {
        String fields() {
            return "realname,realname_status";
        }
    }

    public static class RelatedLoginMode extends Mode {
        String fields() {
            return "realname,related_login";
        }
    }

    private final String deviceId;
    private final String userId;
    private final String token;
    private final Mode mode;

    public LoginPayRequest(String gameId, String deviceId, String userId, String token, Mode mode) {
        // The game id and user id are built into the path. The game id is not sent again as a
        // parameter.
        super(0, "/games/" + gameId + "/users/" + userId + "/pay_info");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        // A null mode falls back to Options, so fields is then just "realname".
        this.mode = mode == null ? new Options() : mode;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("fields", mode.fields()));
        return params;
    }

    @Override
    protected AccountInfoResp parseResponse(Context context, JSONObject json) throws JSONException {
        JSONObject user = getJSONObject(json, "user");
        AccountInfoResp resp = new AccountInfoResp();
        resp.nickname = getString(user, "nickname", null);
        resp.avatarUrl = getString(user, "avatar", null);
        resp.verified = getBoolean(user, "realname_verify");
        resp.realNameRequired = getBoolean(user, "realname_required");
        // This and realname_confirmed default to true when the server leaves them out.
        resp.adult = getBoolean(user, "adult", true);
        resp.level = getInt(user, "realname_level");
        // The value is null when the answer has no age, not 0, so "unknown" stays apart from a
        // real number.
        resp.age = user.has("age") ? getInt(user, "age") : null;
        resp.realnameStatus = getInt(user, "realname_status");
        resp.realnameConfirmed = getBoolean(user, "realname_confirmed", true);
        resp.balance = getString(user, "balance", null);
        // This is null when the mode did not ask for related_login, and true or false only when
        // the answer has it.
        resp.relatedLogin = user.has("related_login") ? getBoolean(user, "related_login") : null;
        resp.statusMessage = getString(user, "status_message", null);
        return resp;
    }
}
