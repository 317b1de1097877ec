package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;

import com.netease.mpay.MpayApp;
import com.netease.ntunisdk.base.SdkApplication;

/**
 * Application hook for channel "netease": the app's Application does not extend MpayApp, so it
 * calls MpayApp's hooks itself, as MpayApp asks.
 */
public class ApplicationNetease extends SdkApplication {
    public ApplicationNetease(Context context) {
        super(context);
    }

    @Override
    public String getChannel() {
        return "netease";
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context base, Application application) {
        MpayApp.attachBaseContext(application, base);
    }

    @Override
    public void handleOnApplicationOnCreate(Context ctx, Application application) {
        MpayApp.onCreate(application, ctx);
    }
}
