/*
 * Application hook registered under the channel name "channel_aas". When the application's
 * onCreate reaches handleOnApplicationOnCreate, it logs the call and passes the Application to
 * AntiAddiction, so that module starts when the process starts.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.base.UniSdkUtils;

public class ApplicationChannelAAS extends SdkApplication {
    private static final String LOG_TAG = "UniSDK SdkChannelAAS";

    public ApplicationChannelAAS(Context context) {
        super(context);
    }

    @Override
    public String getChannel() {
        return "channel_aas";
    }

    @Override
    public void handleOnApplicationOnCreate(Context context, Application application) {
        UniSdkUtils.d(LOG_TAG, "handleOnApplicationOnCreate");
        AntiAddiction.onApplicationCreate(application);
    }
}
