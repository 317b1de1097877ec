/*
 * Parses a queue-status JSON object into public fields that the queue polling code reads. Missing
 * keys do not cause errors: optString turns them into empty strings and optLong turns them into
 * zero.
 */
package com.netease.mpay.server.response.queue;

import com.netease.mpay.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueueResponse extends BaseResponse {

    public String state;
    public String desc;
    public long rank;
    public long time;

    public String key;
    public String domain;
    public String token;

    /**
     * Malformed text throws JSONException, while valid JSON whose top level is not an object fails
     * the cast with ClassCastException instead.
     */
    public QueueResponse(String jstxt) throws JSONException {
        JSONTokener tk = new JSONTokener(jstxt);
        Object jsobj = tk.nextValue();
        JSONObject jsolinfo = (JSONObject) jsobj;

        state = jsolinfo.optString("state");
        desc = jsolinfo.optString("desc");

        rank = jsolinfo.optLong("rank");
        time = jsolinfo.optLong("time");

        key = jsolinfo.optString("key");
        domain = jsolinfo.optString("domain");
        token = jsolinfo.optString("token");
    }
}
