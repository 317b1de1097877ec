package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.base.SdkApplication;

/** Application hook for channel "extend": records the app's start and foreground times (ExtendStartupRecord). */
public class ApplicationExtend extends SdkApplication {
    private static final String CHANNEL = "extend";

    public ApplicationExtend(Context context) {
        super(context);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
        ExtendStartupRecord.onAttachBaseContext(context, application);
    }
}
