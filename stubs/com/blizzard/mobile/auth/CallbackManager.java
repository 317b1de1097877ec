// Stand-in for the Blizzard mobile auth SDK (not served): no Battle.net account ever signs in here.
package com.blizzard.mobile.auth;

import android.content.Intent;

public class CallbackManager {
    AuthenticationFlowListener listener;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
