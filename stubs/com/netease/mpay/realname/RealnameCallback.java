// Stand-in for the optional real-name SDK (not served; the SDK's own activities are absent, so
// ServiceLocator's probe finds it missing and never builds the API). Called members only.
package com.netease.mpay.realname;

public interface RealnameCallback {
    void onVerifyApiFinish(VerifyResult result);

    void onAgeApiFinish(AgeResult result);
}
