/*
 * Keeps a Unity game's il2cpp resource directory, under the app's external files directory, in
 * step with the version expected by a patched so directory. checkIl2cpp compares the marker file
 * in the first entry of the so directory with the marker in the live il2cpp directory; on a
 * mismatch it looks for an il2cpp_<version> directory prepared earlier, swaps it in as il2cpp and
 * deletes old copies on a background thread, or else starts a background unzip so a later call can
 * find one. Extraction and the unzip-then-mark step share one static lock, so a marker file is
 * only written after its directory has been fully unpacked. isUnityProject and getRunningVersion
 * cache their answers in static fields, backed by the private unity.info JSON file.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity工具类
 */
public final class UnityTools {

    public static final String unityInfoDirName = "uf_unity_info";
    public static final String unityInfoFileName = "unity.info";
    private static final String logTagUnity = "UniFix/UnityTools";
    private static final String libDirName = "lib";
    private static final String unityLibName = "libunity.so";
    public static final String unitySpFilesZipName = "unity_sp_files.zip";
    private static final Object lock = new Object();
    public static final String unityRunningVersionKey = "unifix_unity_project_running_version";
    public static final String isUnityProjectKey = "is_unity_project";
    public static final String il2cppDirName = "il2cpp";
    public static final String il2cppDefaultDirName = "il2cpp_default";
    public static final String unityVerFileName = "unity.ver";
    /**
     * null means "not decided yet"; isUnityProject fills it once a value is read from unity.info
     * or worked out from the APK.
     */
    private static Boolean cachedIsUnityProject = null;
    /**
     * On Android the separator is "/", so these are "/data" and "/data/.".
     */
    public static final String dataPathPrefix = File.separator + "data";
    public static final String hiddenDataPathPrefix = dataPathPrefix + File.separator + ".";
    /**
     * Filled by the first getRunningVersion call and then returned for the rest of the process,
     * even if unity.info changes later.
     */
    public static Integer cachedRunningVersion;

    //得到 uf_unity_info 的 unity 信息文件夹对象
    public static File getUnityInfoDir(Context context) {
        return context.getDir(unityInfoDirName, Context.MODE_PRIVATE);
    }

    /**
     * 检查当前 il2cpp 目录是否已与 so 目录中的 unity_sp_files 版本一致
     * @param context 上下文
     * @param originReadySoPath 传入的 so 路径
     * @param soDirPath so 文件夹路径
     * @return 版本一致时返回 soDirPath，否则返回 originReadySoPath
     */
    public static String onlyCheckCurrentIl2cpp(Context context, String originReadySoPath, String soDirPath) {
        // Runs the same checks as checkIl2cpp but never extracts, swaps or deletes anything, so it
        // only reports whether the live il2cpp directory already matches the so directory.
        try {
            LogUtil.d(logTagUnity, "onlyCheckCurrentIl2cpp -> originReadySoPath: " + originReadySoPath);
            LogUtil.d(logTagUnity, "onlyCheckCurrentIl2cpp -> soDirPath: " + soDirPath);
            File previewDirF = context.getExternalFilesDir("");
            File currentDirF = new File(previewDirF, "il2cpp");
            boolean hasIl2cppDir = currentDirF.exists();
            File currentUnityVerF = new File(currentDirF, unityVerFileName);
            boolean hasUnityVer = currentUnityVerF.exists();
            // Without both the il2cpp directory and its unity.ver the live resources are treated
            // as unusable and the patched so path is never returned.
            if (!hasIl2cppDir || !hasUnityVer) {
                LogUtil.e(logTagUnity, "onlyCheckCurrentIl2cpp -> something wrong in il2cpp");
                return originReadySoPath;
            }

            File soDirF = new File(soDirPath);
            File[] files = soDirF.listFiles();
            if (null == files || 0 == files.length) {
                return originReadySoPath;
            }
            // Whichever entry listFiles returns first is taken as the so version directory whose
            // marker file is compared.
            File tempSoDirF = files[0];
            File newUnitySpFilesVerF = new File(tempSoDirF, UniFixConstants.soUnitySpFilesVerKey);
            String newUnitySpFilesVerVer = FileProcessingUtils.readFileToString(newUnitySpFilesVerF);
            if (null == newUnitySpFilesVerVer) {
                LogUtil.e(logTagUnity, "onlyCheckCurrentIl2cpp -> newUnitySpFilesVerVer is null");
                return originReadySoPath;
            }
            File currentUnitySpFilesVerF = new File(currentDirF, UniFixConstants.soUnitySpFilesVerKey);
            String currentUnitySpFilesVerVer = FileProcessingUtils.readFileToString(currentUnitySpFilesVerF);
            // If the live marker is missing, readFileToString yields null here and equals returns
            // false, so the original path is kept.
            if (newUnitySpFilesVerVer.equals(currentUnitySpFilesVerVer)) {
                LogUtil.d(logTagUnity, "onlyCheckCurrentIl2cpp -> runningDir is working");
                return soDirPath;
            } else {
                return originReadySoPath;
            }
        } catch (Throwable t) {
            LogUtil.e(logTagUnity, "onlyCheckCurrentIl2cpp -> t: " + t);
        }
        return originReadySoPath;
    }

