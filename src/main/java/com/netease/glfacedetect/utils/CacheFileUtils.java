package com.netease.glfacedetect.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files of the SDK: the recorded videos and the face data under the cache directory of the SDK's context, and the
 * WebView cache.
 */
public class CacheFileUtils {
    public static String getVideoDir() {
        File dir = new File(GLFaceDetectProfile.getContext().getCacheDir(), "gl_facedetect_video");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String createVideoFilePath() {
        return getVideoDir() + File.separator + System.currentTimeMillis() + ".mp4";
    }

    /** Deletes everything recorded so far, keeping the directory. */
    public static void clearVideoDir() {
        deleteDir(new File(getVideoDir()), false);
    }

    public static void deletePath(String path) {
        if (path != null) {
            deleteDir(new File(path), true);
        }
    }

    /** Deletes what the directory holds and, with deleteSelf, the directory (or file) itself. */
    public static void deleteDir(File dir, boolean deleteSelf) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child, true);
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    public static void writeText(String text, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static String getWebViewCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "gl_facedetect_webview");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
