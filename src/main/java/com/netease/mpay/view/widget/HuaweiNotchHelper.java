/*
 * Handles cutouts on devices that provide the HwNotchSizeUtil class, which is found by reflection
 * through the context's class loader. Cutout work runs synchronously through NotchHelperBase.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

import com.netease.mpay.widget.ViewUtils;

import java.lang.reflect.Method;

public class HuaweiNotchHelper extends NotchHelperBase {

    @Override
    protected boolean isSupported(Context context) {
        boolean hasLoaded;
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Any failure, such as a missing class or method or a null result that cannot be
            // unboxed, means unsupported.
            hasLoaded = (Boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            hasLoaded = false;
        }
        return hasLoaded;
    }

    @Override
    protected int readCutoutHeight(Context context, Window window) {
        int cutoutHeight = 0;
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] cutoutSize = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
            // Index 1 of the returned size array is taken as the height; an array that is too
            // short throws and gives 0.
            cutoutHeight = cutoutSize[1];
        } catch (Throwable e) {
            cutoutHeight = 0;
        }
        return cutoutHeight > 0 ? cutoutHeight : ViewUtils.getStatusBarHeightOr(context, 0);
    }
}
