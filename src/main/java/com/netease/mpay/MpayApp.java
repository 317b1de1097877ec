/*
 * Application subclass whose onCreate runs the static onCreate hook. That hook passes the
 * application to AASProxy.onApplicationCreate. The static hooks let an app that keeps its own
 * Application class make the same calls itself. attachBaseContext does nothing, and the two init
 * methods forward setup to DouYinLoginActivity and BattleNetLoginActivity.
 */
package com.netease.mpay;

import android.app.Application;
import android.content.Context;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.login.activity.BattleNetLoginActivity;
import com.netease.mpay.login.activity.DouYinLoginActivity;

public class MpayApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        onCreate(MpayApp.this, MpayApp.this);
    }

    public static void initDouYin(Context context) {
        DouYinLoginActivity.preInit(context);
    }

    public static void initBattleNet(Context context, String appId) {
        BattleNetLoginActivity.initBattleNet(context, appId);
    }

    /**
     * 应该在Application的attachBaseContext中调用
     */
    public static void attachBaseContext(Application application, Context baseContext) {
    }

    /**
     * 应该在Application的onCreate中调用
     */
    public static void onCreate(Application application, Context applicationContext) {
        AASProxy.onApplicationCreate(application);
    }
}
