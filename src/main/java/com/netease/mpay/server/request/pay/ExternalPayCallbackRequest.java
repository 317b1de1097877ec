/*
 * Reports the outcome of an external QR-code payment. The constructor stores user, order, serial
 * and local status, and buildParams sends them with the status translated by toStatusCode.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class ExternalPayCallbackRequest extends ApiRequest {
	String userId;
	String orderId;
	String sn;
	int status;

	public ExternalPayCallbackRequest(String userId, String orderId, String sn, int status) {
		super(1, "/api/qrcode/external_pay_callback");
		this.userId = userId;
		this.orderId = orderId;
		this.sn = sn;
		this.status = status;
	}

	@Override
	public ArrayList<NameValuePair> buildParams(Context context) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("uid", userId));
		pairs.add(new NameValuePair("order_id", orderId));
		pairs.add(new NameValuePair("sn", sn));
		// The server gets the translated code, not the local status stored in the field.
		pairs.add(new NameValuePair("status", String.valueOf(toStatusCode(status))));

		return pairs;
	}

	// Maps the local pay status to the status code sent to the callback
	int toStatusCode(int platformPayStatus) {
		// Example: local status 0 sends 1, statuses 1 and 4 both send 2, and any other value, such
		// as 2 or -1, sends 3, so every input maps to one of three codes.
		switch (platformPayStatus) {
			case 0:
				return 1;
			case 1:
			case 4:
				return 2;
			default:
				return 3;
		}
	}
}
