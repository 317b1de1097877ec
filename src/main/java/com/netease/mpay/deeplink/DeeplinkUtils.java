/*
 * Helpers for deep-link routing: reading the game id from MpayRouteActivity's manifest meta-data,
 * and relaunching the host app's launcher activity.
 */
package com.netease.mpay.deeplink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayRouteActivity;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

/**
 * 融合登录工具类
 */
public abstract class DeeplinkUtils {

    public static String getGameIdFromManifest(Context context) {
        try {
            ComponentName componentName = new ComponentName(context, MpayRouteActivity.class);
            ActivityInfo activityInfo =
                    context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // If the activity has no meta-data, metaData is null and the resulting exception is
            // caught below, so the method returns null. A missing key also yields null.
            String gameId = activityInfo.metaData.getString("MPAY_ROUTE_JF_GAME_ID");
            Logger2.d("MpayRoute: MPAY_ROUTE_JF_GAME_ID : " + gameId + " componentName : " + componentName);

            return gameId;

        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    public static void launchHostApp(Activity activity) {
        // The launcher intent of the app's own package brings the host game up.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        HookManager.startActivity(activity, intent);
        // With zero for both animations, the switch to the host app happens without a transition.
        activity.overridePendingTransition(0,0);
    }
}
