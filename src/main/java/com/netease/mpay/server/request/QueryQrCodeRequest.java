/*
 * Polls the server for a QR code's state by uuid and maps the reply to a QrCodeQueryResponse.
 * buildParams sends game_id, uuid and, when set, curr_status; parseResponse reads the status from
 * "qrcode" and builds LoginInfo only when that status is 2 and a "login_info" object exists.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.QrCodeQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryQrCodeRequest extends ApiRequest {
    String gameId;
    String uuid;
    String currStatus;
    public QueryQrCodeRequest(String gameId, String uuid, String currStatus) {
        super(0, "/api/qrcode/query");
        this.gameId = gameId;
        this.uuid = uuid;
        this.currStatus = currStatus;
    }

    @Override
    public ArrayList buildParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("uuid", uuid));
        // A null or empty currStatus omits curr_status from the request.
        if (!TextUtils.isEmpty(currStatus)) {
            params.add(new NameValuePair("curr_status", currStatus));
        }
        return params;
    }

    @Override
    protected QrCodeQueryResponse parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        QrCodeQueryResponse resp = new QrCodeQueryResponse();
        JSONObject qrcodeOb = getJsonObject(jsonObject, "qrcode");
        // Unlike the external query, this getInt passes no default value, and the method declares
        // JSONException instead of falling back.
        resp.status = getInt(qrcodeOb, "status");
        // login info is only read for status 2
        if (2 == resp.status) {
            JSONObject loginInfo = getJsonObject(jsonObject, "login_info");
            // With status 2 but no login_info object, loginInfo is left unset on the response.
            if (loginInfo != null) {
                // The LoginInfo arguments are code, src_client_type and login_channel, in that
                // order.
                resp.loginInfo = new QrCodeQueryResponse.LoginInfo(getString(loginInfo, "code"), getInt(loginInfo, "src_client_type"), getString(loginInfo, "login_channel"));
            }
        }
        return resp;
    }
}
