/*
 * Tells the game whether another app is installed by asking the package manager for that package's
 * info.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/** Answers "hasPackageInstalled" {packageName}: result, whether the app is installed. */
public class HasPackageInstalled extends Feature {
    public HasPackageInstalled() {
        super("hasPackageInstalled");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        boolean installed;
        try {
            // The only route to false is getPackageInfo throwing NameNotFoundException for an
            // unknown name. A missing packageName key throws JSONException out of answer instead.
            context.getPackageManager().getPackageInfo(request.getString("packageName"), 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        request.put("result", installed);
    }
}
