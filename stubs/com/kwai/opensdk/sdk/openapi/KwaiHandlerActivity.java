/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: the activity that the
 * Kuaishou app starts with its answer to a request (see KwaiOpenAPI).
 */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseResp;

public class KwaiHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseResp resp = new BaseResp();
        resp.errorCode = getIntent().getIntExtra(KwaiOpenAPI.EXTRA_ERROR_CODE, -1);
        resp.errorMsg = getIntent().getStringExtra(KwaiOpenAPI.EXTRA_ERROR_MSG);
        resp.transaction = getIntent().getStringExtra(KwaiOpenAPI.EXTRA_TRANSACTION);
        KwaiOpenAPI.dispatch(resp, getIntent().getStringExtra(KwaiOpenAPI.EXTRA_SESSION));
        finish();
    }
}
