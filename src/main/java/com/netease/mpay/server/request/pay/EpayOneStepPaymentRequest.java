/*
 * Fetches the epay parameters for a single order of one game. buildParams sends the device id, the
 * token, an encoded screen orientation and the pay channel type. The channel type is read from the
 * shared PayContext singleton when the parameters are built, so it reflects whatever that
 * singleton holds at that moment. parseResponse reads the nested epay_params object.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.pay.PayContext;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.request.tag.GameScopedRequest;
import com.netease.mpay.server.response.EpayPayResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the epay parameters for paying one order in a single step. Each reply field is copied
 * one by one into EpayPayResp.
 */
public class EpayOneStepPaymentRequest extends ApiRequest implements GameScopedRequest {
    String deviceId;
    String token;
    /**
     * This is a boxed Boolean, so null is a third allowed state besides true and false, and it
     * gets its own code in buildParams.
     */
    Boolean screenOrientation;
    public EpayOneStepPaymentRequest(String gameId, String deviceId, String token, String orderId, Boolean ScreenOrientation) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/epay/one_step_payment");
        this.deviceId = deviceId;
        this.token = token;
        this.screenOrientation = ScreenOrientation;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", deviceId));
        params.add(new NameValuePair("token", token));
        // The encoding is null to "0", true to "1" and false to "2". Null is tested first, so
        // screenOrientation is unboxed only when it is non-null and cannot throw here.
        params.add(new NameValuePair("screen_orientation",screenOrientation == null ? "0" : screenOrientation ? "1":"2"));
        // This is read here rather than in the constructor, so the value sent is the channel type
        // current when the params are built, not when the request was created.
        params.add(new NameValuePair("pay_cashier_type", String.valueOf(PayContext.getInstance().getPayChannelType())));
        return params;
    }

    @Override
    protected EpayPayResp parseResponse(Context context, JSONObject response) throws JSONException {
        EpayPayResp epayParams = new EpayPayResp();
        JSONObject jsonEpayParams = getJSONObject(response, "epay_params");
        epayParams.accountType = getString(jsonEpayParams,"accountType");
        epayParams.clientLoginId = getString(jsonEpayParams, "clientLoginId");
        epayParams.clientLoginToken = getString(jsonEpayParams, "clientLoginToken");
        epayParams.epayClientId = getString(jsonEpayParams, "epayClientId");
        epayParams.accountId = getString(jsonEpayParams, "accountId");
        epayParams.platformSign = getString(jsonEpayParams, "platformSign");
        epayParams.appPlatformId = getString(jsonEpayParams, "appPlatformId");
        epayParams.orderPlatformId = getString(jsonEpayParams, "orderPlatformId");
        epayParams.platformSignExpireTime = getLong(jsonEpayParams, "platformSignExpireTime");
        epayParams.clientTimeStamp = getLong(jsonEpayParams, "clientTimeStamp");
        // The reply key clientOrderId is stored as orderId. It is the only field whose Java name
        // differs from its JSON key.
        epayParams.orderId = getString(jsonEpayParams, "clientOrderId");
        epayParams.bizParamInfo = getString(jsonEpayParams, "bizParamInfo");
        return epayParams;
    }
}
