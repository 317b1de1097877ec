/*
 * Keeps small JSON info files, clears directory trees and computes file MD5s. writeUnifixOtherInfo
 * and writeUnifixApplicationInfo merge one key into a named file: writeUnifixJsonInfo reads the
 * current JSON through VerifyInfoUtils, adds the key and hands the whole object to createFile,
 * which creates the directory and file if needed, applies replaceAllow and overwrites the file via
 * writeFile. Deletion walks a tree depth-first, emptying each directory before deleting it,
 * because File.delete fails on a non-empty directory. The MD5 helpers stream a file through
 * MessageDigest and return lowercase hex, optionally posting progress to a Handler.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;

public final class FileUtils {

    private static final String LOG_TAG = "HandlerFileUtil";

    /**
     * Stores one key in unifixOther.info under strFileDir, keeping the keys already there.
     */
    public static void writeUnifixOtherInfo(String strFileDir, String strWriteKey, Object writeValue) {
        Logger2.logInfo(LOG_TAG, "writeUnifixOtherInfo");
        writeUnifixJsonInfo(strFileDir, "unifixOther.info", strWriteKey, writeValue);
    }

    /**
     * A failed mkdirs is not checked; the missing directory then surfaces as an IOException from
     * createNewFile, which is logged, and nothing is written.
     */
    public static void createFile(String filePath, String fileName, String infos) {
        Logger2.logInfo(LOG_TAG, "createFile");

        String newInfos = infos;

        try {
            // 创建目录，目录存在不会覆盖
            File dirFile = new File(filePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // 对应文件进行key命名修改
            newInfos = replaceAllow(fileName, newInfos);

            // 创建文件，文件存在不会覆盖
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Even when the file already existed, its content is replaced, because FileWriter
            // without append truncates it.
            writeFile(file, newInfos);

        } catch (IOException e) {
            Logger2.logError(LOG_TAG, "createFile IOException : " + e.getMessage());
        }
    }

    /**
     * Only unifixApkConfig.info is changed: allow_unifix is copied into allow_unifix_backup, so
     * {"allow_unifix":1} gains "allow_unifix_backup":1. optInt gives 0 when the key is missing or
     * not numeric, and content that doesn't parse is returned unchanged.
     */
    private static String replaceAllow(String fileName, String newInfos) {
        try {
            if ("unifixApkConfig.info".equals(fileName)) {
                JSONObject jsonObject = new JSONObject(newInfos);
                int allowUnifix = jsonObject.optInt("allow_unifix");
                jsonObject.put("allow_unifix_backup", allowUnifix);
                newInfos = jsonObject.toString();
            }

        } catch (Exception ignore) {
        }
        return newInfos;
    }

    /**
     * Uses the platform default charset; a write failure is logged and the writer is still closed
     * in finally.
     */
    private static void writeFile(File file, String infos) {
        Logger2.logInfo(LOG_TAG, "writeFile content : " + infos);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(infos);

        } catch (IOException e) {
            Logger2.logInfo(LOG_TAG, "createApkConfigInfoFile IOException : " + e.toString());

        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes a file; if it could not be deleted, it is scheduled for deletion on exit.
     *
     * @param file
     * @return true if the file is null, does not exist or was deleted, otherwise false.
     */
    public static final boolean safeDeleteFile(final File file) {
        if (file == null) {
            return true;
        }

        boolean ifDelete;

        if (file.exists()) {
            Logger2.logInfo(LOG_TAG, "safeDeleteFile, try to delete path: " + file.getPath());
            // delete() fails on a non-empty directory, which is why the recursive callers empty a
            // directory before passing it here; deleteOnExit only defers another attempt until the
            // VM exits.
            final boolean result = file.delete();

            if (!result) {
                Logger2.logError(LOG_TAG, "Failed to delete file, try to delete when exit. path: " + file.getPath());
                file.deleteOnExit();
            }

            ifDelete = result;

        } else {
            ifDelete = true;
        }

        return ifDelete;
    }


    /**
     * Delete a folder, include all the files and folder inside it.
     *
     * @param dirPath
     * @return false if the path is null or does not exist, otherwise true.
     */
    public static final boolean deleteRecursively(String dirPath) {
        if (dirPath == null) {
            return false;
        }

        File file = new File(dirPath);
        return deleteRecursivelyFile(file);
    }

    //递归删除文件夹
    public static final boolean deleteRecursivelyFile(final File dir) {
        final File file = dir;

        boolean ifDelete;
        // Returns false only for a null or missing path; once the path exists it returns true even
        // when deletions fail, since the results of safeDeleteFile and the recursive calls are not
        // checked.
        if (file != null && file.exists()) {
            if (file.isFile()) {
                /* If it's a file, just delete it. */
                safeDeleteFile(file);
                return true;
            }

            // Something that exists but is neither a regular file nor a directory is left alone
            // and still reported as true.
            if (!file.isDirectory()) {
                return true;
            }

            /* Clear all the file and folder of the dir. */
            File[] files = file.listFiles();
            // listFiles gives null when the directory cannot be listed; the directory is then kept
            // and true is still returned.
            if (files == null) {
                return true;
            }

            for (File childFile : files) {
                deleteRecursivelyFile(childFile);
            }

            /* Finally, delete the empty folder itself. */
            safeDeleteFile(file);
            return true;
        }

        ifDelete = false;
        return ifDelete;
    }

    /**
     * 递归删除文件夹，exceptFileList外的文件
     * @param dirPath String
     * @param exceptFileList List<String>
     * @return boolean
     */
    public static final boolean deleteFilesExcept(String dirPath, List<String> exceptFileList) {
        if (dirPath == null) {
            return false;
        }

        File file = new File(dirPath);
        // exceptFileList must not be null because size() is called on it; an empty list means
        // nothing is kept and the whole tree is deleted.
        boolean useErasePlan = exceptFileList.size() > 0;
        if (useErasePlan)
            return deleteUnlisted(file, exceptFileList);
        else
            return deleteRecursivelyFile(file);
    }


    /**
     * Matches by simple name at every depth, the starting directory included, and a listed
     * directory is kept with all its contents. With the list ["keep.so"] and root/a/keep.so,
     * keep.so stays, so deleting a and then root fails and both go to deleteOnExit. Returns false
     * only for a null or missing path.
     */
    private static boolean deleteUnlisted(File file, List<String> exceptFileList) {
        if (file != null && file.exists()) {
            File[] files;
            if(file.isFile()) {
                if (!exceptFileList.contains(file.getName())) {
                    safeDeleteFile(file);
                }
                return true;

            } else if (file.isDirectory()) {
                if (!exceptFileList.contains(file.getName())) {
                    files = file.listFiles();
                    if (files == null) {
                        return true;
                    }
                    for (File childFile : files) {
                        deleteUnlisted(childFile, exceptFileList);
                    }
                    safeDeleteFile(file);
                }

                return true;

            } else {
                return true;
            }
        }
        return false;
    }



    /**
     * Same merge as writeUnifixOtherInfo, but into unifixApplication.info.
     */
    public static void writeUnifixApplicationInfo(String strFileDir, String strWriteKey, Object writeValue) {
        Logger2.logInfo(LOG_TAG, "writeUnifixApplicationInfo");
        writeUnifixJsonInfo(strFileDir, "unifixApplication.info", strWriteKey, writeValue);
    }

    /**
     * Starts from {} when the file is absent, so earlier keys survive each write. org.json's
     * putOpt does nothing when the key or value is null, and the file is then rewritten unchanged.
     * If the existing content fails to parse, the exception is logged and the file is not touched.
     */
    private static void writeUnifixJsonInfo(String strFileDir, String strFileName, String strWriteKey, Object writeValue) {
        Logger2.logInfo(LOG_TAG, "writeUnifixOtherInfo");
        if (!TextUtils.isEmpty(strFileDir)) {
            try {
                String existInfos = "{}";
                File applicationFile = new File(strFileDir, strFileName);
                if (applicationFile.exists()) {
                    existInfos = VerifyInfoUtils.readFileInfo(strFileDir + File.separator + strFileName);
                }
                JSONObject jsonObject = new JSONObject(existInfos);
                jsonObject.putOpt(strWriteKey, writeValue);
                createFile(strFileDir, strFileName, jsonObject.toString());

            } catch (Exception exp) {
                Logger2.logError(LOG_TAG, "writeUnifixOtherInfo Exception : " + exp.getMessage());
            }
        } else {
            Logger2.logError(LOG_TAG, "writeUnifixOtherInfo: file directory is null");
        }
    }

    /**
     * 判断文件是否可用
     *
     * @param file 文件
     * @return true：可用；false：不可用
     */
    public static final boolean isFileValid(File file) {
        // An empty file counts as unusable, as do one that cannot be read and a directory.
        return file != null && file.exists() && file.canRead() && file.isFile() && file.length() > 0;
    }

    ////////// 以下是MD5相关

    private static String computeStreamMd5(InputStream in
            , Handler handler, int flag, long total) {
        try {
            in = new BufferedInputStream(in);
            MessageDigest messageDigests = MessageDigest.getInstance("MD5");
            int len;
            byte[] buffer = new byte[1024 * 100];
            final StringBuilder stringBuilder = new StringBuilder(32);

            // counts bytes read since the last progress message
            int block = 0;
            int arg1;
            while ((len = in.read(buffer)) != -1) {
                messageDigests.update(buffer, 0, len);
                // block grows by the full 100 KB per read, not by len; once block*200 exceeds
                // total, a message with arg1 = block*200/total is sent and block resets, and that
                // read adds nothing. For total = 10,000,000 the first read leaves block at 102400
                // and the second sends 20,480,000 / 10,000,000 = 2. Any exception makes the result
                // null.
                int overSize = block * 200;
                if (overSize > total) {
                    arg1 = overSize / (int)total;
                    Logger2.logInfo("HandlerHttpUtils", "sendMsg handler | flag | arg1 : " + handler + " | " + flag + " | " + arg1);
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.what = flag; //消息标识
                        msg.arg1 = arg1;  //消息内容
                        handler.sendMessage(msg); //发送消息
                    }

                    block = 0;
                    continue;
                }
                block += 1024 * 100;
            }

            byte[] bytes = messageDigests.digest();

            for (int i = 0; i < bytes.length; ++i) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
                // 0x0a gives 266, "10a", then "0a". The 16 digest bytes give 32 lowercase
                // characters.
                final String string = Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
                stringBuilder.append(string);
            }
            return stringBuilder.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing file gives null without opening it; closeQuietly closes the FileInputStream on
     * every path, which is the source under the buffered wrapper.
     */
    private static String computeFileMd5(File file, Handler handler, int flag) {
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;

        try {
            in = new FileInputStream(file);
            return computeStreamMd5(in, handler, flag, file.length());

        } catch (Exception e) {
            return null;

        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Returns 32 lowercase hex characters, or null for a null path, a missing file or a read
     * error; no progress messages are sent.
     */
    public static String getFileMd5(String filePath) {
        if (filePath == null) {
            return null;
        }

        return computeFileMd5(new File(filePath), null, 0);
    }

    /**
     * Like getFileMd5, but posts progress messages with what = flag to handler while reading.
     */
    private static String getFileMd5WithProgress(String filePath, Handler handler, int flag) {
        if (filePath == null) {
            return null;
        }

        return computeFileMd5(new File(filePath), handler, flag);
    }

    /**
     * Close errors are swallowed and null is a no-op. AutoCloseable is only tried on KitKat and
     * later because older Android lacks that interface; any other type throws
     * IllegalArgumentException.
     */
    private static void closeQuietly(Object obj) {
        if (obj == null) {
            return;
        } else if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (Throwable ignore) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && obj instanceof AutoCloseable) {
            try {
                ((AutoCloseable) obj).close();
            } catch (Throwable ignore) {
            }
        } else {
            throw new IllegalArgumentException("obj: " + obj + " cannot be closed.");
        }
    }

    /**
     * Lowercase, so bytesToMd5Hex matches the format of computeStreamMd5.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Each digest byte becomes two characters; for 0xA5, (b >>> 4) & 0xF masks off the sign
     * extension to give 0xA, so the pair is "a5".
     */
    private static String bytesToMd5Hex(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] md5Bytes = messageDigest.digest();
            int n = md5Bytes.length;
            char[] md5Chars = new char[n * 2];

            int index = 0;
            for (byte md5Byte : md5Bytes) {
                md5Chars[index++] = HEX_DIGITS[(md5Byte >>> 4) & 0xF];
                md5Chars[index++] = HEX_DIGITS[md5Byte & 0xF];
            }

            return new String(md5Chars);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The comparison is case-sensitive against the lowercase computed hash, so an uppercase md5
     * never matches; a missing or unreadable file gives a null hash and thus false.
     */
    private static boolean matchMd5(String md5, String existPath
            , Handler handler, int flag) {
        Logger2.logInfo("HandlerFileUtil", "matchMd5 md5 | filePath" + md5 + " | " + existPath);
        if (md5 == null || existPath == null) {
            return false;
        }
        String existMd5 = computeFileMd5(new File(existPath), handler, flag);
        return md5.equals(existMd5);
    }

}
