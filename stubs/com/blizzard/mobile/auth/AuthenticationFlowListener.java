// Stand-in for the Blizzard mobile auth SDK (not served): no Battle.net account ever signs in here.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

public interface AuthenticationFlowListener {
    void onAuthenticated(BlzAccount account, String detail);

    void onAuthenticationNewSoftAccountRequested(String detail);

    void onCancel(String detail);

    void onError(BlzMobileAuthError error, String detail);
}
