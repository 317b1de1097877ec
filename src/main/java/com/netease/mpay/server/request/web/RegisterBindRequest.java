/*
 * Extends the register request with bind fields. It reuses the parent's path and pairs, then
 * appends bind_user_id and bind_token.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class RegisterBindRequest extends RegisterRequest {
    public RegisterBindRequest(String deviceId, String bindUserId, String bindToken) {
        super(deviceId);

        this.bindUserId = bindUserId;
        this.bindToken = bindToken;
    }

    String bindUserId;
    String bindToken;

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // The parent returns the list from buildBaseParams, so the final order is device_id,
        // opt_fields, bind_user_id, bind_token.
        ArrayList<NameValuePair> pairs = super.buildParams(context);
        pairs.add(new NameValuePair("bind_user_id", bindUserId));
        pairs.add(new NameValuePair("bind_token", bindToken));
        return pairs;
    }
}
