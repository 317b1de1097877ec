// Stand-in for the Blizzard mobile auth SDK (not served): no Battle.net account ever signs in here.
package com.blizzard.mobile.auth;

import android.app.Activity;
import android.content.Context;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

public class MobileAuth {
    private static final MobileAuth INSTANCE = new MobileAuth();
    private CallbackManager callbackManager;

    public static MobileAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MobileAuthConfig config) {
    }

    public void registerAuthFlowListener(CallbackManager manager, AuthenticationFlowListener listener) {
        manager.listener = listener;
        callbackManager = manager;
    }

    /** No Battle.net sign-in can be shown: the flow is cancelled. */
    public void startAuthenticationFlow(Activity activity) {
        if (callbackManager != null && callbackManager.listener != null) {
            callbackManager.listener.onCancel("no Battle.net sign-in here");
        }
    }

    public boolean isAuthenticated() {
        return false;
    }

    public BlzAccount getAuthenticatedAccount() {
        return null;
    }

    public void setAuthenticatedAccount(String accountId, OnAuthenticatedAccountSetListener listener) {
        listener.onError(new BlzMobileAuthError(-1, "no such account"));
    }
}
