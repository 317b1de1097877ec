/*
 * Builds the POST /client_timing report, adding online time and a timing reason to the event body
 * and turning on JFGas signing.
 */
package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /client_timing 时长上报。
 */
public class TimingRequest extends GameEventRequest {

    public TimingRequest(String aasDomain, String gameId, GameEvent event) {
        super(aasDomain, gameId, "/client_timing", event);
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    protected boolean useJFGasSign() {
        return true;
    }

    @Override
    public JSONObject createJSONData() {
        JSONObject obj = super.createJSONData();
        // On a JSONException the object is returned with whatever fields were added before it.
        try {
            obj.put("online_time", event.onlineTime);
            obj.put("timing_reason", 1);
        } catch (JSONException e) {
            AasLog.logException(e);
        }
        return obj;
    }
}
