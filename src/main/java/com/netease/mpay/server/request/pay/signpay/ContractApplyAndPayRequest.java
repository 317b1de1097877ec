/*
 * Asks the server to sign a payment contract and pay an order in one call. buildParams sends
 * device id, user id, token, sign method and order id. parseResponse returns a HintMessage holding
 * a sign page url or a TitledMessage holding a QR-code url and uid, and it treats a reply with
 * neither as a server error.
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

public class ContractApplyAndPayRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    int signMethod;
    String orderId;

    public ContractApplyAndPayRequest(String deviceId, String userId, String token, int signMethod, String orderId) {
        super(0, "/api/contract/apply_and_pay");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.signMethod = signMethod;
        this.orderId = orderId;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("user_id", userId));
        pairs.add(new NameValuePair("token", token));
        pairs.add(new NameValuePair("sign_method", String.valueOf(signMethod)));
        pairs.add(new NameValuePair("order_id", orderId));
        return pairs;
    }

    @Override
    protected Message2 parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        String h5Url = getString(jsonObject, "sign_url", "");
        // The sign url takes priority: when it is non-empty, the QR-code keys are not read at all.
        if (!TextUtils.isEmpty(h5Url)) {
            return new Message2.HintMessage(h5Url);
        } else {
            String qrcodeUrl = getString(jsonObject, "qrcode_url", "");
            String qrcodeUid = getString(jsonObject, "qrcode_uid", "");
            // Both QR-code values must be non-empty; a reply with qrcode_url set but qrcode_uid ""
            // falls through to the exception.
            if (!TextUtils.isEmpty(qrcodeUrl) && !TextUtils.isEmpty(qrcodeUid)) {
                return new Message2.TitledMessage(qrcodeUrl, qrcodeUid);
            } else {
                // An unusable reply is signalled as a JSONException with the localized
                // server-error text.
                throw new JSONException(PluginFacade.getText(context, R.string.netease_mpay__network_err_server));
            }
        }
    }
}
