/*
 * Builds a logout request whose path embeds the game, device and user IDs. buildParams wraps the
 * token in JSON, encrypts it with the supplied key and sends the result as one field.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import org.json.JSONObject;

public class LogoutRequest extends ApiRequest {

    String token;
    byte[] key;

    public LogoutRequest(String gameId, String deviceId, byte[] key, String token, String user_id) {
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/" + user_id + "/logout");
        this.token = token;
        this.key = key;
    }

    @Override
    public ArrayList buildParams(Context appContext) {
        Map<String, String> json = new HashMap<String,String>();
        json.put("token", token);
        JSONObject obj = new JSONObject(json);
        // The JSON text is turned into bytes with the platform default charset, AES-encrypted with
        // key and then Base64-encoded, so the single "params" field carries only ciphertext.
        String aesB64 = Base64Util.encode(AesUtil.encrypt(obj.toString().getBytes(), key));
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("params", aesB64));
        return params;
    }
}
