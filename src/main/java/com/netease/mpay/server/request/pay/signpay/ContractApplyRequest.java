/*
 * Asks the server to start signing a payment contract with a chosen sign method, without an order.
 * It sends device id, user id, token and sign method, and parseResponse returns a HintMessage for
 * a sign page url or a TitledMessage for a QR-code url and uid.
 */
package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.Message2;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractApplyRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    int signMethod;


    public ContractApplyRequest(String deviceId, String userId, String token, int signMethod) {
        super(0, "/api/contract/apply");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.signMethod = signMethod;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("user_id", userId));
        pairs.add(new NameValuePair("token", token));
        // The int sign method is sent as its decimal string; for example, 3 becomes "3".
        pairs.add(new NameValuePair("sign_method", String.valueOf(signMethod)));
        return pairs;
    }

    @Override
    protected Message2 parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        String h5Url = getString(jsonObject, "sign_url", "");
        // Example: sign_url "" with qrcode_url and qrcode_uid both set gives
        // TitledMessage(qrcode_url, qrcode_uid). If either of those is also empty, the request
        // fails with the localized server-error text.
        if (!TextUtils.isEmpty(h5Url)) {
            return new Message2.HintMessage(h5Url);
        } else {
            String qrcodeUrl = getString(jsonObject, "qrcode_url", "");
            String qrcodeUid = getString(jsonObject, "qrcode_uid", "");
            if (!TextUtils.isEmpty(qrcodeUrl) && !TextUtils.isEmpty(qrcodeUid)) {
                return new Message2.TitledMessage(qrcodeUrl, qrcodeUid);
            } else {
                throw new JSONException(PluginFacade.getText(context, R.string.netease_mpay__network_err_server));
            }
        }
    }
}
