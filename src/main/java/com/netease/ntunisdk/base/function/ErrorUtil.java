/*
 * Packs an error's code, subcode and source into JSON. A null argument is left out, and a JSON
 * failure yields an empty object.
 */
package com.netease.ntunisdk.base.function;

import org.json.JSONException;
import org.json.JSONObject;

/** Error details for the game. */
public class ErrorUtil {
    public static JSONObject errorJson(String code, String subcode, String source) {
        try {
            return new JSONObject().put("code", code).put("subcode", subcode).put("source", source);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
