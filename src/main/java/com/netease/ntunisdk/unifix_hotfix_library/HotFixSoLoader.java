/*
 * Adds a patch's native library location to the app class loader, so that native libraries are
 * looked up there before the original directories. checkComplete must run first: it picks the
 * library file name that install later appends to both the base path and the optional hotfix path.
 * install checks that both files exist. installNativeLibraryPath then picks an installer by API
 * level. V23Installer rebuilds the DexPathList native path elements through makePathElements, and
 * falls back to V14Installer if it throws. V14Installer prepends the entries directly to the
 * nativeLibraryDirectories array.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HotFixSoLoader {
    private static final String LOG_TAG = "UniHotFixSoLoader";
    private static final String LIB_DIR = "lib";
    /**
     * Absolute path of the primary library file from the most recent install call; it is assigned
     * before the existence check, so it is set even when install then returns false.
     */
    static String hotFixSoPath = null;
    /**
     * Assigned only by a successful checkComplete; if install runs before that, string
     * concatenation makes both paths end in "null" and the existence checks fail.
     */
    private static String soFileName = null;

    /**
     * Returns true only when the reflective install completed. Missing files, a null class loader
     * and any Throwable from the installers all give false rather than propagating.
     */
    static boolean install(Context context, String theApkSoPath, String hotFixApkSoPath) {
        LogUtil.i(LOG_TAG, "installNativeLibraryABI -> hotFixApkSoPath: " + hotFixApkSoPath);
        boolean installResult = false;

        File theAPKSoPath = new File(theApkSoPath + File.separator + soFileName);
        File theAPKHotFixSoPath = null;
        // An empty or null hotfix path leaves theAPKHotFixSoPath null, so only the primary entry
        // is inserted; a non-empty path whose file is missing aborts before anything is changed.
        if (!TextUtils.isEmpty(hotFixApkSoPath)) {
            theAPKHotFixSoPath = new File(hotFixApkSoPath + File.separator + soFileName);
            if (!theAPKHotFixSoPath.exists()) {
                LogUtil.e(LOG_TAG, "installNativeLibraryABI: theApkHotFixSoPath is not exists");
                return false;
            }
        }
        hotFixSoPath = theAPKSoPath.getAbsolutePath();
        if (!theAPKSoPath.exists()) {
            LogUtil.e(LOG_TAG, "installNativeLibraryABI: " + soFileName + "file is not exists");
            return false;
        }
        ClassLoader classLoader = context.getClassLoader();
        if (null != classLoader) {
            try {
                LogUtil.i(LOG_TAG, "installNativeLibraryABI: before hack classloader" + classLoader.toString());
                installResult = installNativeLibraryPath(classLoader, theAPKSoPath, theAPKHotFixSoPath);
            } catch (Throwable e) {
                installResult = false;
                LogUtil.e(LOG_TAG, "installNativeLibraryABI Throwable : " + e.getMessage());
                e.printStackTrace();
            } finally {
                LogUtil.i(LOG_TAG, "after hack classloader:" + classLoader.toString());
            }
        } else {
            LogUtil.e(LOG_TAG, "installNativeLibraryABI: classloader is null");
        }
        return installResult;
    }

    /**
     * Repeats the existence checks because it receives File objects directly. On API 23 and later
     * a V23 failure is logged and V14 is tried; if V14 completes, the method still reaches the
     * final return true.
     */
    private static boolean installNativeLibraryPath(ClassLoader classLoader, File theAPKSoPath, File theAPKHotFixSoPath)
            throws IllegalAccessException, NoSuchFieldException {
        LogUtil.i(LOG_TAG, "installNativeLibraryPath");
        boolean installResult = false;
        if (!theAPKSoPath.exists()) {
            LogUtil.w(LOG_TAG, "installNativeLibraryPath: " + theAPKSoPath.getAbsolutePath() + "is not exists");
            return installResult;
        } else {
            LogUtil.i(LOG_TAG, "installNativeLibraryPath folder : " + theAPKSoPath.getAbsolutePath());
        }
        if (theAPKHotFixSoPath != null && !theAPKHotFixSoPath.exists()) {
            LogUtil.w(LOG_TAG, "installNativeLibraryPath: " + theAPKHotFixSoPath.getAbsolutePath() + "is not exists");
            return installResult;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                V23Installer.install(classLoader, theAPKSoPath, theAPKHotFixSoPath);
                installResult = true;
            } catch (Throwable e) {
                LogUtil.e(LOG_TAG, "installNativeLibraryPath: " + e.toString());
                V14Installer.install(classLoader, theAPKSoPath, theAPKHotFixSoPath);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                V14Installer.install(classLoader, theAPKSoPath, theAPKHotFixSoPath);
                installResult = true;
            } catch (Throwable e) {
                LogUtil.e(LOG_TAG, "installNativeLibraryPath: " + e.toString());
                return installResult;
            }
        } else {
            LogUtil.w(LOG_TAG, "installNativeLibraryPath: android version is not support");
            return installResult;
        }
        return true;
    }


    /**
     * Targets the array form of DexPathList.nativeLibraryDirectories.
     */
    static final class V14Installer {
        private V14Installer() {
        }

        private static void install(ClassLoader classLoader, File theAPKSoPath, File theAPKHotFixSoPath)
                throws IllegalAccessException, NoSuchFieldException {
            LogUtil.i(LOG_TAG, "V14 install folder : " + theAPKSoPath);
            Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibDirListField = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            File[] nativeLibDirList = (File[]) nativeLibDirListField.get(dexPathList);
            // Capacity is the old length plus one or two for the inserted entries, e.g. 3 existing
            // dirs and a hotfix path give 5.
            List<File> newNativeLibDirList = new ArrayList<>(nativeLibDirList.length + 1 + ((theAPKHotFixSoPath != null) ? 1 : 0));
            newNativeLibDirList.add(theAPKSoPath);
            if (theAPKHotFixSoPath != null) {
                newNativeLibDirList.add(theAPKHotFixSoPath);
            }
            for (File libDir : nativeLibDirList) {
                // Entries equal to either inserted path are skipped so they appear only once, at
                // the front: primary first, then hotfix, then the remaining original order.
                if (!theAPKSoPath.equals(libDir) && !(theAPKHotFixSoPath != null && theAPKHotFixSoPath.equals(libDir))) {
                    newNativeLibDirList.add(libDir);
                }
            }
            LogUtil.i(LOG_TAG, "V14 install newNativeLibDirList : " + newNativeLibDirList);
            // A new array replaces the field, since the original array cannot grow.
            nativeLibDirListField.set(dexPathList, newNativeLibDirList.toArray(new File[0]));
            LogUtil.i(LOG_TAG, "V14 install nativeLibraryDirectories : " + nativeLibDirListField);
        }
    }

    /**
     * Targets the list form of nativeLibraryDirectories, where lookups go through
     * nativeLibraryPathElements; that array is rebuilt from the combined app and system directory
     * lists.
     */
    static final class V23Installer {
        private V23Installer() {
        }

        static void install(ClassLoader classLoader, File theAPKSoPath, File theAPKHotFixSoPath)
                throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Object dexPathList = ShareReflectUtil.findField(classLoader, "pathList").get(classLoader);
            LogUtil.i(LOG_TAG, "V23 install folder = " + theAPKSoPath);
            Field nativeLibDirListField = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            // When non-null this is DexPathList's own list, so the removal and insertions below
            // change it in place.
            List<File> origLibDirs = (List<File>) nativeLibDirListField.get(dexPathList);
            if (origLibDirs == null) {
                LogUtil.i(LOG_TAG, "V23 install origLibDirs is null");
                // A fresh list is used only to build the elements below and is not written back
                // into the field.
                origLibDirs = new ArrayList<>(2);
            } else {
                LogUtil.i(LOG_TAG, "V23 install origLibDirs = " + origLibDirs);
            }
            // Removes at most one entry, the first that equals either path, then stops; a second
            // matching entry stays in the list.
            for (Iterator<File> it = origLibDirs.iterator(); it.hasNext(); ) {
                File libDir = it.next();
                LogUtil.i(LOG_TAG, "V23 install libDir name = " + libDir);
                if (theAPKSoPath.equals(libDir) || (theAPKHotFixSoPath != null && theAPKHotFixSoPath.equals(libDir))) {
                    it.remove();
                    break;
                }
            }
            // The primary path goes to index 0 and the hotfix path to index 1, so both are
            // searched before any original app directory.
            origLibDirs.add(0, theAPKSoPath);
            if (theAPKHotFixSoPath != null) {
                origLibDirs.add(1, theAPKHotFixSoPath);
            }

            Field systemNativeLibDirListField = ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> origSystemLibDirs = (List<File>) systemNativeLibDirListField.get(dexPathList);
            if (origSystemLibDirs == null) {
                LogUtil.i(LOG_TAG, "V23 install origSystemLibDirs is null");
                origSystemLibDirs = new ArrayList<>(2);
            } else {
                LogUtil.i(LOG_TAG, "V23 install origSystemLibDirs = " + origSystemLibDirs);
            }
            // App directories come before system directories in the combined list, keeping the
            // patched entries ahead of both.
            List<File> newLibDirs = new ArrayList<>(origLibDirs.size() + origSystemLibDirs.size() + 1);
            newLibDirs.addAll(origLibDirs);
            newLibDirs.addAll(origSystemLibDirs);
            LogUtil.i(LOG_TAG, "V23 install newLibDirs = " + newLibDirs);

            Object[] nativeLibraryElements;
            // API 25 previews and every later level use the one-argument makePathElements; API 23,
            // 24 and a 25 release use the three-argument form.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT != 0 || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                Method makeElements = ShareReflectUtil.findMethod(dexPathList, "makePathElements", List.class);
                nativeLibraryElements = (Object[]) makeElements.invoke(dexPathList, newLibDirs);
            } else {
                Method makeElements = ShareReflectUtil.findMethod(dexPathList, "makePathElements", List.class, File.class, List.class);
                List<IOException> suppressedExceptions = new ArrayList<>();
                // The optimized-directory argument is passed as null; the suppressed-exception
                // list is collected but not inspected afterwards.
                nativeLibraryElements = (Object[]) makeElements.invoke(dexPathList, newLibDirs, null, suppressedExceptions);
            }
            LogUtil.i(LOG_TAG, "V23 install nativeLibraryElements = " + nativeLibraryElements);
            Field nativeLibPathArrayField = ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            // Replacing this array is what changes lookup; updating nativeLibraryDirectories alone
            // would not affect it.
            nativeLibPathArrayField.set(dexPathList, nativeLibraryElements);
            LogUtil.i(LOG_TAG, "V23 install nativeLibraryPathElements = " + nativeLibPathArrayField);
        }

        /**
         * Delegates to install with the same arguments.
         */
        private static void installDefault(ClassLoader classLoader,
                                           File theAPKSoPath,
                                           File theAPKHotFixSoPath)
                throws
                IllegalAccessException,
                NoSuchFieldException,
                NoSuchMethodException,
                InvocationTargetException {
            install(classLoader, theAPKSoPath, theAPKHotFixSoPath);
        }

    }

    /**
     * Expected names are tried in their given order, so the first name in expectedSoNames that
     * exists in the directory wins, regardless of what else is listed. A missing directory or no
     * match returns false and leaves soFileName unchanged.
     */
    static boolean checkComplete(String patchSoPath, String[] expectedSoNames) {
        LogUtil.i(LOG_TAG, "checkComplete");
        File dir = new File(patchSoPath);
        if (!dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        for (String fileName : expectedSoNames) {
            for (File file : files) {
                if (file.getName().equals(fileName)) {
                    soFileName = fileName;
                    return true;
                }
            }
        }

        return false;
    }
}
