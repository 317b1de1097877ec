/*
 * Builds the POST /client_quit report, adding the quit reason and online time to the event body
 * from GameEventRequest.
 */
package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /client_quit 请求。
 */
public class QuitRequest extends GameEventRequest {

    public QuitRequest(String aasDomain, String gameId, GameEvent event) {
        super(aasDomain, gameId, "/client_quit", event);
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    public JSONObject createJSONData() {
        JSONObject obj = super.createJSONData();
        // A JSONException is only logged, so the body may lack one or both quit fields while the
        // base fields remain.
        try {
            obj.put("quit_reason", event.quitReason);
            obj.put("online_time", event.onlineTime);
        } catch (JSONException e) {
            AasLog.logException(e);
        }
        return obj;
    }
}
