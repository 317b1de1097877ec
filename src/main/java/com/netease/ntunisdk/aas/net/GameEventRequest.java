package com.netease.ntunisdk.aas.net;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST of a game event (client_enter, check_enter, client_timing, client_quit); the body carries
 * the event's role and session, and the answer is an AasResponse.
 */
public class GameEventRequest extends SignedRequest {
    protected final GameEvent event;

    public GameEventRequest(String domain, String gameId, String path, GameEvent event) {
        super(domain, gameId, path);
        this.event = event;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    /**
     * An empty roleId is sent as "0".
     */
    @Override
    public JSONObject createJSONData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("gameid", gameId);
            obj.put("platform", event.platform);
            obj.put("udid", event.udid);
            obj.put("aid", event.aid);
            obj.put("sdkuid", event.sdkUid);
            obj.put("login_channel", event.loginChannel);
            obj.put("hostid", event.hostId);
            obj.put("roleid", TextUtils.isEmpty(event.roleId) ? "0" : event.roleId);
            obj.put("client_login_sn", event.loginSN);
            obj.put("role_enter_sn", event.roleEnterSN);
            obj.put("username", event.username);
        } catch (JSONException e) {
            AasLog.logException(e);
        }
        return obj;
    }

    /**
     * A body that isn't JSON gives a response with code 0.
     */
    @Override
    public BaseResponse parseResponse(UrlResponse response) {
        checkResponse(response);
        try {
            return AasResponse.fromJson(new JSONObject(new String(response.content)));
        } catch (JSONException e) {
            AasLog.logException(e);
            return new AasResponse();
        }
    }
}
