/*
 * Turns the numeric scan and pay states into a single QrScanStatus value.
 */
package com.netease.mpay.server.response;

public class QrScanStatusResp extends BaseResponse {
    public enum QrScanStatus {
        NOT_SCANNED,
        SCANNED_AND_PAYING,
        PAY_SUCCESS,
        PAY_FAILURE,
        QR_CODE_EXPIRED
    }

    public int scanState;
    public int payState; //4才表示支付成功，6/7代表支付失败
    public String qrCode;

    /**
     * Pay state is checked before scan state, so payState 4 gives PAY_SUCCESS even when scanState
     * is 1. scanState 1 or 2 with payState 0 gives SCANNED_AND_PAYING, and anything else gives
     * NOT_SCANNED.
     */
    public QrScanStatus getScanStatus() {
        if (4 == payState) {
            return QrScanStatus.PAY_SUCCESS;
        } else if (6 == payState || 7 == payState) {
            return QrScanStatus.PAY_FAILURE;
        } else if (1 == scanState || 2 == scanState) {
            return QrScanStatus.SCANNED_AND_PAYING;
        }
        return QrScanStatus.NOT_SCANNED;
    }
}
