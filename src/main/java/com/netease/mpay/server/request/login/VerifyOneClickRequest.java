/*
 * Verifies a one-click mobile login. The constructor fills the inherited ticket key, device id,
 * login type, udid and quick-login fields. buildParams sends the base's device parameters followed
 * by the one-click values. parseResponse reads the mobile number and registered flag, then lets
 * the shared fillResponse complete the same response object.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.OneClickVerifyResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOneClickRequest extends LoginRequestBase {

    private String businessId;
    private String desMobile;
    private String ydToken;
    private String accessToken;

    /**
     * The inherited fields are assigned after super returns rather than passed through it, so the
     * base constructor cannot see them. addDeviceParams relies on them being set by the time
     * buildParams runs.
     */
    public VerifyOneClickRequest(String ticketKey, String deviceId, String loginType, String businessId,
                                 String desMobile, String ydToken, String accessToken, String ursUdid,
                                 boolean isQuickLogin) {
        super(1, "/api/users/login/mobile/verify_one_click");

        this.ticketKey = ticketKey;
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.businessId = businessId;
        this.desMobile = desMobile;
        this.ydToken = ydToken;
        this.accessToken = accessToken;
        this.ursUdid = ursUdid;
        this.isQuickLogin = isQuickLogin;
    }

    @Override
    public ArrayList buildParams(Context context) {
        ArrayList params = new ArrayList();
        // The base's device parameters always come first, and then the four one-click values are
        // appended, none of which is skipped when it is empty.
        addDeviceParams(params);
        params.add(new NameValuePair("business_id", businessId));

        params.add(new NameValuePair("des_mobile", desMobile));
        params.add(new NameValuePair("yd_token", ydToken));
        params.add(new NameValuePair("access_token", accessToken));

        return params;
    }

    @Override
    protected OneClickVerifyResponse parseResponse(Context context, JSONObject jsonObj) throws JSONException {
        OneClickVerifyResponse r = new OneClickVerifyResponse();
        // A missing mobile field yields an empty string rather than null.
        r.mobile = getString(jsonObj, "mobile", "");
        r.registered = getBoolean(jsonObj, "registered");
        // fillResponse runs after the one-click fields are set and writes the shared login fields
        // into that same object.
        fillResponse(context, jsonObj, r);
        return r;
    }
}
