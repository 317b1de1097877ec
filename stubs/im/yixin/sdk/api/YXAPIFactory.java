/*
 * Stand-in for the Yixin open SDK (not served). A sign-in request goes to the Yixin app (im.yixin) when it is
 * installed, as an AUTHORIZE intent that names the app's entry activity ({package}.yxapi.YXEntryActivity); the
 * Yixin app starts that activity with its answer, which handleIntent reads. The actions and extras are the
 * stand-in's own. Without the app no request starts.
 */
package im.yixin.sdk.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class YXAPIFactory {
    public static final String YIXIN = "im.yixin";
    public static final String ACTION_AUTHORIZE = "im.yixin.sdk.AUTHORIZE";
    public static final String EXTRA_APP_ID = "yixin_app_id";
    public static final String EXTRA_CALLBACK = "yixin_callback";
    public static final String EXTRA_STATE = "yixin_state";
    public static final String EXTRA_TRANSACTION = "yixin_transaction";
    /** The answer's extras: its type (2 sign-in), code (0 done, -2 cancelled, -4 denied) and sign-in code. */
    public static final String EXTRA_RESP_TYPE = "yixin_resp_type";
    public static final String EXTRA_ERROR_CODE = "yixin_error_code";
    public static final String EXTRA_CODE = "yixin_code";

    private YXAPIFactory() {
    }

    public static IYXAPI createYXAPI(final Context context, final String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                try {
                    context.getPackageManager().getPackageInfo(YIXIN, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                if (!(req instanceof SendAuthToYX.Req) || !registerApp()) {
                    return false;
                }
                context.startActivity(new Intent(ACTION_AUTHORIZE).setPackage(YIXIN)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_APP_ID, appId)
                        .putExtra(EXTRA_STATE, ((SendAuthToYX.Req) req).state)
                        .putExtra(EXTRA_TRANSACTION, req.transaction)
                        .putExtra(EXTRA_CALLBACK, new ComponentName(context.getPackageName(),
                                context.getPackageName() + ".yxapi.YXEntryActivity")));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, BaseYXEntryActivity handler) {
                if (intent.getIntExtra(EXTRA_RESP_TYPE, 0) != 2) {
                    return false;
                }
                SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.errCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
