// Stand-in for the Douyin game SDK (not served): the SDK never initialises here, so no authorization starts.
package com.bytedance.ttgame.tob.optional.aweme.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;

public interface IAwemeService {
    /** @return 0 when the authorization started */
    int authorize(Activity activity, String scope, AwemeAuthCallback callback);
}
