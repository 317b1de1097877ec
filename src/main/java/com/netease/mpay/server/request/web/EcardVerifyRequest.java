/*
 * Builds the ecard verification request for one order. The game and order ids go into the path,
 * while only the ecard id and token are sent as pairs.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.server.request.tag.EcardVerifyMarker;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class EcardVerifyRequest extends DeviceBaseRequest implements EcardVerifyMarker {

    String ecardId;
    String token;

    public EcardVerifyRequest(String gameId, String ecardId, String token, String orderId) {
        // orderId is used only here to form the path and is not kept as a field.
        super("/games/" + gameId + "/orders/"+ orderId +"/payments/ecard/verify.html");
        this.ecardId = ecardId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("id", ecardId));
        pairs.add(new NameValuePair("token", token));
        return pairs;
    }
}
