/*
 * Loads an update package's dex into the app by handing it to SystemClassLoaderAdder.installDexes
 * together with an optimize directory. loadUniHotFixJars requires this class's loader to be a
 * PathClassLoader, wraps the given path in a one-element list and picks the optimize directory. It
 * reports success as a boolean and turns any error thrown during installation into false.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.os.Build;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;

class UniHotFixDexLoader {


    private static final String tag = "UniHotFixDexLoader";
    private static final String OPTIMIZE_DIR_NAME = "optimize_dex";

    /**
     * 加载patch包中的dex
     *
     * @param application 当前Application
     * @param path        补丁所在的文件路径
     * @param versionName 更新包版本名
     * @param verKey      更新包版本key
     * @param versionCode 更新包版本号
     * @return true 如果加载成功
     */
    static boolean loadUniHotFixJars(Application application, String path, String versionName, String verKey, long versionCode) {
        LogUtil.i(tag, "loadUniHotFixJars");
        boolean ret;
        // The cast sits outside the try block, so a loader of another type throws
        // ClassCastException to the caller instead of returning false.
        PathClassLoader classloader = (PathClassLoader) UniHotFixDexLoader.class.getClassLoader();
        if (classloader != null) {
            LogUtil.i(tag, "loadUniHotFixJars: classLoader: " + classloader.toString());
        } else {
            LogUtil.e(tag, "loadUniHotFixJars: classloader is null");
            return false;
        }

        ArrayList<File> legalFiles = new ArrayList<>();

        // On API levels above 36 nothing is added, so the method returns false below without
        // touching the file.
        if (Build.VERSION.SDK_INT <= 36) {
            legalFiles.add(new File(path));
        }

        if (legalFiles.isEmpty()) {
            LogUtil.i(tag, "legalFiles is null");
            return false;
        }

        //API 26 及以上使用版本对应的优化目录
        String dexOptDir = application.getFilesDir().getAbsolutePath() + File.separator + OPTIMIZE_DIR_NAME;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            dexOptDir = FileUtil.getDexOptDir(verKey);
        }

        LogUtil.i(tag, "loadUniHotFixJars optimizeDir : " + dexOptDir);

        File optimizeDir = new File(dexOptDir);
        if (!optimizeDir.exists()) {
            // The mkdirs result is ignored, so a failure to create the directory is not reported
            // here.
            optimizeDir.mkdirs();
        }


        try {
            // Every Throwable from installation, errors included, is logged and turned into a
            // false result.
            SystemClassLoaderAdder.installDexes(application, classloader, optimizeDir, legalFiles, versionName, versionCode);
            ret = true;
        } catch (Throwable throwable) {
            LogUtil.e(tag, "load dex error, reason : " + throwable.toString());
            throwable.printStackTrace();
            ret = false;
        }

        return ret;
    }
}
