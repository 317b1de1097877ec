package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Puts the patch's dex files in front of the app's classes: a class loader of the patch takes the app class loader's
 * place, and can be taken out again.
 */
public final class SystemClassLoaderAdder {
    private static final String TAG = "SystemClassLoaderAdder";
    private static Application application;
    private static ClassLoader originalLoader;
    private static ClassLoader patchClassLoader;

    private SystemClassLoaderAdder() {
    }

    public static synchronized void installDexes(Application app, PathClassLoader loader, File dexOptDir,
                                                 ArrayList<File> dexFiles, String versionName, long versionCode)
            throws Throwable {
        LogUtil.i(TAG, "installDexes " + versionName + "(" + versionCode + "): " + dexFiles);
        ClassLoader patchLoader = UFClassLoaderCreator.createAndInjectClassLoader(app, loader, dexOptDir, dexFiles);
        application = app;
        originalLoader = loader;
        patchClassLoader = patchLoader;
    }

    /** Gives the app its own class loader back when loader is the patch's. */
    public static synchronized void uninstallPatchDex(ClassLoader loader) throws Throwable {
        if (patchClassLoader == null || loader != patchClassLoader) {
            return;
        }
        UFClassLoaderCreator.injectClassLoader(application, originalLoader);
        patchClassLoader = null;
        LogUtil.i(TAG, "uninstallPatchDex");
    }

    /** The class loader the app's classes come from: the patch's while one is installed. */
    public static synchronized ClassLoader getAppClassLoader() {
        return patchClassLoader != null ? patchClassLoader : SystemClassLoaderAdder.class.getClassLoader();
    }
}
