/*
 * Fetches the sign methods offered for contract payments. buildParams sends only device id and
 * token, with no user id, and parseResponse turns each sign_methods entry into a
 * SignMethodsResp.SignMethod, keeping the server's order.
 */
package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.data.SignMethodType;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignMethodsRequest extends ApiRequest {
    String deviceId;
    String token;

    public SignMethodsRequest(String deviceId, String token) {
        super(0, "/api/contract/sign_methods");
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("token", token));
        return pairs;
    }

    @Override
    protected SignMethodsResp parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        SignMethodsResp response = new SignMethodsResp();
        JSONArray jsonArray = getJsonArray(jsonObject, "sign_methods");
        // A missing or empty sign_methods array yields a response with no methods.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject methodJson = jsonArray.getJSONObject(i);
                // response_type is parsed first because it decides whether the entry is kept at
                // all.
                SignMethodType responseType = SignMethodType.parse(getString(methodJson, "response_type"));
                // Entries whose response type parses to UN_KNOWN are skipped; for example, three
                // entries with one unknown give two methods.
                if (responseType != SignMethodType.UN_KNOWN) {
                    // icon_url, description and required_package fall back to "", while the other
                    // fields are read without fallbacks.
                    response.signMethods.add(new SignMethodsResp.SignMethod(
                            getInt(methodJson, "sign_type"),
                            getString(methodJson, "sign_type_name"),
                            getInt(methodJson, "sign_method"),
                            getString(methodJson, "sign_method_name"),
                            getString(methodJson, "icon_url", ""),
                            getString(methodJson, "description", ""),
                            getBoolean(methodJson, "hot"),
                            responseType,
                            getString(methodJson, "required_package", "")));
                }
            }
        }
        return response;
    }
}