    //将以 /data 开头的路径转换为以 /data/. 开头的形式
    public static String toFullDataPath(String dataPath) {
        // Paths already in the "/data/." form come back unchanged; others must start with "/data",
        // e.g. "/data/user/0/pkg" loses its first five characters and becomes
        // "/data/./user/0/pkg".
        if (dataPath.startsWith(hiddenDataPathPrefix)) return dataPath;
        dataPath = dataPath.substring(dataPathPrefix.length());
        return hiddenDataPathPrefix + dataPath;
    }

    //so 目录不在 app_so_uf 下且 il2cpp 中存在版本文件时，删除 il2cpp 中的 unity.ver
    public static void deleteStaleUnityVer(Context context, String soDirPath) {
        // Applies when no so directory is given or it lies outside an app_so_uf directory;
        // removing unity.ver then makes both il2cpp checks fall back to originReadySoPath until a
        // swap copies it back.
        if (null == soDirPath || !soDirPath.contains("app_so_uf")) {
            File previewDirF = context.getExternalFilesDir("");
            File currentDirF = new File(previewDirF, "il2cpp");
            File currentUnitySpFilesVerF = new File(currentDirF, UniFixConstants.soUnitySpFilesVerKey);
            boolean hasSpFilesVer = currentUnitySpFilesVerF.exists();
            if (hasSpFilesVer) {
                File currentUnityVerF = new File(currentDirF, unityVerFileName);
                if (currentUnityVerF.exists()) {
                    currentUnityVerF.delete();
                }
            }
        }
    }

    /**
     * The caller does not wait; the prepared directory only becomes usable on a later checkIl2cpp
     * call.
     */
    private static void unzipAndStoreVersionAsync(File previewDirF, String newUnitySpFilesVerVer, File tempSoDirF) {
        new Thread(() -> unzipToVersionedDir(previewDirF, newUnitySpFilesVerVer, tempSoDirF)).start();
    }

    /**
     * Deletion runs on its own thread so the caller can return the new so path at once.
     */
    private static void cleanupDirsAsync(List<File> oldDirList) {
        new Thread(() -> deleteDirs(oldDirList)).start();
    }

