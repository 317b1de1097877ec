/*
 * Sends one sign type to the contract priority endpoint, identified by device id, user id and
 * token. Only buildParams is overridden, so reading the reply is left to ApiRequest.
 */
package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class ContractPriorityRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;

    int signType;
    public ContractPriorityRequest(String deviceId, String userId, String token, int signType) {
        super(1, "/api/contract/priority");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.signType = signType;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("user_id", userId));
        pairs.add(new NameValuePair("token", token));
        // The sign type goes out as its decimal string; for example, 2 is sent as "2".
        pairs.add(new NameValuePair("sign_type", String.valueOf(signType)));
        return pairs;
    }
}
