// Stand-in for the optional real-name SDK (not served; the SDK's own activities are absent, so
// ServiceLocator's probe finds it missing and never builds the API). Called members only.
package com.netease.mpay.realname;

public class VerifyResult {
    /** -2 failed, -1 not verified, 0 verified, 1 verified as a minor. */
    public int status;
}
