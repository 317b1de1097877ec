/*
 * Reports a quit event to /client_quit. It adds quit reason and online time from the shared
 * GameEvent to both the form parameters and the JSON form built by GameEventRequest.
 */
package com.netease.mpay.aas.origin.net;

import android.content.Context;

import com.netease.mpay.aas.origin.GameEvent;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitRequest extends GameEventRequest {
    public QuitRequest(String url, String publicKey, GameEvent gameEvent) {
        super(url, publicKey, 1, "/client_quit", gameEvent);
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // Appends to the parent's list, so the parent must return a non-null list that accepts
        // additions.
        ArrayList<NameValuePair> pairs = super.buildParams(context);
        pairs.add(new NameValuePair("quit_reason", "" + gameEvent.quitReason));
        pairs.add(new NameValuePair("online_time", "" + gameEvent.onlineTime));
        return pairs;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // A JSONException is only printed, and the object is returned with whatever fields
            // were put.
            json.put("quit_reason", gameEvent.quitReason);
            json.put("online_time", gameEvent.onlineTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
