// Stand-in for the MoWang open SDK (not served): the MoWang app is never installed here, so sign-in is cancelled.
package com.mostone.open.sdk;

import android.content.Context;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

public class MAuthApi {
    private MAuthApi() {
    }

    public static MAuthApi get(Context context) {
        return new MAuthApi();
    }

    public void sendAuth(BeanMAuth.Req req, MAuthListener listener) {
        listener.onResult(new BeanMAuth.Resp(-2, null));
    }
}
