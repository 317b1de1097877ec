/*
 * Decides whether the device's WebView needs an update and opens the store page for it. Every
 * method reads the current WebView package afresh through webViewPackage. needsUpgrade compares
 * its major version with MIN_MAJOR_VERSION, and canUpgrade should be checked before startUpgrade
 * so the update is offered only when an app can open the store link.
 */
package com.netease.mpay.widget.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.netease.mpay.Logger2;

/**
 * Whether the system WebView is too old for the SDK's pages (major version below 60), and the way to update it:
 * the app store page of the WebView package.
 */
public final class UpgradeChecker {
    private static final int MIN_MAJOR_VERSION = 60;

    private UpgradeChecker() {
    }

    /**
     * getCurrentWebViewPackage exists only from Android 8.0 (O); on older releases this is null,
     * so needsUpgrade answers false and no store intent is made.
     */
    private static PackageInfo webViewPackage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
    }

    public static boolean needsUpgrade() {
        PackageInfo info = webViewPackage();
        if (info == null || info.versionName == null) {
            return false;
        }
        try {
            // Only the part before the first dot counts: "59.1.2" gives 59, below 60, so true; a
            // name such as "dev" throws NumberFormatException and counts as no upgrade.
            return Integer.parseInt(info.versionName.split("\\.")[0]) < MIN_MAJOR_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Intent storeIntent() {
        PackageInfo info = webViewPackage();
        return info == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
    }

    public static boolean canUpgrade(Activity activity) {
        Intent intent = storeIntent();
        // resolveActivity is null when no installed app handles the market: scheme.
        return intent != null && intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public static void startUpgrade(Activity activity) {
        Intent intent = storeIntent();
        if (intent == null) {
            return;
        }
        // Any failure to start the store, such as no handling activity, is logged rather than
        // thrown to the caller.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
