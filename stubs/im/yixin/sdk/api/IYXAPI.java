// Stand-in for the Yixin open SDK (not served): the Yixin app is never installed here, so no request is sent.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {
    boolean registerApp();

    boolean sendRequest(BaseReq req);

    boolean handleIntent(Intent intent, BaseYXEntryActivity handler);
}
