/*
 * Fetches the token from the gateway like DirectTokenProvider, but first checks the SIM when the
 * session requires one. requestToken checks the SIM state and then runs TokenProvider's own
 * request.
 */
package com.netease.nis.quicklogin.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginListener;

/** Service type 1: the carrier's gateway, once a ready SIM is seen when the session asks for one. */
public class SimAwareTokenProvider extends TokenProvider {
    private final boolean simEnabled;

    /**
     * The secret comes before the key here, and the two are handed to TokenProvider in key, secret
     * order.
     */
    public SimAwareTokenProvider(Context context, String appSecret, String appKey, boolean simEnabled) {
        super(context, appKey, appSecret);
        this.simEnabled = simEnabled;
    }

    @Override
    public void requestToken(Context ctx, String operatorType, String appId, QuickLoginListener listener) throws Exception {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // When simEnabled is false the SIM is not checked. Otherwise a missing TelephonyManager or
        // a SIM in any state but ready ends the call with error -2 and no request is sent.
        if (simEnabled && (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY)) {
            listener.onGetTokenError(appId, -2, "SIM not ready");
            return;
        }
        super.requestToken(ctx, operatorType, appId, listener);
    }

    @Override
    protected String tokenUrl(String operatorType) {
        return QuickLogin.gatewayUrl + "/token";
    }
}
