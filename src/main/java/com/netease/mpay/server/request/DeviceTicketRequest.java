/*
 * Builds the signed form parameters for a device-ticket API call and turns the JSON reply into a
 * TokenResp holding the "ticket" string. buildParams adds the account's device id and a timestamp,
 * joins the "name=value" pairs in sorted order with "&", appends the Base64 form of the account's
 * secret key, digests that whole string and adds the Base64 digest as "sign".
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTicketRequest extends ApiRequest {

    AccountInfo2 accountInfo;

    public DeviceTicketRequest(AccountInfo2 accountInfo) {
        super(1 , "/api/devices/ticket");
        this.accountInfo = accountInfo;

    }

	@Override
	public ArrayList<NameValuePair> buildParams(Context context){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("device_id", accountInfo.deviceId));

		// Milliseconds are divided down to whole seconds, so 5,999 ms becomes "5".
		long tsSecond = new Date().getTime() / 1000;
		params.add(new NameValuePair("ts", String.valueOf(tsSecond)));

		ArrayList<String> paramsList = new ArrayList<String>();
		for (NameValuePair p : params)
		{
			String paramStr = p.getName()+"="+p.getValue();
			try {
				paramsList.add(new String(paramStr.getBytes(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Logger2.logException(e);
			}
		}
		// Sorting fixes the signed order independently of insertion order: "device_id=..." sorts
		// before "ts=..." because 'd' precedes 't'.
		Collections.sort(paramsList);
		StringBuilder sbSign = new StringBuilder();
		for(int i = 0; i < paramsList.size(); i++)
		{
			String item = paramsList.get(i);
			if(i != 0) sbSign.append("&");
			sbSign.append(item);
		}

		//key在最后加入签名
		String key = null;
		key = Base64Util.encode(accountInfo.secretKey);
		// The key is appended directly after the last pair with no "&" separator.
		sbSign.append(key);

		//计算签名
		String sign = Base64Util.encode(Base64Util.digest(sbSign.toString().getBytes()));
		// "sign" is added only after the digest is computed, so it is never part of its own input.
		params.add(new NameValuePair("sign", sign));

		return params;
	}

    @Override
    protected TokenResp parseResponse(Context context, JSONObject responseJson) throws JSONException {
        return new TokenResp(getString(responseJson, "ticket"));
    }

}
