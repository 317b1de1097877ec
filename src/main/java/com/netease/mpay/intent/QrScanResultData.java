/*
 * Returns a scan result to an auth flow: the scanner's extra data plus an optional QrPayResponse,
 * which writes and reads its own keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.QrPayResponse;

public class QrScanResultData extends AuthIntent {
    public QrScanResultData(IntentData.CommonData commonData, String scannerExtraData, QrPayResponse response) {
        super(commonData, null, null, false);
        this.extraData = scannerExtraData;
        this.response = response;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // Written even when null.
        putString(bundle, IntentKey.QR_CODE_SCANNER_EXTRA_DATA, this.extraData);
        // A null response writes nothing, but the reader still calls QrPayResponse.fromIntent.
        if (null != this.response) {
            this.response.writeToBundle(bundle);
        }
    }

    public QrScanResultData(Intent intent) {
        super(intent);
        this.extraData = getString(intent, IntentKey.QR_CODE_SCANNER_EXTRA_DATA);
        this.response = QrPayResponse.fromIntent(intent);
    }

    public String extraData;
    public QrPayResponse response;
}
