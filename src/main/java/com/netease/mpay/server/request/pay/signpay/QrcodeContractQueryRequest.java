/*
 * Polls the state of a QR-code contract signing. It sends device id, user id, token and
 * qrcode_uid, which is the same key the contract apply requests read from their replies. It
 * returns qrcode_status and sign_status in a PageIndexResp.
 */
package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.PageIndexResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class QrcodeContractQueryRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String qrcodeUid;

    public QrcodeContractQueryRequest(String deviceId, String userId, String token, String qrcodeUid) {
        super(0, "/api/qrcode/contract/query");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.qrcodeUid = qrcodeUid;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("user_id", userId));
        pairs.add(new NameValuePair("token", token));
        pairs.add(new NameValuePair("qrcode_uid", qrcodeUid));
        return pairs;
    }

    @Override
    protected PageIndexResp parseResponse(Context context, JSONObject jsonObject) {
        // The two ints are passed by position, qrcode_status first and sign_status second, with no
        // fallback given for either.
        return new PageIndexResp(getInt(jsonObject, "qrcode_status"), getInt(jsonObject, "sign_status"));
    }
}
