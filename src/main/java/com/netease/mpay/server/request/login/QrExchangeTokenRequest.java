/*
 * Trades a scanned QR code for a login. The constructor encrypts the code with the given key via
 * AesUtil and Base64-encodes it once, and addSubclassParams sends the device id, the game id and
 * that encrypted code; an empty login ticket is passed to BindableLoginRequest.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * 获取二维码登录ticket
 */
public class QrExchangeTokenRequest extends BindableLoginRequest {
    public QrExchangeTokenRequest(String gameId, String deviceId, byte[] key, String code) {
        super("/api/users/login/qrcode/exchange_token", "");

        this.gameId = gameId;
        this.deviceId = deviceId;
        // code must be non-null, because getBytes is called on it here.
        String encryptedCode = Base64Util.encode(AesUtil.encrypt(code.getBytes(), key));
        this.encryptCode = encryptedCode;
    }

    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("encrypt_code", encryptCode));
    }

    String gameId;
    String deviceId;
    String encryptCode;
}
