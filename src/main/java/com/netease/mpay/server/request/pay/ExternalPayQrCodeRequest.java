/*
 * Request that creates an external-pay QR code for an order. It sends game, user and order ids,
 * the source client type and the channel type from LoginTypeUtil, then reads the code's image URL,
 * query interval and scanner name into an OrderResp.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.OrderResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExternalPayQrCodeRequest extends ApiRequest {
    String gameId;
    String userId;
    String orderId;
    int clientType;

    public ExternalPayQrCodeRequest(String gameId, String userId, String orderId,int clientType) {
        super(0, "/api/qrcode/create_external_pay");
        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.clientType = clientType;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("order_id", orderId));
        params.add(new NameValuePair("src_client_type", String.valueOf(clientType)));
        // The channel type is read from the static LoginTypeUtil.qrcodeChannelType each time
        // params are built, not when the request is constructed.
        params.add(new NameValuePair("qrcode_channel_type", String.valueOf(LoginTypeUtil.qrcodeChannelType.getType())));
        return params;
    }

    @Override
    protected OrderResp parseResponse(Context context, JSONObject json) {
        OrderResp orderResp = new OrderResp();
        orderResp.url = getString(json, "qrcode_icon_url", "");
        // query_interval is multiplied by 1000 and stored in errorCode, so an interval of 3
        // becomes 3000.
        orderResp.errorCode = getInt(json, "query_interval") * 1000;
        orderResp.message = getString(json, "scanner_name", "");
        return orderResp;
    }
}
