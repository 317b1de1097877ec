package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/** A login QR code to show: the server's QR session, the code's image and the game's icon. */
public class QrCodeLoginResponse extends BaseResponse {
    public final SdkInitResp sdkInitResp;
    public Bitmap qrCodeBitmap;
    public Bitmap iconBitmap;

    public QrCodeLoginResponse(SdkInitResp sdkInitResp) {
        this.sdkInitResp = sdkInitResp;
    }
}
