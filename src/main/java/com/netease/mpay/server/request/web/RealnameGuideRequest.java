/*
 * Builds the real-name guide request at a fixed path, sending the user id under the key id
 * together with the token.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class RealnameGuideRequest extends DeviceBaseRequest {

    public RealnameGuideRequest(String userId, String token) {
        super("/api/users/realname/guide");
        this.userId = userId;
        this.token = token;
    }

    String userId;
    String token;

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // Starts from an empty list, so no device_id or opt_fields pair is sent.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("id", userId));
        pairs.add(new NameValuePair("token", token));
        return pairs;
    }
}
