// Stand-in for the Yixin open SDK (not served): the Yixin app is never installed here, so no request is sent.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;

public final class YXAPIFactory {
    private YXAPIFactory() {
    }

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, BaseYXEntryActivity handler) {
                return false;
            }
        };
    }
}
