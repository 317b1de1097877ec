/*
 * Handles the pre-API 28 notch that a system property reports. Its height comes from a platform
 * dimension resource, and cutout work runs synchronously through NotchHelperBase.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ViewUtils;

public class MiuiNotchHelper extends NotchHelperBase {

    @Override
    protected boolean isSupported(Context context) {
        boolean isMiuiNotch;
        try {
            // Supported only below API 28, and only when the property ro.miui.notch reads exactly
            // 1, with 0 as the default.
            isMiuiNotch = (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    && 1 == Base64Util.getIntProp("ro.miui.notch", 0));
        } catch (Throwable e) {
            isMiuiNotch = false;
        }
        return isMiuiNotch;
    }

    @Override
    protected int readCutoutHeight(Context context, Window activityWindow) {
        int notchHeight;
        try {
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchHeight = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                notchHeight = 0;
            }
        } catch (Throwable e) {
            notchHeight = 0;
        }
        // A missing or zero dimension falls back to the status bar height, with 0 as that call's
        // default.
        return notchHeight > 0 ? notchHeight : ViewUtils.getStatusBarHeightOr(context, 0);
    }
}
