/*
 * Request for the mobile login guide of a user. It sends device id, user id and token, plus the
 * two last guide timestamps that the MobileLinkProxy singleton holds for that user, and hands the
 * reply JSON back unchanged.
 */
package com.netease.mpay.server.request.mobilelink;

import android.content.Context;

import com.netease.mpay.login.MobileLinkProxy;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileLoginGuideRequest extends ApiRequest {

    String userId;
    String token;
    String deviceId;

    public MobileLoginGuideRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/login/mobile/guide");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));

        // The same user's timestamp is read twice: false selects the plain guide time and true the
        // switch guide time. Each value is sent as a decimal string.
        long guideTs = MobileLinkProxy.getInstance().getGuideTimeStamp(userId, false);
        long switchGuideTs = MobileLinkProxy.getInstance().getGuideTimeStamp(userId, true);

        params.add(new NameValuePair("last_guide_timestamp", String.valueOf(guideTs)));
        params.add(new NameValuePair("last_guide_switch_timestamp", String.valueOf(switchGuideTs)));

        return params;
    }

    @Override
    protected JSONObject parseResponse(Context context, JSONObject json) {
        return json;
    }
}
