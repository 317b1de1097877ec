/*
 * Extracts the native libraries of one chosen ABI from an APK into a target directory and reports
 * progress as it goes. splitApk first picks the ABI by walking the device's supported ABIs in
 * order and keeping the first one that has .so entries under lib/. It then counts and extracts
 * that ABI's entries, keeping their lib/<abi>/ paths below the target. Each output path is checked
 * with isWithinDirectory before writeStreamToFile writes it. The other private helpers unzip a
 * whole archive or clear a directory's files.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixHandlerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkLibSplitUtil {
    private static final String logTag = "UnZipFile";

    /**
     * Returns 2 when targetPath is null and 0 once extraction ends; I/O failures while opening,
     * reading or writing propagate as IOException. context must be an Activity, because the ABI
     * loop casts it whenever an x86 or x86_64 ABI is reached. handler may be null; otherwise it
     * receives progress messages.
     */
    public static int splitApk(Context context, String apkPath, String targetPath, Handler handler) throws IOException {
        Logger2.logInfo(logTag, "splitApkFile filePath : ".concat(String.valueOf(apkPath)));
        if (targetPath == null) {
            return 2;
        }
        ZipFile zipFile = new ZipFile(apkPath);
        zipFile.entries();
        String[] abis = Build.SUPPORTED_ABIS;
        Logger2.logInfo(logTag, "splitApkFile abis : " + Arrays.toString(abis));
        String optAbi = "";
        for (String abi : abis) {
            Logger2.logDebug(logTag, "abi1 = ".concat(String.valueOf(abi)));
            // On x86 devices that run the app with ARM libraries, look for the ARM libraries instead
            if (abi.equals("x86_64")) {
                if (UniFixUtils.getUseAbiFromNativeLibraryDir((Activity) context).contains("arm64")) {
                    abi = "arm64-v8a";
                }
            } else if (abi.equals("x86") && UniFixUtils.getUseAbiFromNativeLibraryDir((Activity) context).contains("arm")) {
                abi = "armeabi-v7a";
            }
            Logger2.logDebug(logTag, "abi2 = ".concat(String.valueOf(abi)));
            if (!TextUtils.isEmpty(optAbi)) {
                break;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                if (!zipEntry.isDirectory() && (name.startsWith("lib/") && name.endsWith(".so"))) {
                    // Takes the path segment between the first and second slash, e.g.
                    // "armeabi-v7a" from "lib/armeabi-v7a/libfoo.so".
                    String entryAbi = name.substring(name.indexOf("/") + 1, name.indexOf("/", name.indexOf("/") + 1));
                    Logger2.logDebug(logTag, "str = ".concat(String.valueOf(entryAbi)));
                    if (entryAbi.equals(abi)) {
                        Logger2.logInfo(logTag, name);
                        optAbi = abi;
                        break;
                    }
                }
            }
        }
        try {
            // An x86 result from getCurrentAbi overrides the ABI chosen above; any other result,
            // or an exception, leaves it unchanged.
            String currentAbi = SoFixUtils.getCurrentAbi(context);
            Logger2.logDebug(logTag, "currentAbi = ".concat(String.valueOf(currentAbi)));
            if (!TextUtils.isEmpty(currentAbi) && "x86".equals(currentAbi)) {
                optAbi = currentAbi;
            }
        } catch (Exception e) {
            Logger2.logError(logTag, "splitApkFile getCurrentAbi -> e: ".concat(String.valueOf(e)));
        }
        Logger2.logDebug(logTag, "optAbi = ".concat(String.valueOf(optAbi)));
        // The chosen ABI's libraries are counted before extraction so that each extracted file can
        // report progress as a share of the total.
        Enumeration<? extends ZipEntry> countEntries = zipFile.entries();
        int soCount = 0;
        while (countEntries.hasMoreElements()) {
            ZipEntry zipEntry = countEntries.nextElement();
            if (!zipEntry.isDirectory()) {
                String name = zipEntry.getName();
                if (name.startsWith("lib/".concat(String.valueOf(optAbi)).concat("/")) && name.endsWith(".so")) {
                    soCount++;
                }
            }
        }
        Logger2.logInfo(logTag, "soCount = ".concat(String.valueOf(soCount)));
        Enumeration<? extends ZipEntry> extractEntries = zipFile.entries();
        int extractedCount = 0;
        while (extractEntries.hasMoreElements()) {
            ZipEntry zipEntry = extractEntries.nextElement();
            if (!zipEntry.isDirectory()) {
                String name = zipEntry.getName();
                if (name.startsWith("lib/") && name.endsWith(".so") && !TextUtils.isEmpty(optAbi)
                        && name.substring(name.indexOf("/") + 1, name.indexOf("/", name.indexOf("/") + 1)).equals(optAbi)) {
                    // Entries whose canonical output path escapes targetPath, e.g. a name
                    // containing "../", are skipped and left out of extractedCount.
                    if (!isWithinDirectory(targetPath, targetPath + "/" + name)) {
                        Logger2.logError(logTag, "splitApkFile skip entry outside target: ".concat(String.valueOf(name)));
                        continue;
                    }
                    extractedCount++;
                    Logger2.logInfo(logTag, name);
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    writeStreamToFile(targetPath + "/" + name, inputStream);
                    inputStream.close();
                    // Extraction covers the first 80% of the overall progress
                    float progress = (float) extractedCount / soCount * 100.0F * 0.8F;
                    // Reporting failures are caught and printed, so they never stop the
                    // extraction.
                    try {
                        Logger2.logInfo(logTag, "progress = ".concat(String.valueOf(progress)));
                        // The last argument is false only when progress equals 80.0, as it does
                        // for the final file when no counted entry was skipped.
                        StepProgressReporter.reportStepProgress("apk", "split_optimize", progress, null, progress != 80.0F);
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.what = UniFixHandlerThread.MSG_SPLIT_APK_PROGRESS;
                            // arg1 holds the progress truncated to an int, e.g. 26.67 becomes 26.
                            message.arg1 = (int) progress;
                            handler.sendMessage(message);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        zipFile.close();
        // Derives the directory two levels above the APK, e.g. "/a/b/patch/app.apk" gives apkDir
        // "/a/b/patch" and parentDir "/a/b"; apkPath needs at least two separators for both
        // substrings to succeed.
        String apkDir = apkPath.substring(0, apkPath.lastIndexOf(File.separator));
        String parentDir = apkDir.substring(0, apkDir.lastIndexOf(File.separator));
        // The extracted count is recorded under split_apk_lib_sum unless the pre_download property
        // is 1.
        if (ShareFunc.getPropInt("pre_download", 0) != 1) {
            FileUtils.writeUnifixOtherInfo(parentDir, "split_apk_lib_sum", Integer.valueOf(extractedCount));
        }
        return 0;
    }

    private static void unzipFile(String apkFile, String targetPath) throws IOException {
        unzipFiles(new File(apkFile), targetPath);
    }

    private static void unzipFiles(File apkFile, String targetPath) throws IOException {
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        ZipFile zipFile = new ZipFile(apkFile);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            String name = zipEntry.getName();
            InputStream inputStream = zipFile.getInputStream(zipEntry);
            // The regex matches a literal asterisk, so every asterisk in the entry path becomes a
            // slash.
            String outPath = (targetPath + "/" + name).replaceAll("\\*", "/");
            if (!isWithinDirectory(targetPath, outPath)) {
                Logger2.logError(logTag, "unZipFiles skip entry outside target: ".concat(String.valueOf(name)));
                inputStream.close();
                continue;
            }
            // Creates the output file's parent folders before it is opened for writing.
            File parentDir = new File(outPath.substring(0, outPath.lastIndexOf(47)));
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // Entries whose output path is an existing directory produce no file.
            if (!new File(outPath).isDirectory()) {
                Logger2.logDebug(logTag, "unZipFiles: ".concat(String.valueOf(outPath)));
                OutputStream fileOutputStream = new FileOutputStream(outPath);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream; a zero-length read also ends the copy.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                inputStream.close();
                fileOutputStream.close();
            }
        }
        Logger2.logDebug(logTag, "unZipFiles: unZip Success");
    }

    /**
     * Deletes every file under directoryPath recursively but leaves all directories in place,
     * including directoryPath itself. Returns false when the path is missing or not a directory;
     * otherwise it returns true only if directoryPath has at least one direct subdirectory, and
     * the results of the recursive calls are ignored.
     */
    private static boolean deleteDirectoryContents(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        String[] children = file.list();
        boolean hasSubdirectory = false;
        for (int i = 0; i < children.length; i++) {
            // Avoids a doubled separator when directoryPath already ends with one; the recursive
            // call below always joins with a slash instead.
            File child = directoryPath.endsWith(File.separator) ? new File(directoryPath + children[i]) : new File(directoryPath + File.separator + children[i]);
            if (child.isFile()) {
                child.delete();
            }
            if (child.isDirectory()) {
                deleteDirectoryContents(directoryPath + "/" + children[i]);
                hasSubdirectory = true;
            }
        }
        return hasSubdirectory;
    }

    private static void deleteDirectory(String directoryPath) {
        deleteDirectoryContents(directoryPath);
    }

    /**
     * Both paths are canonicalized, which resolves ".." segments and symbolic links, before the
     * prefix test. The trailing separator added to base keeps a sibling such as "/data/out2/x"
     * from passing for base "/data/out".
     */
    private static boolean isWithinDirectory(String baseDir, String filePath) throws IOException {
        String base = new File(baseDir + "/").getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Overwrites any existing file. An Exception is logged and rethrown as an IOException, so the
     * caller sees a failed write. The input stream is left open for the caller to close.
     */
    private static void writeStreamToFile(String filePath, InputStream inputStream) throws IOException {
        OutputStream fileOutputStream = null;
        try {
            // filePath must contain a slash, because its last slash splits the folder from the
            // file name.
            File parentDir = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            File outFile = new File(filePath.substring(0, filePath.lastIndexOf("/")), filePath.substring(filePath.lastIndexOf("/") + 1));
            if (!outFile.exists()) {
                outFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Logger2.logError(logTag, "createFile Exception: " + e.getMessage());
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            throw new IOException(e);
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            throw th;
        }
        // Reached only on success, because both catch blocks close the stream themselves and
        // rethrow.
        fileOutputStream.close();
    }
}
