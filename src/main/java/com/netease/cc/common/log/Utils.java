/*
 * File and stack-trace helpers for the log package. One part deletes files or the selected
 * contents of a directory. Another recreates a target file and writes a zip of a directory tree
 * into it, where a Selectable callback decides which files and folders are included.
 * getStackTraceString turns a throwable into text.
 */
package com.netease.cc.common.log;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {

    private static final String TAG = "cc-log-Utils";

    /**
     * Creates missing parent directories, deletes any existing file and creates a new empty one.
     * Returns null for a null or empty path. A path with no parent component is returned without
     * being created.
     */
    public static File getFileFromPath(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            Log.e("Error", "The path of file is Null.");
            return null;
        }
        File file = new File(path);
        File file_parent = file.getParentFile();
        if (file_parent != null) {
            if (!file_parent.exists()) {
                boolean flag = file_parent.mkdirs();
                Log.e("cc-log", file_parent + ",mkdirs"
                        + flag);
            }
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("Error", path + ",createNewFile failed.", e);
                throw e;
            }

        }
        return file;

    }

    /**
     * Throws when the directory is missing or when listFiles() returns null (not a directory, or
     * unreadable). A null Selectable selects everything. A selected directory is emptied
     * recursively but not removed itself.
     */
    public static void deleteContents(File dir, Selectable<File> selectable) throws IOException {
        if (!dir.exists()) {
            throw new IOException("file is not existed: " + dir);
        }
        File[] files = dir.listFiles();
        // * @exception  SecurityException  如果无法安全读这个目录下的文件
        if (files != null) {
            for (File file : files) {
                if (selectable == null || selectable.select(file)) {
                    if (file.isDirectory()) {
                        deleteContents(file, selectable);
                    } else {
                        file.delete();
                    }
                }
            }
        } else {
            throw new IOException("not a readable directory: " + dir);
        }
    }

    public static void deleteContents(File dir) throws IOException {
        deleteContents(dir, null);
    }

    /**
     * Returns false both when the file is absent and when deletion fails.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * The target is recreated empty first. Returns false when no entry was written; the zip stream
     * is closed either way.
     */
    static boolean getLogZip(String dir, String path, Selectable<File> selectable) throws IOException {
        // This also creates the parent directories and leaves an empty file at the target path.
        if (getFileFromPath(path) == null) {
            return false;
        }

        FileOutputStream outFile = new FileOutputStream(path);
        ZipOutputStream outstr = new ZipOutputStream(outFile);
        File folder = new File(dir);
        boolean ret = zip(folder, "", outstr, selectable);
        try {
            if (ret) {
                outstr.finish();
            }
        } finally {
            // Closing the zip stream ends its deflater, also when no entry was written or finish
            // failed; a failed close is only logged, and the file is closed in any case.
            try {
                outstr.close();
            } catch (Exception e) {
                CLog.w(TAG, "outstr.close exception %s", e);
            }
            try {
                outFile.close();
            } catch (Exception e) {
                CLog.w(TAG, "outFile.close exception %s", e);
            }
        }

        return ret;
    }

    /**
     * The Selectable is called without a null check, so callers must pass one. A rejected entry is
     * skipped, and for a directory all its contents are skipped too.
     */
    private static boolean zip(File path, String relativePath, ZipOutputStream zos, Selectable<File> selectable) {
        if (!path.exists() || !selectable.select(path)) {
            return false;
        }
        if (path.isDirectory()) {
            return zipDirectory(path, relativePath, zos, selectable);
        } else {
            return zipFile(path, relativePath, zos);
        }
    }

    private static boolean zipDirectory(File dir, String relativePath, ZipOutputStream zos, Selectable<File> selectable) {
        if (!dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        boolean hasAtLeastOne = false;
        for (int i = 0; i < files.length; i++) {
            // Each level adds the directory's own name, so the root is included. Zipping "/a/logs"
            // stores the file x.log as "logs/x.log".
            if (zip(files[i], relativePath + dir.getName() + File.separator, zos, selectable)) {
                hasAtLeastOne = true;
            }
        }
        return hasAtLeastOne;
    }

    /**
     * Returns false on any IOException. The error is logged and printed, and the caller moves on
     * to the next file.
     */
    private static boolean zipFile(File file, String relativePath, ZipOutputStream zos) {
        boolean ret = true;
        try {
            ZipEntry ze = new ZipEntry(relativePath + file.getName());
            FileInputStream fis = new FileInputStream(file);
            try {
                zos.putNextEntry(ze);
                write(fis, zos);
            } finally {
                fis.close();
            }
            // The entry is closed after the input stream so that the compressed data is complete
            // before the next putNextEntry.
            zos.closeEntry();
        } catch (IOException e) {
            CLog.w(TAG, "zipFile exception %s", e);
            ret = false;
            System.out.println(e.toString());
        }
        return ret;
    }

    /**
     * Copies in chunks of up to 100,000 bytes until read returns -1. Neither stream is closed
     * here.
     */
    private static void write(InputStream inStream, OutputStream outStream) throws IOException {
        // Transfer bytes from in to out
        byte[] buf = new byte[100000];
        int len;
        while ((len = inStream.read(buf)) != -1) {
            outStream.write(buf, 0, len);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // Empty text when any cause in the chain is an UnknownHostException
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        // printStackTrace also writes the cause chain and any suppressed exceptions into the text.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
