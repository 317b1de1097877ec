package com.netease.mpay;

/** Result of a scanned QR code's page. */
public interface QrCodeScannerCallback {
    void onFinish(int code);
}
