/*
 * Lists the contract sign types a user holds. buildParams sends device id, user id and token, and
 * parseResponse turns each user_sign_types entry into a ChannelListResponse item.
 */
package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractInfoRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;

    public ContractInfoRequest(String deviceId, String userId, String token) {
        super(0, "/api/contract/info");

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
    protected ChannelListResponse parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        ChannelListResponse response = new ChannelListResponse();
        JSONArray jsonArray = getJsonArray(jsonObject, "user_sign_types");
        // A missing or empty array leaves items empty rather than failing.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // getJSONObject throws JSONException if an entry is not an object, which aborts
                // the whole parse.
                JSONObject signTypeJson = jsonArray.getJSONObject(i);
                // Items keep the server's order. The last argument is true only for index 0, so
                // the first listed entry is the only one flagged, and icon_url falls back to "".
                response.items.add(new ChannelListResponse.ChannelItem(
                        getInt(signTypeJson, "sign_type"),
                        getString(signTypeJson, "sign_type_name"),
                        getString(signTypeJson, "icon_url", ""),
                        getBoolean(signTypeJson, "support_realtime"),
                        i == 0));
            }
        }
        return response;
    }
}
