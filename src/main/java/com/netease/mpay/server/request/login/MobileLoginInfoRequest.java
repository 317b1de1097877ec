/*
 * Asks the server for the login options of a mobile number. buildParams sends the device, the
 * number and a login_for value. parseResponse turns the reply into a LoginInfoResponse holding
 * registration state, agreement texts and which verification methods are allowed.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import java.util.ArrayList;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.widget.net.NameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileLoginInfoRequest extends ApiRequest {

    String deviceId;
    String mobileNum;
    String loginType;
    boolean isNewLogin;

    public MobileLoginInfoRequest(String deviceId, String mobileNum, String loginType, boolean isNewLogin) {
        super(0, "/api/users/login/mobile2/info");
        this.deviceId = deviceId;
        this.mobileNum = mobileNum;
        this.loginType = loginType;
        this.isNewLogin = isNewLogin;
    }

    @Override
    public ArrayList buildParams(Context appContext) {
        ArrayList params = new ArrayList();

        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("mobile_num", mobileNum));
        // A new login always sends the fixed value "6"; otherwise the value comes from
        // LoginTypeUtil for the stored loginType.
        params.add(new NameValuePair("login_for", isNewLogin ? "6" : LoginTypeUtil.getLoginFor(loginType)));
        return params;
    }

    @Override
    protected LoginInfoResponse parseResponse(Context context, JSONObject json) {
        LoginInfoResponse response = new LoginInfoResponse();
        response.registered = getBoolean(json, "registered");
        response.regAgreement = getString(json, "reg_agreement", "");
        response.privacyAgreement = getString(json, "privacy_agreement", "");
        // If the allow_methods array is missing, the method flags and priorMode keep whatever
        // values LoginInfoResponse starts with.
        JSONArray allowMethodsJSON = getJsonArray(json, "allow_methods");
        if (null != allowMethodsJSON) {
            // the first allowed method of type 1 or 2 becomes the default one
            for (int i = 0; i < allowMethodsJSON.length(); ++i) {
                // optInt yields 0 for non-numeric entries, which match neither branch and are
                // skipped.
                int allowMethod = allowMethodsJSON.optInt(i);
                if (1 == allowMethod) {
                    response.smsEnabled = true;
                    // priorMode is written only while it still equals -1, so the earliest match
                    // wins: for [2, 1] both flags become true and priorMode is 2.
                    if (-1 == response.priorMode) {
                        response.priorMode = allowMethod;
                    }
                }
                else if (2 == allowMethod) {
                    response.vvcEnabled = true;
                    if (-1 == response.priorMode) {
                        response.priorMode = allowMethod;
                    }
                }
            }
        }
        return response;
    }
}
