/*
 * Checks whether a user has a signed payment contract. It sends device id, user id and token and
 * reduces the reply to a single flag.
 */
package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractQueryRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;


    public ContractQueryRequest(String deviceId, String userId, String token) {
        super(0, "/api/contract/query");

        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("user_id", userId));
        pairs.add(new NameValuePair("token", token));
        return pairs;
    }

    @Override
    protected FlagResp parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        // The flag is true only when is_sign equals 1; 0, 2 or any other value gives false.
        return new FlagResp(1 == getInt(jsonObject, "is_sign"));
    }
};
