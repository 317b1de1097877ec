/*
 * Builds the external QR code image request at a fixed path, sending the game id, uid and data id
 * as pairs.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class ExternalQrcodeImageRequest extends DeviceBaseRequest {

    public ExternalQrcodeImageRequest(String gameId, String uid, String dataId) {
        super("/api/qrcode/external_image");
        this.gameId = gameId;
        this.uid = uid;
        this.dataId = dataId;
    }

    private String gameId;
    private String uid;
    private String dataId;

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // Built from an empty list rather than buildBaseParams, so neither device_id nor
        // opt_fields is included. The pair order is game_id, uid, data_id.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("game_id", gameId));
        pairs.add(new NameValuePair("uid", uid));
        pairs.add(new NameValuePair("data_id", dataId));
        return pairs;
    }
}
