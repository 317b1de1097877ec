package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/** A QR code payment to show: the order and the images of its codes. */
public class PayResult extends BaseResponse {
    public final OrderResp order;
    public Bitmap qrCodeBitmap;
    public Bitmap iconBitmap;
    public Bitmap wxAliPayImage;
    public Bitmap webPayImage;

    public PayResult(OrderResp order) {
        this.order = order;
    }
}
