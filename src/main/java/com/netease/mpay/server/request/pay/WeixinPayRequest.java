/*
 * Starts a Weixin payment for an order and turns the reply into one of two response types. The
 * constructor fixes the path from game and order ids, buildParams sends user id, token and the SDK
 * flag, and parseResponse picks the result type by trade_type.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.request.tag.EcardVerifyMarker;
import com.netease.mpay.server.response.ExtraInfoResp;
import com.netease.mpay.server.response.TypedResp;
import com.netease.mpay.server.response.WxPayResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayRequest extends ApiRequest implements EcardVerifyMarker {
	String userId;
	String token;
	boolean supportSdk;

	public WeixinPayRequest(String gameId, String userId, String token, String orderId, boolean supportSdk) {
		super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/weixinpay");
		this.userId = userId;
		this.token = token;
		this.supportSdk = supportSdk;
	}

	@Override
	public ArrayList<NameValuePair> buildParams(Context context) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("id", userId));
		pairs.add(new NameValuePair("token", token));
		// The boolean goes out as the string "1" or "0".
		pairs.add(new NameValuePair("support_sdk", supportSdk ? "1" : "0"));
		return pairs;
	}

	@Override
	protected TypedResp parseResponse(Context context, JSONObject jsonObject) throws JSONException {
		// trade_type chooses the response shape. 2 gives an ExtraInfoResp built from h5_params,
		// and 4 gives a WxPayResp built from sdk_params.
		int tradeType = getInt(jsonObject, "trade_type");
		if (2 == tradeType) {
			JSONObject h5JsonObject = getJsonObject(jsonObject, "h5_params");
			return new ExtraInfoResp(
					getString(h5JsonObject, "pay_url"),
					getString(h5JsonObject, "deeplink_pattern"));
		} else if (4 == tradeType) {
			JSONObject sdkJsonObject = getJsonObject(jsonObject, "sdk_params");
			// The seven sdk_params values are passed by position, so their order must match the
			// WxPayResp constructor: app_id, partner_id, prepay_id, package_value, nonce_str,
			// time_stamp, sign.
			return new WxPayResp(
					getString(sdkJsonObject, "app_id"),
					getString(sdkJsonObject, "partner_id"),
					getString(sdkJsonObject, "prepay_id"),
					getString(sdkJsonObject, "package_value"),
					getString(sdkJsonObject, "nonce_str"),
					getString(sdkJsonObject, "time_stamp"),
					getString(sdkJsonObject, "sign"));
		} else {
			// Any other trade_type, such as 1 or 3, ends in a JSONException carrying the localized
			// server-error text, so an unknown shape is reported through the method's declared
			// exception.
			throw new JSONException(PluginFacade.getText(context, R.string.netease_mpay__network_err_server));
		}
	}
}
