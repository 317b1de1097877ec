// Stand-in for the Yixin open SDK (not served): see YXAPIFactory.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {
    boolean registerApp();

    boolean sendRequest(BaseReq req);

    boolean handleIntent(Intent intent, BaseYXEntryActivity handler);
}