    //解压 unity_sp_files 文件夹到指定目录
    public static boolean unzipUnitySpFiles(File soDstRootDirF, File outputF) {
        // Extracts unity_sp_files.zip from soDstRootDirF into outputF and returns false on the
        // first bad entry or I/O error; files already written before a failure stay on disk.
        boolean checkSucceeded = true;
        // The static lock is reentrant, so unzipToVersionedDir can call this while already holding
        // it.
        synchronized (lock) {
            ZipFile zip = null;
            try {
                zip = new ZipFile(new File(soDstRootDirF, unitySpFilesZipName));
                String dirRegex = File.separator;
                Enumeration<?> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String entryName = entry.getName();
                    // Directory entries are skipped; their directories are created below from the
                    // file entries' paths.
                    if (entryName.endsWith(dirRegex)) continue;
                    int dirIdx = entryName.lastIndexOf(dirRegex);
                    // An entry at the root of the archive has no separator and aborts the whole
                    // extraction, so every file must sit inside a folder, e.g. "a/b/c.so" gives
                    // dirName "a/b" and writes outputF/a/b/c.so.
                    if (dirIdx < 0) {
                        checkSucceeded = false;
                        break;
                    }
                    String dirName = entryName.substring(0, dirIdx);
                    File dir = new File(outputF, dirName);
                    File targetF = new File(dir, entryName.substring(dirIdx + 1));
                    // Entries whose resolved path leaves outputF, for example through "..", stop
                    // the extraction before any directory is created for them.
                    if (!isInsideDir(outputF, targetF)) {
                        LogUtil.e(logTagUnity, "unzipUnitySpFiles -> invalid entry: " + entryName);
                        checkSucceeded = false;
                        break;
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        checkSucceeded = false;
                        break;
                    }
                    if (!FileProcessingUtils.writeStreamToFile(targetF, zip.getInputStream(entry))) {
                        checkSucceeded = false;
                        break;
                    }
                }
            } catch (IOException e) {
                checkSucceeded = false;
                LogUtil.e(logTagUnity, "unzipUnitySpFiles -> e: " + e.getMessage());
            } finally {
                if (null != zip) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return checkSucceeded;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; adding the separator keeps
     * "/x/il2cpp_2" from passing as inside "/x/il2cpp", and the base directory itself does not
     * count as inside.
     */
    private static boolean isInsideDir(File baseDirF, File targetF) throws IOException {
        String basePath = baseDirF.getCanonicalPath();
        String targetPath = targetF.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(basePrefix);
    }

    /**
     * 获取 uf_unity_info 的 unity.info 信息文件
     * @param context 上下文
     * @return 返回 unity.info 信息文件
     */
    public static File getUnityInfoFile(Context context) {
        return new File(getUnityInfoDir(context), unityInfoFileName);
    }

    /**
     * 检查 unity 的 il2cpp 是否匹配，返回可用的 so 路径
     * @param context 上下文
     * @param originReadySoPath 旧的 so 路径地址
     * @param soDirPath so 所在根目录
     * @return il2cpp 匹配时返回 soDirPath，否则返回 originReadySoPath
     */
    public static String checkIl2cpp(Context context, String originReadySoPath, String soDirPath) {
        // Unlike onlyCheckCurrentIl2cpp, a version mismatch here can swap directories, start
        // extraction and delete old copies.
        LogUtil.d(logTagUnity, "checkIl2cpp -> soDirPath: " + soDirPath);
        try {
            File previewDirF = context.getExternalFilesDir("");
            File currentDirF = new File(previewDirF, "il2cpp");
            boolean hasIl2cppDir = currentDirF.exists();
            File currentUnityVerF = new File(currentDirF, unityVerFileName);
            boolean hasUnityVer = currentUnityVerF.exists();
            if (!hasIl2cppDir || !hasUnityVer) {
                LogUtil.e(logTagUnity, "checkIl2cpp -> something wrong in il2cpp");
                return originReadySoPath;
            }

            File soDirF = new File(soDirPath);
            File[] files = soDirF.listFiles();
            if (null == files || 0 == files.length) {
                return originReadySoPath;
            }
            File tempSoDirF = files[0];
            File newUnitySpFilesVerF = new File(tempSoDirF, UniFixConstants.soUnitySpFilesVerKey);
            String newUnitySpFilesVerVer = FileProcessingUtils.readFileToString(newUnitySpFilesVerF);
            if (null == newUnitySpFilesVerVer) {
                LogUtil.e(logTagUnity, "checkIl2cpp -> newUnitySpFilesVerVer is null");
                return originReadySoPath;
            }
            File currentUnitySpFilesVerF = new File(currentDirF, UniFixConstants.soUnitySpFilesVerKey);
            String currentUnitySpFilesVerVer = FileProcessingUtils.readFileToString(currentUnitySpFilesVerF);
            if (newUnitySpFilesVerVer.equals(currentUnitySpFilesVerVer)) {
                LogUtil.d(logTagUnity, "checkIl2cpp -> runningDir is working");
                return soDirPath;
            } else {
                // Scans sibling directories named il2cpp* other than il2cpp and il2cpp_default;
                // those with a matching marker are candidates, those with another marker are
                // queued for deletion, and those without a marker are left alone.
                List<File> oldDirList = new LinkedList<>();
                File[] filesT = previewDirF.listFiles();
                if (null == filesT || 0 == filesT.length) {
                    return originReadySoPath;
                }
                File readyDirF = null;
                for (File fileT : filesT) {
                    if (il2cppDefaultDirName.equals(fileT.getName())) continue;
                    if (il2cppDirName.equals(fileT.getName())) continue;
                    if (fileT.getName().startsWith(il2cppDirName) && fileT.isDirectory()) {
                        File veF = new File(fileT, UniFixConstants.soUnitySpFilesVerKey);
                        if (veF.exists()) {
                            String ver = FileProcessingUtils.readFileToString(veF);
                            if (newUnitySpFilesVerVer.equals(ver)) {
                                // If several directories match, the last one listed wins and the
                                // earlier matches are neither used nor deleted.
                                readyDirF = fileT;
                            } else {
                                oldDirList.add(fileT);
                            }
                        }
                    }
                }
                // Nothing prepared yet: unpack into il2cpp_<version> in the background and keep
                // the original path for this run, so the next call can find the ready directory.
                if (null == readyDirF) {
                    unzipAndStoreVersionAsync(previewDirF, newUnitySpFilesVerVer, tempSoDirF);
                    LogUtil.e(logTagUnity, "checkIl2cpp -> failed to find ready dir, re-unzip");
                    return originReadySoPath;
                } else {
                    // If the swap fails the method falls through to the final return of
                    // originReadySoPath.
                    boolean check = swapIl2cppDirs(previewDirF, readyDirF);
                    if (check) {
                        // After the swap il2cpp_default holds the previous live resources, so it
                        // is deleted along with the stale versions.
                        oldDirList.add(new File(previewDirF, il2cppDefaultDirName));
                        cleanupDirsAsync(oldDirList);
                        File tempDir = soDirF.getParentFile();
                        // The so config file sits beside the so directory, in its parent.
                        File sfFileF = new File(tempDir, UniFixConstants.soConfigFileName);
                        SoFixBaseUtils.putSoConfigValue(sfFileF, UniFixConstants.soFixUnityNotRunningYetKey, Boolean.FALSE);
                        LogUtil.d(logTagUnity, "checkIl2cpp -> transform succeeded");
                        return soDirPath;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(logTagUnity, "checkIl2cpp -> e: " + e.getMessage());
        }
        return originReadySoPath;
    }

    private static void unzipToVersionedDir(File previewDirF, String newUnitySpFilesVerVer, File tempSoDirF) {
        // For version "12" the target is il2cpp_12 inside the external files directory.
        File currentNewDirF = new File(previewDirF, il2cppDirName + "_" + newUnitySpFilesVerVer);
        synchronized (lock) {
            // Clearing the target first drops leftovers from an earlier failed unzip, and
            // extraction only starts if that deletion succeeds.
            boolean unzipCheck = FileProcessingUtils.deleteRecursively(currentNewDirF) && unzipUnitySpFiles(tempSoDirF, currentNewDirF);
            if (unzipCheck) {
                // The marker is written last and only after a full extraction, and checkIl2cpp
                // ignores directories without it, so a half-extracted directory is never swapped
                // in.
                File unitySpFilesVerF = new File(currentNewDirF, UniFixConstants.soUnitySpFilesVerKey);
                FileProcessingUtils.writeString(unitySpFilesVerF, newUnitySpFilesVerVer);
            }
        }
    }
    private static void deleteDirs(List<File> oldDirList) {
        for (File oldDirF : oldDirList) {
            FileProcessingUtils.deleteRecursively(oldDirF);
        }
    }
    //将当前 il2cpp 移为 il2cpp_default，再把就绪目录改名为 il2cpp，并复制 unity.ver
    private static boolean swapIl2cppDirs(File previewDirF, File readyDirF) {
        File il2cppDefaultDirF = new File(previewDirF, il2cppDefaultDirName);
        File il2cppDirF = new File(previewDirF, il2cppDirName);

        // The order matters: clear il2cpp_default, move the live il2cpp there, rename the ready
        // directory to il2cpp, then copy unity.ver across; each step runs only if the one before
        // it succeeded.
        boolean delCheckT = FileProcessingUtils.deleteRecursively(il2cppDefaultDirF);
        boolean movedLiveDir = false;
        boolean movedReadyDir = false;
        if (delCheckT) {
            movedLiveDir = il2cppDirF.renameTo(il2cppDefaultDirF);
        }
        if (movedLiveDir) {
            // If this rename fails, no il2cpp directory exists afterwards and later checks return
            // originReadySoPath until one is restored.
            movedReadyDir = readyDirF.renameTo(il2cppDirF);
        }
        boolean check = movedLiveDir && movedReadyDir;
        if (check) {
            File currentUnityVerDefaultF = new File(il2cppDefaultDirF, unityVerFileName);
            File currentUnityVerNewF = new File(il2cppDirF, unityVerFileName);
            // unity.ver is copied from the previous live directory because both checks require it
            // in il2cpp; the swap counts as failed if it is missing or the copy fails.
            check = currentUnityVerDefaultF.exists() && FileProcessingUtils.copyFile(currentUnityVerDefaultF, currentUnityVerNewF);
        }
        return check;
    }
    //读取 unity 运行版本号
    public static int getRunningVersion(Context context) {
        // A missing or unreadable unity.info, or a missing key, gives 0 through optInt, and that 0
        // is cached as well.
        if (null != cachedRunningVersion) return cachedRunningVersion;
        JSONObject json = FileProcessingUtils.readJsonObject(getUnityInfoFile(context));
        cachedRunningVersion = (json != null) ? json.optInt(unityRunningVersionKey) : 0;
        return cachedRunningVersion;
    }

    /**
     * 判断是否为 unity 项目
     * @param context 上下文
     * @return 返回是否为 unity 项目
     */
    public static Boolean isUnityProject(Context context) {
        // The order of lookups is the in-memory cache, then the is_unity_project flag in
        // unity.info, then a scan of the APK whose result is written back to unity.info so later
        // processes skip the scan.
        if (null != cachedIsUnityProject) return cachedIsUnityProject;
        if (null == context) {
            LogUtil.e(logTagUnity, "isUnityProject -> context is null");
            // A null context returns null and caches nothing, so a later call with a context can
            // still decide.
            return null;
        }
        File unityInfoF = getUnityInfoFile(context);
        JSONObject json = FileProcessingUtils.readJsonObject(unityInfoF);
        if (json != null) {
            try {
                // getBoolean throws when the key is absent or not a boolean, which leaves the
                // cache null and sends control to the APK scan.
                cachedIsUnityProject = json.getBoolean(isUnityProjectKey);
            } catch (JSONException e) {
                LogUtil.e(logTagUnity, "isUnityProject -> e0: " + e.getMessage());
            }
        }
        if (null == cachedIsUnityProject) {
            long start = System.currentTimeMillis();
            ZipFile apkZip = null;
            try {
                // getPackageResourcePath gives the path of the installed APK, opened here as a zip
                // archive.
                String sourceDir = context.getPackageResourcePath();
                apkZip = new ZipFile(sourceDir);

                //是否有arm64-v8a
                String ndk64 = libDirName + File.separator + "arm64-v8a";
                String soPath64 = ndk64 + File.separator + unityLibName;
                //是否有armeabi-v7a
                String ndk32 = libDirName + File.separator + "armeabi-v7a";
                String soPath32 = ndk32 + File.separator + unityLibName;
                //是否有x86_64
                String ndkX64 = libDirName + File.separator + "x86_64";
                String soPathX64 = ndkX64 + File.separator + unityLibName;
                //是否有x86
                String ndkX = libDirName + File.separator + "x86";
                String soPathX = ndkX + File.separator + unityLibName;
                //是否有armeabi
                String ndkV5 = libDirName + File.separator + "armeabi";
                String soPathV5 = ndkV5 + File.separator + unityLibName;
                // The app counts as a Unity project if libunity.so is found under any of the five
                // ABI folders, checked in the order arm64-v8a, armeabi-v7a, x86_64, x86, armeabi.
                cachedIsUnityProject = apkZip.getEntry(soPath64) != null;
                cachedIsUnityProject = cachedIsUnityProject || apkZip.getEntry(soPath32) != null;
                cachedIsUnityProject = cachedIsUnityProject || apkZip.getEntry(soPathX64) != null;
                cachedIsUnityProject = cachedIsUnityProject || apkZip.getEntry(soPathX) != null;
                cachedIsUnityProject = cachedIsUnityProject || apkZip.getEntry(soPathV5) != null;
                JSONObject newJson = new JSONObject();
                newJson.put(isUnityProjectKey, cachedIsUnityProject);
                FileProcessingUtils.writeJson(unityInfoF, newJson);
            } catch (Exception e) {
                // If opening the APK fails, the cache stays null and null is returned, so the next
                // call repeats the scan.
                LogUtil.e(logTagUnity, "isUnityProject -> e1: " + e.getMessage());
            } finally {
                if (null != apkZip) {
                    try {
                        apkZip.close();
                    } catch (IOException e) {
                        LogUtil.e(logTagUnity, "isUnityProject -> e2: " + e.getMessage());
                    }
                }
            }
            LogUtil.d(logTagUnity, "isUnityProject -> time consumption: " + (System.currentTimeMillis() - start));
        }
        return cachedIsUnityProject;
    }
}
