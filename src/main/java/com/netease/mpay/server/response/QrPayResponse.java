package com.netease.mpay.server.response;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;

import java.io.Serializable;

/**
 * What a scanned web login or pay QR code stands for: the game and client that show it, the kind
 * of action (type), and for a payment the order it pays.
 */
public class QrPayResponse extends BaseResponse implements Serializable {

    public static class PayInfo implements Serializable {
        /** 1 pays an order, 2 pays through the user's index page */
        public int payType;
        public String payId;
    }

    public int type;
    public String gameId;
    public String appId;
    public String gameName;
    public String clientName;
    public String sourceTag;
    public int loginFlags;
    public PayInfo payInfo = new PayInfo();

    public void writeToBundle(Bundle bundle) {
        IntentData.putSerializable(bundle, IntentKey.QR_PAY_RESPONSE, this);
    }

    public static QrPayResponse fromIntent(Intent intent) {
        return (QrPayResponse) IntentData.getSerializable(intent, IntentKey.QR_PAY_RESPONSE);
    }
}
