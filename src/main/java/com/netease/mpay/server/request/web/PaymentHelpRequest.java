/*
 * Requests the payment help page for a game whose id is embedded in the path, building no form
 * pairs.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class PaymentHelpRequest extends DeviceBaseRequest {
    public PaymentHelpRequest(String gameId) {
        super("/games/" + gameId + "/orders/payments/help");
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return null;
    }
}
