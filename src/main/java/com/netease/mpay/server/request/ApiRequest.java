/*
 * Subclasses supply a method, a path and their parameters. ServerClient builds the HTTP call from
 * getMethod, resolveUrl, buildHeaders and buildParams, then passes the answer to processResponse,
 * which calls the subclass's parseResponse only for a 200 status. The static getters fall back to
 * a default when the object or key is absent; the throwing getString and getJSONObject do not, and
 * processResponse turns their failure into an UnknownServerException.
 */
package com.netease.mpay.server.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.mpay.widget.net.NetworkManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of the account server: method (0 GET, 1 POST) and path under the API prefix, the
 * parameters it sends and the answer it reads. The server answers JSON; a status other than 200
 * carries {"code": n, "reason": "..."}, which becomes a ServerException.
 */
public abstract class ApiRequest {
    protected int method;
    protected String path;

    public ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public int getMethod() {
        return method;
    }

    /**
     * Plain concatenation, so the path must bring its own leading slash, as each subclass's path
     * here does.
     */
    public String resolveUrl(Activity activity, String prefix) {
        return prefix + path;
    }

    public HashMap buildHeaders(Context context) {
        return null;
    }

    public abstract ArrayList<NameValuePair> buildParams(Context context);

    /**
     * Reads a successful answer; the default hands back the JSON itself.
     */
    protected Object parseResponse(Context context, JSONObject json) throws JSONException {
        return json;
    }

    /**
     * Turns the HTTP answer into the response object, or throws the server's error.
     */
    public Object processResponse(Activity activity, NetworkManager.ResponseData data) throws ServerException {
        JSONObject json;
        try {
            // A missing or blank body reads as an empty object rather than a parse error, so a
            // bodiless error status still reaches the code check below.
            String body = data.body == null ? "" : new String(data.body, StandardCharsets.UTF_8).trim();
            json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            // Only a body that is not JSON ends here, with the HTTP status as the message, e.g.
            // "502".
            throw new ServerException.UnknownServerException(String.valueOf(data.code));
        }
        // Only exactly 200 succeeds, so other 2xx statuses become errors too. E.g. 403 with
        // {"code":1351,"reason":"x"} gives code 1351 and message "x"; 500 with an empty body gives
        // code 500 and message "", since "msg" is the fallback.
        if (data.code != 200) {
            ServerException error = new ServerException(json.optInt("code", data.code), json.optString("reason", json.optString("msg")));
            // Keeping the raw JSON lets ServerClient read queue_group from it and resend the call
            // after queueing.
            error.withJsonData(json).withExtra(errorExtra(json));
            throw error;
        }
        try {
            return parseResponse(activity, json);
        } catch (JSONException e) {
            throw new ServerException.UnknownServerException(e.getMessage());
        }
    }

    /** What an error carries beside its message: a channel migration, or the account it concerns. */
    private static Object errorExtra(JSONObject json) {
        ServerException.ChannelMigrateInfo migrateInfo = ServerException.ChannelMigrateInfo.parse(json);
        JSONObject account = json.optJSONObject("account");
        // A channel migration wins over the account; when neither is present the result is null.
        if (migrateInfo != null || account == null) {
            return migrateInfo;
        }
        return new ServerException.AccountInfo(account.optString("account_id"), account.optString("session_token"),
                account.optString("username"), account.optBoolean("is_new"), account.optString("avatar"));
    }

    protected static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    protected static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is true for a missing key as well as a JSON null, so either one yields the
        // default.
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    protected static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    protected static int getInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    protected static long getLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }

    protected static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    protected static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    protected static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    protected static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    protected static JSONObject getJsonObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    protected static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
