/*
 * Turns a GameEvent into a signed JSON request and parses the JSON reply. buildParams and toJson
 * carry the same nine event fields, and an empty or null roleId is sent as "0" in both.
 * buildHeaders calls createSign, so apiKey must be assigned before headers are built; the
 * X-Client-Sign value is the hex HMAC-SHA256 of verb, URL path and the toJson text. parseResponse
 * fills an AasResponse2 with opt getters, so absent keys become 0 or "" rather than errors, and
 * parseRmType folds the "rm" string into a code from 0 to 4.
 */
package com.netease.mpay.aas.origin.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.GameEvent;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于上报game ev的接口
 * check_enter
 * client_enter
 */
public abstract class GameEventRequest extends SignedRequest {
    /**
     * Source of every sent field; the builders dereference it, so it must be non-null.
     */
    protected GameEvent gameEvent;

    public GameEventRequest(String baseUrl, String appId, int method, String path, GameEvent gameEvent) {
        super(baseUrl, appId, method, path);
        this.gameEvent = gameEvent;
    }

    @Override
    public ArrayList buildParams(Context context) {
        // aid and hostid are turned into strings by concatenation here, unlike toJson, which keeps
        // their own types.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("platform", this.gameEvent.platform));
        params.add(new NameValuePair("udid", this.gameEvent.udid));
        params.add(new NameValuePair("aid", this.gameEvent.aid + ""));
        params.add(new NameValuePair("sdkuid", this.gameEvent.sdkUid));
        params.add(new NameValuePair("login_channel", this.gameEvent.loginChannel));
        params.add(new NameValuePair("hostid", this.gameEvent.hostId + ""));
        params.add(new NameValuePair("roleid", TextUtils.isEmpty(this.gameEvent.roleId) ? "0" : this.gameEvent.roleId));
        params.add(new NameValuePair("client_login_sn", this.gameEvent.loginSN));
        params.add(new NameValuePair("role_enter_sn", this.gameEvent.roleEnterSN));
        return params;
    }


