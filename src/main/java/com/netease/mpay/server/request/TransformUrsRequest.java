/*
 * Builds a request that transforms the account's device into a URS device, with the game id and
 * device id embedded in the request path. buildParams sends one "params" pair: a JSON body with
 * device id, MAC, an optional URS device id and each non-empty device field, encrypted with the
 * account's secret key and Base64-encoded. The reply's "device" object becomes a DeviceResponse
 * holding the id, the URS device id and the URS device key.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.DeviceResponse;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransformUrsRequest extends ApiRequest {

    AccountInfo2 accountInfo;
    String ursDeviceId;

    public TransformUrsRequest(String gameId, AccountInfo2 accountInfo, String ursDeviceId) {
        // The path reads accountInfo.deviceId here, so accountInfo must already be non-null when
        // the object is built.
        super(1, "/games/" + gameId + "/devices/" + accountInfo.deviceId + "/transform_urs");
        this.accountInfo = accountInfo;
        this.ursDeviceId = ursDeviceId;
    }

	@Override
	public ArrayList<NameValuePair> buildParams(Context context){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		try{
            JSONObject body = new JSONObject();
            body.put("device_id", accountInfo.deviceId);
            body.put("mac", ConnectionChecker.getMac(context));
            // The "urs_udid" entry is omitted when ursDeviceId is null or empty.
            if (!TextUtils.isEmpty(ursDeviceId)) {
                body.put("urs_udid", ursDeviceId);
            }
			ArrayList<NameValuePair> devParams = DeviceParams.create(accountInfo);
			for(NameValuePair dev : devParams){
				// Empty device values are skipped, and a device field whose name matches an
				// earlier key replaces that key's value.
				if (!TextUtils.isEmpty(dev.getValue())) {
					body.put(dev.getName(), dev.getValue());
				}
			}
			String encrypedBody = Base64Util.encode(AesUtil.encrypt(body.toString().getBytes(), accountInfo.secretKey));
			params.add(new NameValuePair("params", encrypedBody));
		}catch(JSONException e){
			Logger2.logException(e);
		}catch(NullPointerException e){
			Logger2.logException(e);
		}
		return params;
	}

    @Override
    protected DeviceResponse parseResponse(Context context, JSONObject responseJson) throws JSONException {
        JSONObject device = getJSONObject(responseJson, "device");
        // The URS device key arrives Base64-encoded and is decoded to raw bytes before it is
        // stored in the response.
        return new DeviceResponse(getString(device, "id"), getString(device, "urs_device_id"), Base64Util.decode(getString(device, "urs_device_key")));
    }

}
