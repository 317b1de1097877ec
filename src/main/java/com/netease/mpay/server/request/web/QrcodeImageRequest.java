/*
 * Builds the QR code image request at a fixed path, sending the game id and uuid as the only
 * pairs.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class QrcodeImageRequest extends DeviceBaseRequest {

    public QrcodeImageRequest(String gameId, String uuid) {
        super("/api/qrcode/image");
        this.gameId = gameId;
        this.uuid = uuid;
    }

    private String gameId;
    private String uuid;
    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // No device_id or opt_fields pair is sent here, because the list does not start from
        // buildBaseParams.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("game_id", gameId));
        pairs.add(new NameValuePair("uuid", uuid));
        return pairs;
    }
}