    @Override
    protected String createSign() {
        // Differs from the base signer only by appending the JSON body after the path; any failure
        // is logged and null is returned, so the header value becomes null.
        try {
            StringBuffer signBody = new StringBuffer();
            // Methods other than 0 and 1 add no verb to the signed text.
            if (0 == method) {
                signBody.append("GET");
            } else if (1 == method) {
                signBody.append("POST");

            }
            String queryStr = fullUrl();
            // A baseUrl without a scheme makes new URL throw MalformedURLException, which is
            // logged and yields null.
            String host = (new URL(queryStr)).getHost();
            try {
                queryStr = queryStr.substring(queryStr.indexOf(host) + host.length());
                int query_pos = queryStr.indexOf("/");
                if (query_pos != 0) {
                    queryStr = queryStr.substring(query_pos);
                }
                signBody.append(queryStr);
            } catch (Exception e) {
                // the path is left out of the signed text
            }
            // The body NetTask sends is a separate toJson() call, so changing toJson changes both
            // the signature input and the body.
            signBody.append(toJson().toString());
            Logger2.d("X-Client-Sign:" + signBody.toString());
            // Text and key are both UTF-8 encoded; a null apiKey throws here, lands in the
            // Throwable catch and returns null.
            return hmacSha256Hex(signBody.toString().getBytes("utf-8"), apiKey.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            Logger2.logException(e);
        } catch (MalformedURLException e) {
            Logger2.logException(e);
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return null;
    }

    /**
     * A JSONException is logged and the partly filled object is still returned, so the body may
     * lack later fields.
     */
    public JSONObject toJson() {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("platform", this.gameEvent.platform);
            requestObject.put("udid", this.gameEvent.udid);
            requestObject.put("aid", this.gameEvent.aid);
            requestObject.put("sdkuid", this.gameEvent.sdkUid);
            requestObject.put("login_channel", this.gameEvent.loginChannel);
            requestObject.put("hostid", this.gameEvent.hostId);
            requestObject.put("roleid", TextUtils.isEmpty(this.gameEvent.roleId) ? "0" : this.gameEvent.roleId);
            requestObject.put("client_login_sn", this.gameEvent.loginSN);
            requestObject.put("role_enter_sn", this.gameEvent.roleEnterSN);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return requestObject;
    }

    @Override
    public HashMap buildHeaders(Context context) {
        // createSign runs here, which is why the key has to be set first.
        HashMap headers = new HashMap();
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("X-Client-Sign", createSign());
        try {
            String model = Build.MODEL;
            String systemSDKVersion = String.valueOf(Build.VERSION.SDK_INT);
            // Example: model "ABC" on SDK 30 gives " Anti-Addiction/1.0.0 (ABC;30)"; any exception
            // while building it, such as a null model, falls back to the fixed string below.
            String ua = " Anti-Addiction/1.0.0 (";
            // Models longer than 50 characters go through Base64Util.substring(model, 0, 50)
            // before use.
            model = model.length() > 50 ? Base64Util.substring(model, 0, 50) : model;
            ua += model + ";" + systemSDKVersion + ")";
            headers.put("User-agent", ua);
        } catch (Exception e) {
            headers.put("User-agent", "Anti-Addiction/a1.0.0");
        }
        return headers;
    }

    @Override
    protected AasResponse2 parseResponse(Context context, JSONObject json) {
        // With a null json the object is returned with its field defaults, code included.
        AasResponse2 r = new AasResponse2();
        if (null != json) {
            r.timestamp = json.optInt("server_now");
            r.code = json.optInt("code");
            r.subcode = json.optInt("subcode");
            r.status = json.optString("status");
            r.roleEnterSN = json.optString("role_enter_sn");
            r.onlineTimeLimit = json.optInt("online_time_limit");
            r.onlineTimeSum = json.optInt("online_time_sum");
            r.onlineTimeLeft = json.optInt("online_time_left");
            r.message = json.optString("online_msg");
            r.tip = json.optString("msg_tip");
            r.msg = json.optString("msg");
            r.warning = json.optString("warning");
            r.curfewStartTime = json.optString("curfew_start_time");
            r.curfewEndTime = json.optString("curfew_end_time");
            r.dateType = json.optInt("date_type");
            r.nextTimingTime = json.optInt("next_timing_time");
            // Only rm is post-processed; every other field is copied as the JSON holds it.
            r.rmType = parseRmType(json.optString("rm"));
        }
        return r;
    }

    /**
     * Maps the first one or two characters of rm: "0…" gives 0; "1" followed by digit 0 gives 0,
     * 1–3 or 9 gives 1, 4 gives 2, anything else 3; "20…" gives 4; every other value, including
     * null or empty, gives 3. Example: "13" parses subtype 3 and returns 1; "1x" fails to parse,
     * keeps -1 and returns 3.
     */
    public int parseRmType(String rm) {
        int rmType = 3;
        if (!TextUtils.isEmpty(rm)) {
            String typeString = rm.substring(0, 1);
            if ("0".equals(typeString)) {
                return 0;
            } else if ("1".equals(typeString)) {
                int subtype = -1;
                try {
                    // A lone "1" throws IndexOutOfBoundsException, which is logged and leaves -1,
                    // so the result is 3.
                    subtype = Integer.parseInt(rm.substring(1, 2));
                } catch (IndexOutOfBoundsException e) {
                    Logger2.logException(e);
                } catch (NumberFormatException e) {
                    Logger2.logException(e);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                if (0 == subtype) {
                    return 0;
                } else if ((1 <= subtype && subtype <= 3) || 9 == subtype) {
                    return 1;
                } else if (4 == subtype) {
                    return 2;
                } else {
                    return 3;
                }
            } else if ("2".equals(typeString)) {
                String subtypeString = "";
                try {
                    // A lone "2" throws here, keeps "" and returns 3.
                    subtypeString = rm.substring(1, 2);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                if ("0".equals(subtypeString)) {
                    return 4;
                } else {
                    return 3;
                }
            }
        }
        return rmType;
    }
}
