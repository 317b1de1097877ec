package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.mpay.runtime.SdkContext;

/**
 * What the device offers the SDK's features.
 */
public final class FeatureSupport {
    private FeatureSupport() {
    }

    /** Scanning a code needs a camera. */
    public static boolean isSupportQRCodeScanner() {
        Context context = SdkContext.getInstance().getContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
