// Stand-in for the Weibo SDK (not served): the Weibo app is never installed here, so sign-in is cancelled.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public final class WBAPIFactory {
    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context ctx, AuthInfo authInfo, SdkListener listener) {
                listener.onInitSuccess();
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                listener.onCancel();
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
