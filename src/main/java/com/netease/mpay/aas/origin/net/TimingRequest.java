/*
 * Reports a timing event to /client_timing. It adds online time and a fixed timing_reason of 1 to
 * both the form parameters and the JSON form built by GameEventRequest.
 */
package com.netease.mpay.aas.origin.net;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.GameEvent;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingRequest extends GameEventRequest {
    public TimingRequest(String url, String publicKey, GameEvent gameEvent) {
        super(url, publicKey, 1, "/client_timing", gameEvent);
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = super.buildParams(context);
        pairs.add(new NameValuePair("online_time", "" + gameEvent.onlineTime));
        // The reason is the constant 1 in both forms, so buildParams and toJson must be changed
        // together.
        pairs.add(new NameValuePair("timing_reason", "1"));
        return pairs;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("online_time", gameEvent.onlineTime);
            json.put("timing_reason", 1);
        } catch (JSONException e) {
            // Failures are logged, and the partly filled object is still returned.
            Logger2.logException(e);
        }
        return json;
    }
}
