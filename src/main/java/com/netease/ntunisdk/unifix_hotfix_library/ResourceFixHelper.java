/*
 * Swaps the app's asset manager for one that reads the patched APK, so the app's Resources find
 * the patch's resources. verifyResources checks by reflection that the constructor, addAssetPath
 * and the mResourcesImpl field are all present. loadResources then builds the new asset manager,
 * writes it into the ResourcesImpl behind the application's Resources, and refreshes them. Both
 * methods log a failure and return false instead of throwing.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Gives the app the resources of the patched APK: an asset manager of that APK in place of the app's. */
final class ResourceFixHelper {
    private static final String TAG = "ResourceFixHelper";

    private ResourceFixHelper() {
    }

    /** The framework lets an asset manager be made and pointed at another APK. */
    static boolean verifyResources(Application application) {
        try {
            AssetManager.class.getDeclaredConstructor();
            ShareReflectUtil.findMethod(AssetManager.class, "addAssetPath", String.class);
            ShareReflectUtil.findField(Resources.class, "mResourcesImpl");
            return true;
        } catch (Throwable e) {
            LogUtil.w(TAG, "verifyResources: " + e);
            return false;
        }
    }

    static boolean loadResources(Application application, String apkPath, String baseDir, long versionCode) {
        try {
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            Method addAssetPath = ShareReflectUtil.findMethod(AssetManager.class, "addAssetPath", String.class);
            // addAssetPath returns a cookie. At 0 the APK was not added, so the app keeps its
            // current asset manager untouched.
            if ((Integer) addAssetPath.invoke(assets, apkPath) == 0) {
                LogUtil.w(TAG, "loadResources: no resources in " + apkPath);
                return false;
            }
            Resources resources = application.getResources();
            // Lookups go through the ResourcesImpl held in mResourcesImpl. mAssets is searched on
            // that object's runtime class and then its superclasses.
            Object impl = ShareReflectUtil.findField(resources, "mResourcesImpl").get(resources);
            Field assetsField = ShareReflectUtil.findField(impl, "mAssets");
            assetsField.set(impl, assets);
            // Refreshes the Resources after the swap, passing the configuration and display
            // metrics they already have.
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            LogUtil.i(TAG, "loadResources " + apkPath + " (" + versionCode + ") from " + baseDir);
            return true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "loadResources: " + e);
            return false;
        }
    }
}
