/*
 * FileProvider subclass that only adds a log line when the provider is created and returns
 * FileProvider's own onCreate result.
 */
package com.netease.ntunisdk.unifix.impl;

import android.util.Log;

import androidx.core.content.FileProvider;

public class UniFixFileProvider extends FileProvider {
    private static final String TAG = "UniFixFileProvider";

    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate: init");
        return super.onCreate();
    }
}
