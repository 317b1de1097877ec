// Stand-in for the Douyin game SDK (not served): the SDK never initialises here, so no authorization starts.
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;

public final class GBCommonSDK {
    private GBCommonSDK() {
    }

    public static void onCreate(Context context) {
    }

    public static boolean isInited() {
        return false;
    }

    public static void init(Activity activity, InitCallback callback) {
        callback.onFailed(-1, "SDK not available");
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service == IAwemeService.class) {
            return (T) new IAwemeService() {
                @Override
                public int authorize(Activity activity, String scope, AwemeAuthCallback callback) {
                    // Returns -1 and never calls the callback, whereas the real service answers
                    // the sign-in through it.
                    return -1;
                }
            };
        }
        return null;
    }
}
