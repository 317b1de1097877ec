/*
 * Builds the parameters for a data-refresh API call and reads the reply's "success" boolean into a
 * FlagResp. Game id, device id, user id and token go as plain pairs. The extra map plus a "type"
 * entry is serialized to JSON, AES-encrypted under the supplied key, Base64-encoded and sent as a
 * single "params" pair.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.mpay.server.response.FlagResp;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshDataRequest extends ApiRequest {

    String gameId;
    String deviceId;
    String userId;
    String token;
    byte[] key;
    int type;
	Map extraParams;

    public RefreshDataRequest(String gameId, String deviceId, String userId, String token, byte[] key, int type, Map extraParams) {
        super(1, "/api/data/refresh");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.key = key;
        this.type = type;
		this.extraParams = extraParams;
    }

	@Override
	public ArrayList<NameValuePair> buildParams(Context context){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("game_id", gameId));
		params.add(new NameValuePair("device_id", deviceId));
		params.add(new NameValuePair("user_id", userId));
		params.add(new NameValuePair("token", token));

		try{
            // Entries from extraParams are copied first, so the later put of "type" replaces any
            // "type" entry the map already held.
            JSONObject body = new JSONObject(extraParams);
            body.put("type", type);
			String encrypedBody = Base64Util.encode(AesUtil.encrypt(body.toString().getBytes(), key));
			params.add(new NameValuePair("params", encrypedBody));
		}catch(JSONException e){
			Logger2.logException(e);
		}catch(NullPointerException e){
			Logger2.logException(e);
		}
		return params;
	}

    @Override
    protected FlagResp parseResponse(Context context, JSONObject responseJson) {
        return new FlagResp(getBoolean(responseJson, "success"));
    }

}
