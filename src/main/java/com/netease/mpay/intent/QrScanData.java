/*
 * Moves a scan between activities on top of the auth data: raw text, extra data, scene, a scanner
 * callback and scanner options. toBundle writes the strings and registers the callback and
 * options, storing their ids, and the Intent constructor reads the strings back and looks both
 * objects up again. parseContent turns the raw text into a ParsedQrCode subclass, or null when the
 * text matches none of the shapes the parser accepts.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.QrCodeScannerCallback;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.widget.Base64Util;
import android.util.Base64;

import java.net.URL;
import java.util.Map;

/**
 * Carries the raw QR text and scene. The scanner callback and options travel as ids from
 * qrScannerCallbacks and qrScannerOptions.
 */
public class QrScanData extends AuthIntent {
    public QrCodeScannerCallback scannerCallback;

    public QrScannerOptions scannerOptions;

    public QrScanData(IntentData.CommonData commonData, String scannerData, String scannerExtraData, String scannerScene, AuthenticationCallback authenticationCallback,
                      QrCodeScannerCallback qrCodeScannerCallback,
                      QrScannerOptions qrScannerOptions) {
        super(commonData, authenticationCallback, null, false);
        this.scannerExtraData = scannerExtraData;
        this.scannerData = scannerData;
        this.scannerCallback = qrCodeScannerCallback;
        this.scannerOptions = qrScannerOptions;
        scene = scannerScene;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.QR_CODE_SCENE, scene);
        putString(bundle, IntentKey.QR_CODE_SCANNER_DATA, scannerData);
        putString(bundle, IntentKey.QR_CODE_SCANNER_EXTRA_DATA, scannerExtraData);
        // Each toBundle call registers a present callback or options object again; an absent one
        // leaves its key out, which the reader sees as -1 and turns into null.
        if (this.scannerCallback != null) {
            long callbackId = ServiceLocator.getInstance().qrScannerCallbacks.put(this.scannerCallback);
            putLong(bundle, IntentKey.QR_CODE_SCANNER_CALLBACK, callbackId);
        }
        if (this.scannerOptions != null) {
            long optionsId = ServiceLocator.getInstance().qrScannerOptions.put(this.scannerOptions);
            putLong(bundle, IntentKey.QR_CODE_SCANNER_EXT_CALLBACK, optionsId);
        }
    }

    public ParsedQrCode parseContent() {
        // Builds a new parser on each call, so the text is parsed again every time.
        return new ParsedQrCode.QrCodeParser(scannerData).parse();
    }

    public String getScene() {
        return scene;
    }

    public QrScanData(Intent intent) {
        super(intent);
        this.scene = getString(intent, IntentKey.QR_CODE_SCENE);
        this.scannerData = getString(intent, IntentKey.QR_CODE_SCANNER_DATA);
        this.scannerExtraData = getString(intent, IntentKey.QR_CODE_SCANNER_EXTRA_DATA);
        long callbackId = getLong(intent, IntentKey.QR_CODE_SCANNER_CALLBACK);
        this.scannerCallback = callbackId == -1 ? null :
                (QrCodeScannerCallback) ServiceLocator.getInstance().qrScannerCallbacks.get(callbackId);
        long optionsId = getLong(intent, IntentKey.QR_CODE_SCANNER_EXT_CALLBACK);
        this.scannerOptions = optionsId == -1 ? null :
                (QrScannerOptions) ServiceLocator.getInstance().qrScannerOptions.get(optionsId);
    }

    public String scannerExtraData;
    private String scannerData;
    private String scene;

    public abstract static class ParsedQrCode {
        public ParsedQrCode(int t) {
            this.type = t;
        }

        /**
         * Subclass constructors fix the type: QrOrderCode passes 2, while QrUrsCode and QrUuidCode
         * both pass 3, so neither predicate is true for those two.
         */
        public boolean isTypeOne() {
            return this.type == 1;
        }

        public boolean isTypeTwo() {
            return this.type == 2;
        }

        private final int type;

        public static class QrCodeParser {
            public QrCodeParser(String content) {
                this.qrText = content;
            }

            public ParsedQrCode parse() {
                Logger2.d("parse qr data : " + qrText);

                // The scan-URL check sees the untrimmed text, but the URL is built from the
                // trimmed text.
                if (ServerAddress.isQrcodeScanUrl(qrText)) {
                    try {
                        URL url = new URL(qrText.trim());
                        Map params = Base64Util.getQueryParams(url);
                        String uuid = (String) params.get("uuid");
                        String data_id = (String) params.get("data_id");
                        String uid = (String) params.get("uid");

                        // data_id wins over uuid when both are present, and uid may be null in the
                        // result; if both are empty the code falls through to return null. For
                        // example a query "uuid=x&data_id=y" gives a QrOrderCode, and "uuid=x"
                        // alone gives a QrUuidCode.
                        if (!TextUtils.isEmpty(data_id)) {
                            return new QrOrderCode(uid, data_id);
                        } else if (!TextUtils.isEmpty(uuid)) {
                            return new QrUuidCode(uuid);
                        }
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                } else if (ServerAddress.isValidLoginData(qrText)) {
                    // Text accepted as login data rather than as a scan URL becomes a QrUrsCode.
                    return new QrUrsCode((qrText));
                }
                return null;
            }

            String qrText;
        }
    }

    public static class QrOrderCode extends ParsedQrCode {
        QrOrderCode(String userUid, String dataId) {
            super(2);
            this.uid = userUid;
            this.dataId = dataId;
        }

        public String uid;
        public String dataId;
    }

    public static class QrUrsCode extends ParsedQrCode {
        QrUrsCode(String ursId) {
            super(3);
            // The id is "urs_" followed by the Base64 form of the text's bytes in the platform
            // default charset.
            this.ursId = "urs_" + Base64.encodeToString(ursId.getBytes(), 2);
        }

        public String ursId;
    }

    public static class QrUuidCode extends ParsedQrCode {
        QrUuidCode(String uuid) {
            super(3);
            this.uuid = uuid;
        }

        public String uuid;
    }
}
