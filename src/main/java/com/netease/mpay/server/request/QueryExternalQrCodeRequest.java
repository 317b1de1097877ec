/*
 * Asks the server for the scan state and payment state of an external QR code tied to an order,
 * and turns the JSON reply into a QrScanStatusResp. The constructor keeps the query values,
 * buildParams sends them, and parseResponse reads the nested "qrcode" and "order" objects.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.QrScanStatusResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class QueryExternalQrCodeRequest extends ApiRequest {
    String gameId;
    String uid;
    String orderId;
    String currStatus;

    public QueryExternalQrCodeRequest(String gameId, String uid, String orderId, String currStatus) {
        super(0, "/api/qrcode/query_external");
        this.gameId = gameId;
        this.uid = uid;
        this.orderId = orderId;
        this.currStatus = currStatus;
    }

    @Override
    public ArrayList buildParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("uid", uid));
        params.add(new NameValuePair("order_id", orderId));
        // A null or empty currStatus leaves the curr_status key out entirely rather than sending
        // an empty value.
        if (!TextUtils.isEmpty(currStatus)) {
            params.add(new NameValuePair("curr_status", currStatus));
        }
        return params;
    }

    @Override
    protected QrScanStatusResp parseResponse(Context context, JSONObject jsonObject) {
        QrScanStatusResp resp = new QrScanStatusResp();
        JSONObject qrcodeOb = getJsonObject(jsonObject, "qrcode");
        // A missing "qrcode" object gives scan state 0, the same fallback used for a missing
        // status.
        resp.scanState = qrcodeOb != null ? getInt(qrcodeOb, "status", 0) : 0;
        JSONObject orderOb = getJsonObject(jsonObject, "order");
        // A missing "order" object or status gives pay state 1, so the two states default
        // differently.
        resp.payState = orderOb != null ? getInt(orderOb, "status", 1) : 1;
        resp.qrCode = getString(orderOb, "sn", "");
        return resp;
    }
}
