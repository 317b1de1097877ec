/*
 * Wraps another intent's data for a launch through a wrapper activity. toBundle starts from the
 * wrapped intent's bundle and adds whether the launch came from the API and which activity type is
 * really meant. The Intent constructor reads back only those two values on top of the base data.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;

public class ActivityWrapperIntent extends IntentData {
    public boolean fromApi;
    public ActivityLauncher.ActivityType realActivityClass;

    private IntentData wrapped;

    public ActivityWrapperIntent(CommonData commonData, boolean fromApi, ActivityLauncher.ActivityType realActivityClass, IntentData realIntent) {
        super(commonData);
        this.fromApi = fromApi;
        this.realActivityClass = realActivityClass;
        this.wrapped = realIntent;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        putBoolean(bundle, IntentKey.FROM_API, fromApi);
        // realActivityClass must be non-null here; it is stored as its ordinal.
        putInt(bundle, IntentKey.REAL_ACTIVITY_CLASS, realActivityClass.ordinal());
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = wrapped.toBundle();
        // Runs after the wrapped data is in the bundle, so the two wrapper values win over any key
        // of the same name.
        writeToBundle(bundle);
        return bundle;
    }

    public ActivityWrapperIntent(Intent intent) {
        super(intent);
        fromApi = getBoolean(intent, IntentKey.FROM_API);
        // Any failure, such as an ordinal past the end, is logged and falls back to LoginActivity.
        try {
            realActivityClass = ActivityLauncher.ActivityType.values()[getInt(intent, IntentKey.REAL_ACTIVITY_CLASS)];
        } catch (Exception e) {
            Logger2.logException(e);
            realActivityClass = ActivityLauncher.ActivityType.LoginActivity;
        }
    }
}
