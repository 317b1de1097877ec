// Stand-in for the optional real-name SDK (not served; the SDK's own activities are absent, so
// ServiceLocator's probe finds it missing and never builds the API). Called members only.
package com.netease.mpay.realname;

import android.app.Activity;

public interface RealnameApi {
    void verify(Activity activity, String ticket, RealnameCallback callback);

    void detectAge(Activity activity, String ticket, RealnameCallback callback);
}
