// Stand-in for the optional real-name SDK (not served; the SDK's own activities are absent, so
// ServiceLocator's probe finds it missing and never builds the API). Called members only.
package com.netease.mpay.realname;

import android.app.Activity;

public class RealnameBuilder {
    public RealnameBuilder(String gameId, String channel, String source) {
    }

    /** The SDK is absent: every request ends at once as not verified. */
    public RealnameApi getApi() {
        return new RealnameApi() {
            @Override
            public void verify(Activity activity, String ticket, RealnameCallback callback) {
                VerifyResult result = new VerifyResult();
                result.status = -1;
                callback.onVerifyApiFinish(result);
            }

            @Override
            public void detectAge(Activity activity, String ticket, RealnameCallback callback) {
                AgeResult result = new AgeResult();
                result.code = AgeResult.RESULT_DEVICE_NOT_SUPPORT;
                callback.onAgeApiFinish(result);
            }
        };
    }
}
