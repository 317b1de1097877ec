/*
 * Gathers small file and device-data helpers for UniFix: it finds and caches the installed base
 * APK path, reads a file as UTF-8 text, writes a string to a file, and builds lowercase hex MD5
 * strings. Every public method logs through LogUtil and returns an empty or false result on
 * failure instead of throwing. The only state shared between calls is the cached APK path, which
 * is filled on the first successful lookup.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * UniFix所需数据信息获取工具类
 */
public final class DataInfoUtil {
    //base apk路径
    private static String baseApkPath;
    private static final String logTag = "UniFixDataInfo";
    public static final String basePathKey = "base_apk_path";

    /**
     * 获取 base apk 路径
     * @param context 上下文
     * @return 返回 base apk 路径
     */
    public static String getBaseApkPath(Context context) {
        try {
            // The path is cached in a static field, so only the first successful call queries the
            // PackageManager and every later call returns the same string, whatever context it is
            // given.
            if (null == baseApkPath){
                // An Activity or Service context is swapped for the application context when one
                // exists; if getApplicationContext returns null the given context is used as is.
                if (!(context instanceof Application)) {
                    Context appContext = context.getApplicationContext();
                    if (null != appContext) {
                        context = appContext;
                    }
                }
                // sourceDir is the path of the base APK from ApplicationInfo; split APKs are not
                // part of this value.
                baseApkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            }
            return baseApkPath;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, "getBaseApkPath -> e: " + e);
        }
        // On failure the cache stays null, so a later call tries the lookup again rather than
        // keeping the empty result.
        return "";
    }

    //读取指定路径下的所有字符串并返回
    public static String readString(String path) {
        // A null or empty path returns "" without touching the file system, the same result as a
        // missing or unreadable file.
        if (TextUtils.isEmpty(path)) return "";
        try (InputStream is = new FileInputStream(path)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int len;
            byte[] bytes = new byte[1024];
            // Reads 1024 bytes at a time until read returns -1 at end of file, so files of any
            // size are collected whole before decoding.
            while ((len = is.read(bytes)) > 0) {
                output.write(bytes, 0, len);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            if (LogUtil.isDebug) e.printStackTrace();
            LogUtil.e(logTag, "readString -> e: " + e);
        }
        return "";
    }

    /**
     * Turns each byte into two lowercase hex digits; a 16-byte MD5 digest becomes a 32-character
     * string.
     */
    private static String toHexString(byte[] data) {
        StringBuilder md5StrBuff = new StringBuilder();
        for (byte datum : data) {
            // Masking with 255 turns a negative byte into 0..255, so byte -1 gives "ff" rather
            // than "ffffffff".
            String h = Integer.toHexString(255 & datum);
            // Single-digit values are padded, so byte 10 becomes "0a" and every byte adds exactly
            // two characters.
            if (h.length() == 1) md5StrBuff.append("0");
            md5StrBuff.append(h);
        }
        return md5StrBuff.toString();
    }

    //将一个字符串写进指定位置的文件中
    public static boolean writeString(String path, String content) {
        // Null or empty content returns false without creating or truncating the file, so an
        // existing file keeps its old contents.
        if (TextUtils.isEmpty(content)) return false;
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(content.getBytes());
            os.flush();
            return true;
        } catch (Exception e) {
            if (LogUtil.isDebug) e.printStackTrace();
            LogUtil.e(logTag, "writeString -> e: " + e);
        }
        return false;
    }

    //获得修复数据存放根路径
    private static File getDataDir(Context context) {
        // getDir creates app_uf_data under the app's private data directory if it is missing and
        // returns it.
        return context.getDir("uf_data", Context.MODE_PRIVATE);
    }

    //根据输入的字符串,计算其MD5字符串
    public static String md5Str(String s) {
        // An empty or null input yields "" rather than the MD5 of the empty string.
        if (TextUtils.isEmpty(s)) return "";
        String ret = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes());
            byte[] digest = md5.digest();
            ret = toHexString(digest);
        } catch (Exception e) {
            if (LogUtil.isDebug) e.printStackTrace();
            LogUtil.e(logTag, "md5Str -> e: " + e);
        }
        return ret;
    }
}
