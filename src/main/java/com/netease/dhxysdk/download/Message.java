/*
 * Holds one queued status message and writes its four string fields into the given JSONObject
 * under the same names, so the object passed in is changed and toString returns it with those
 * keys.
 */
package com.netease.dhxysdk.download;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    // 队列中的消息封装
    JSONObject json;
    String action;
    String status;
    String symbol;
    String unique;

    public Message(JSONObject json, String action, String status, String symbol, String unique) {
        this.json = json;
        this.action = action;
        this.status = status;
        this.symbol = symbol;
        this.unique = unique;
        try {
            this.json.put("action", this.action);
            this.json.put("status", this.status);
            this.json.put("symbol", this.symbol);
            this.json.put("unique", this.unique);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Message)) return false;
        Message msg = (Message) obj;
        // Equality depends only on unique, which is what the reporter's remove calls match on.
        return this.unique.equals(msg.unique);
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
