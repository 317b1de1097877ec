package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

/**
 * A plug-in of the app's Application ({@link UniSdkApplication}): its hooks run when the application attaches its
 * base context and when it is created, before any activity.
 */
public abstract class SdkApplication {
    /** ctx is the application's base context. */
    public SdkApplication(Context ctx) {
    }

    public abstract String getChannel();

    public void handleOnApplicationAttachBaseContext(Context base) {
    }

    public void handleOnApplicationAttachBaseContext(Context base, Application application) {
        handleOnApplicationAttachBaseContext(base);
    }

    public void handleOnApplicationOnCreate(Context ctx, Application application) {
    }
}
