/*
 * Stand-in for the Kwai (Kuaishou) open SDK, which is not part of this project and not served: see KwaiOpenAPI.
 */
package com.kwai.opensdk.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class KwaiPlatformUtil {
    /** The package of the first of the request's apps that is installed, null for none. */
    public static String getPackageNameByReq(Context context, BaseReq req) {
        for (String platform : req.getPlatformArray()) {
            String pkg = "nebula_app".equals(platform) ? "com.kuaishou.nebula" : "com.smile.gifmaker";
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return null;
    }
}
