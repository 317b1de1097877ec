/*
 * Opens the system's application details settings screen for the host app's own package, where the
 * user can change its permissions; no result is sent back to the SDK.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONObject;

public class GotoPermission implements ExtendFuncManager.ExtendFuncInterface {

    private static final String TAG = "GotoPermission";
    private static final String[] METHODIS = new String[]{"GotoPermission"};

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {}

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context) {
        try {
            getAppDetailSettingIntent(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {}

    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name selects which app's details page
        // opens.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        HookManager.startActivity(context, intent);
    }
}
