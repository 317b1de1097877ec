// Stand-in for the TapTap SDK (not served): TapTap is never installed here, so sign-in is cancelled.
package com.taptap.sdk.login;

public class AccessToken {
    private String kid;
    private String macKey;

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }
}
