package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.SdkInitResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class QrLoginCreateRequest extends ApiRequest {
    
    String gameId;
    String deviceId;

    public QrLoginCreateRequest(String gameId, String deviceId) {
        super(0, "/api/qrcode/create_login");
        this.gameId = gameId;
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        // The channel type is read from the static LoginTypeUtil.qrcodeChannelType when params are
        // built.
        params.add(new NameValuePair("qrcode_channel_type", String.valueOf(LoginTypeUtil.qrcodeChannelType.getType())));

        return params;
    }

    /**
     * Reuses SdkInitResp fields for QR data: code holds the uuid, iconUrl the icon URL, loginType the
     * poll interval, appId the guide text, hideIcon the embedded-icon flag (the icon is in the image).
     */
    @Override
    protected SdkInitResp parseResponse(Context context, JSONObject data) {
        SdkInitResp r = new SdkInitResp();
        r.code = getString(data, "uuid", "");
        r.iconUrl = getString(data, "qrcode_icon_url", "");
        // Seconds to milliseconds, e.g. query_interval 3 becomes 3000.
        r.loginType = getInt(data, "query_interval") * 1000; // changed to ms
        r.appId = getString(data, "scanner_guide_text", "");

        r.hideIcon = getBoolean(data, "qrcode_embedded_icon");
        JSONObject ursQrInfo = getJsonObject(data, "urs_qrinfo");
        r.protocol.parse(ursQrInfo);
        return r;
    }
}
