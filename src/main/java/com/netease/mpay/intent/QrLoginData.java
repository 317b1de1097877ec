/*
 * Adds a QR login handler to the auth data, passing it between activities as an id registered in
 * qrLoginHandlers.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.login.activity.QrLoginActivity;

public class QrLoginData extends AuthIntent {

    public QrLoginActivity.QrLoginHandler qrLoginHandler;

    public QrLoginData(AuthIntent authIntent, QrLoginActivity.QrLoginHandler qrLoginHandler) {
        super(authIntent);
        // Registers in the constructor rather than in writeToBundle, so one instance keeps one id
        // however many times toBundle runs; a null handler gets -1.
        this.handlerId = qrLoginHandler == null ? -1 : ServiceLocator.getInstance().qrLoginHandlers.put(qrLoginHandler);
        this.qrLoginHandler = qrLoginHandler;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // With -1 the key is left out; the reader's getLong then returns -1 again, giving a null
        // handler.
        if (handlerId != -1) {
            bundle.putLong(IntentKey.QR_CODE_LOGIN_HANDLER_ID.keyString(), handlerId);
        }
    }

    public QrLoginData(Intent intent) {
        super(intent);
        this.handlerId = getLong(intent, IntentKey.QR_CODE_LOGIN_HANDLER_ID);
        this.qrLoginHandler = handlerId == -1 ? null : (QrLoginActivity.QrLoginHandler) ServiceLocator.getInstance().qrLoginHandlers.get(handlerId);
    }

    public long handlerId;
}
