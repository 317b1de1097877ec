/*
 * Builds a HotFixClassLoader over update dex files and swaps it into the running application.
 * createAndInjectClassLoader turns the files into absolute paths. createUFClassLoader then reads
 * the current loader's private pathList by reflection to reuse its native library directories, and
 * joins the dex paths. injectClassLoader writes the new loader into the thread context, the base
 * Context, its package info and, on older releases, Resources. triggerDex2Oat builds a loader
 * without injecting it, and findField walks superclasses to reach private framework fields for all
 * of these.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public final class UFClassLoaderCreator {
    private static final String tag = "UFClassLoaderCreator";

    private UFClassLoaderCreator() {
        throw new UnsupportedOperationException();
    }

    /**
     * The order of dexFiles is kept in the joined dex path, so earlier files are searched first.
     */
    static ClassLoader createAndInjectClassLoader(Application application, ClassLoader oldLoader, File dexOptDir, List<File> dexFiles) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        LogUtil.i(tag, "dexOptDir : " + dexOptDir.getAbsolutePath());
        String[] dexPaths = new String[dexFiles.size()];
        for (int i = 0; i < dexPaths.length; i++) {
            dexPaths[i] = dexFiles.get(i).getAbsolutePath();
        }

        ClassLoader newLoader = createUFClassLoader(oldLoader, dexOptDir, dexPaths);
        // Any exception from creation propagates before injection is attempted.
        injectClassLoader(application, newLoader);
        return newLoader;
    }

    private static ClassLoader createUFClassLoader(ClassLoader oldLoader, File dexOptDir, String... dexPaths) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        LogUtil.i(tag, "createUFClassLoader...");
        // The class is looked up through oldLoader without initializing it, and pathList is read
        // from oldLoader itself.
        Field pathListField = findField(Class.forName("dalvik.system.BaseDexClassLoader", false, oldLoader), "pathList");
        Object pathList = pathListField.get(oldLoader);

        StringBuilder dexPathBuilder = new StringBuilder();
        // Null or empty dexPaths give an empty combined path; otherwise entries are joined with
        // File.pathSeparator, so a.dex and b.dex become a.dex:b.dex.
        if (dexPaths != null && dexPaths.length > 0) {
            for (int i = 0; i < dexPaths.length; i++) {
                if (i > 0) {
                    dexPathBuilder.append(File.pathSeparator);
                }
                dexPathBuilder.append(dexPaths[i]);

                //From API 34 on, dex files under app_uf are made read-only before loading.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    String dexPath = dexPaths[i];
                    LogUtil.i(tag, "createUFClassLoader -> dexPath: " + dexPath);
                    if (dexPath.contains("app_uf" + File.separator)) {
                        boolean ret = new File(dexPath).setReadOnly();
                        LogUtil.i(tag, "setReadOnly result: " + ret);
                        // A failure aborts creation with an unchecked RuntimeException, not one of
                        // the declared exceptions.
                        if (!ret) {
                            throw new RuntimeException("failed to set dex file read only");
                        }
                    }
                }
            }
        }
        String combinedDexPath = dexPathBuilder.toString();
        LogUtil.i(tag, "createUFClassLoader combinedDexPath = " + combinedDexPath);

        Field nativeLibraryDirectoriesField = findField(pathList.getClass(), "nativeLibraryDirectories");
        // The platform may declare this field as a File array or as a List of File, and both are
        // normalised to a List.
        final boolean isArray = nativeLibraryDirectoriesField.getType().isArray();

        Object value = nativeLibraryDirectoriesField.get(pathList);
        final List<File> nativeLibraryDirectories;
        if (isArray) {
            File[] arr = (File[]) value;
            nativeLibraryDirectories = Arrays.asList(arr);
        } else {
            //noinspection unchecked
            nativeLibraryDirectories = (List<File>) value;
        }

        StringBuilder librarySearchPathBuilder = new StringBuilder();
        boolean isFirstItem = true;
        // Null entries are skipped and separators go only between kept entries, so /a, null, /b
        // gives /a:/b.
        for (File libraryPath: nativeLibraryDirectories) {
            if (libraryPath == null) {
                continue;
            }
            if (isFirstItem) {
                isFirstItem = false;
            } else {
                librarySearchPathBuilder.append(File.pathSeparator);
            }

            librarySearchPathBuilder.append(libraryPath.getAbsolutePath());
        }

        String combinedLibraryPath = librarySearchPathBuilder.toString();
        LogUtil.i(tag, "createUFClassLoader combinedLibraryPath = " + combinedLibraryPath);

        // oldLoader becomes the host loader asked after the update dex files.
        ClassLoader classLoader = new HotFixClassLoader(combinedDexPath, dexOptDir, combinedLibraryPath, oldLoader);

        // Below API 26 this writes into the old loader's pathList, so it takes effect even when
        // the returned loader is discarded, as in triggerDex2Oat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Field definingContextField = findField(pathList.getClass(), "definingContext");
            definingContextField.set(pathList, classLoader);
        }

        return classLoader;
    }

    /**
     * Returns the first declared match, made accessible, from the given class or its superclasses;
     * any failure moves on to the superclass, and running out of superclasses throws
     * NoSuchFieldException.
     */
    private static Field findField(Class<?> oclass, String fieldName) throws NoSuchFieldException {
        Class<?> tempClass = oclass;
        while (tempClass != null) {
            try {
                Field field = tempClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                /*
                 * ignore and search next
                 */
            }
            tempClass = tempClass.getSuperclass();
        }

        throw new NoSuchFieldException("Cannot find field " + fieldName + " in class " + oclass.getName()
                + " and its super classes.");
    }

    static void injectClassLoader(Application application, ClassLoader classLoader) throws IllegalAccessException, NoSuchFieldException {
        LogUtil.i(tag, "doInject...");

        // The context loader is set first, so if a later reflection step throws, the thread
        // already uses the new loader while the Context may not.
        Thread.currentThread().setContextClassLoader(classLoader);

        // The Application's mBase holds its base Context; a missing field throws to the caller.
        Context base = (Context) findField(application.getClass(), "mBase").get(application);
        try {
            // A failure here is swallowed, and injection continues with the package info below.
            findField(base.getClass(), "mClassLoader").set(base, classLoader);
        } catch (Throwable t) {
            // Ignored.
        }

        Object basePackageInfo = findField(base.getClass(), "mPackageInfo").get(base);
        // Unlike the step above, failures here propagate, so a missing mPackageInfo or
        // mClassLoader aborts injection.
        findField(basePackageInfo.getClass(), "mClassLoader").set(basePackageInfo, classLoader);
        // Below API 27 the Resources object and its drawable inflater also hold a loader
        // reference; these writes are optional, and any failure is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources res = application.getResources();
            try {
                findField(res.getClass(), "mClassLoader").set(res, classLoader);
                final Object drawableInflater = findField(res.getClass(), "mDrawableInflater").get(res);
                if (drawableInflater != null) {
                    findField(drawableInflater.getClass(), "mClassLoader").set(drawableInflater, classLoader);
                }
            } catch (Throwable ignore) {
                // Ignored.
            }
        }
    }

    /**
     * Builds a loader over the given paths, using the context's loader for pathList and native
     * library directories, but neither injects nor returns it.
     */
    public static void triggerDex2Oat(Context context, File dexOptDir, String... dexPaths) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        ClassLoader oldLoader =  context.getClassLoader();
        createUFClassLoader(oldLoader, dexOptDir, dexPaths);
    }
}
