// Stand-in for the Yixin open SDK (not served): see YXAPIFactory.
package im.yixin.sdk.api;

import android.app.Activity;
import android.os.Bundle;

/** The Yixin app's reply lands on this activity, which hands it to onResp. */
public abstract class BaseYXEntryActivity extends Activity {
    protected abstract IYXAPI getIYXAPI();

    public abstract void onReq(BaseReq req);

    public abstract void onResp(BaseResp resp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIYXAPI().handleIntent(getIntent(), this);
        finish();
    }
}
