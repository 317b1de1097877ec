/*
 * Helper routines for the log upload: choosing hosts for the two back ends, requesting an upload
 * and download URL pair, handing the real upload to LogUploadTask, string and file checks, and
 * recursive zipping of a folder. getLogsUploadInfo takes its debug flag as a parameter.
 * getFullCgiByMSdk instead reads the static sIsDebug, which LogUploadHelper.startUpload writes
 * before each upload, together with ccToken.
 */
package com.netease.cc.common.log.upload;

import com.netease.cc.common.log.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogFileUploadUtil {
    private static final String TAG = "cc-log-LogFileUploadUtil";
    /**
     * Shared mutable state written by LogUploadHelper.startUpload on every call, even when that
     * call is then ignored because an upload is already running.
     */
    public static boolean sIsDebug;
    public static String ccToken;
    private static String CGI_GENERAL_FILE_UPLOAD_TOKEN_URL = "/msdk/get_upload_link";
    private static String CGI_GET_LOGS_UPLOAD_INFO = "/v1/s3store/info";

    private static final String HOST_API_CC_DEBUG = "https://api.dev.logs.example";
    private static final String HOST_API_CC = "https://api.logs.example";
    private static final String HOST_MSDK_CC_DEBUG = "https://msdk.dev.logs.example";
    private static final String HOST_MSDK_CC = "https://msdk.logs.example";


    public interface UploadFileCallback {

        void onUploadSuccess(String fileUrl);

        void onUploadFail(int failReason);
    }

    public interface UploadFileProgressCallback {

        /**
         * 上传进度更新
         */
        void onProgress(int progress);
    }

    /**
     * uris is the pair filled in by LogUploadHelper, with the upload URL first and the download
     * URL second. A null callback is rejected before any work starts.
     */
    public static void startUploadLogFiles(String[] uris, String localLogFile, final UploadFileCallback callback) {
        CLog.i(TAG, "LogFileUploadUtil startUploadLogFiles");
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null");
        }
        new LogUploadTask().startUploadLogFiles(localLogFile, uris, callback);
    }

    /**
     * 获取上传日志文件 URL 的连接
     *
     * @param isDebug
     * @param logsUploadInfo
     */
    public static void getLogsUploadInfo(boolean isDebug, LogJsonCallBack logsUploadInfo) {
        CLog.i(TAG, "getLogsUploadInfo");

        final String cgi = getFullCgiByApiCC(CGI_GET_LOGS_UPLOAD_INFO, isDebug);
        // The query asks for a zip upload for the client_log service and passes the expire value
        // 21600 as is.
        final String url = new LogUrlBuilder()
                .addParams("product", "mobile_cc")
                .addParams("service", "client_log")
                .addParams("expire", 21600)
                .addParams("content_type", "application/zip")
                .build(cgi);
        // The GET is synchronous, so the callback has already run by the time this method returns.
        LogHttpUtils.get().get(url, logsUploadInfo);
    }




    /**
     * 获取拼接后的 api.cc 的 CGI
     *
     * @param cgi
     */
    public static String getFullCgiByApiCC(String cgi, boolean isDebug) {
        // Chooses the host from the isDebug argument, not from the static sIsDebug.
        String domain = isDebug ? HOST_API_CC_DEBUG : HOST_API_CC;
        return domain + cgi;
    }

    /**
     * 获取拼接后的 MSDK 的 CGI
     *
     * @param cgi
     */
    public static String getFullCgiByMSdk(String cgi) {
        String domain = sIsDebug ? HOST_MSDK_CC_DEBUG : HOST_MSDK_CC;
        return domain + cgi;
    }

    public static String getTokenUrl() {
        return getFullCgiByMSdk(CGI_GENERAL_FILE_UPLOAD_TOKEN_URL);
    }

    /**
     * 判断字符串是否为 null 或者空字符串
     *
     * @param param 字符串
     * @return true:字符串为 null 或者空字符串
     */
    public static boolean isNullOrEmpty(String param) {
        // Besides null and "", the literal text "null" counts as empty even with surrounding
        // spaces. " null " gives true, but "   " gives false, because only the untrimmed value is
        // compared with "" and its trimmed form "" is not "null".
        return param == null || "".equals(param) || "null".equals(param.trim());
    }


    public static boolean isNotNullOrEmpty(String param) {
        return !isNullOrEmpty(param);
    }

    public static boolean fileIsExists(String strFile) {
        // Any exception while checking the path, such as a null path in the File constructor, is
        // reported as false instead of being thrown.
        try {
            File file = new File(strFile);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;

        }
        return true;
    }


    public static boolean deleteFile(String filePath) {
        File f = new File(filePath);
        // Returns false both for a missing file and for a failed delete, so callers cannot tell
        // the two apart.
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }


    public static void zipFolder(String srcFolder, String destZipFile) throws IOException {
        ZipOutputStream zip;
        zip = new ZipOutputStream(new FileOutputStream(destZipFile));
        try {
            File folder = new File(srcFolder);

            // Entries are named relative to the folder's parent, so they start with the folder's
            // own name: zipping "/data/logs" that holds "a.log" gives the entry "logs/a.log".
            String baseDir = folder.getParent() + File.separator;
            String relativePath = folder.getName();
            zipFiles(baseDir, relativePath, zip);

            // finish writes the zip's central directory. close in the finally block also runs when
            // zipping throws, so the output stream is not left open.
            zip.finish();
        } finally {
            zip.close();
        }
    }


    private static void zipFiles(String baseDir, String relativePath, ZipOutputStream zip) throws IOException {
        if (zip == null) {
            return;
        }

        File file = new File(baseDir + relativePath);
        // Each regular file becomes one entry. Anything else is treated as a directory and
        // recursed into.
        if (file.isFile()) {
            ZipEntry entry = new ZipEntry(relativePath);
            zip.putNextEntry(entry);
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                byte[] buf = new byte[100000];
                int len;
                while ((len = fileInputStream.read(buf)) != -1) {
                    zip.write(buf, 0, len);
                }
            } catch (Exception e) {
                // The error is logged and then rethrown, so zipFolder's finally still closes the
                // stream and the caller sees the failure.
                CLog.i(TAG, "zipFiles error: " + e);
                throw e;
            }

            zip.closeEntry();
        } else {
            String[] filenames = file.list();
            // list returns null when the path is not a listable directory, including when it does
            // not exist. That case becomes an IOException rather than being skipped.
            if (filenames == null) {
                throw new IOException("cannot list " + file.getPath());
            }
            if (filenames.length > 0) {
                for (String fileName : filenames) {
                    zipFiles(baseDir, relativePath + File.separator + fileName, zip);
                }
            } else {
                // An empty directory gets its own entry ending in the separator, so it is kept in
                // the archive.
                ZipEntry entry = new ZipEntry(relativePath + File.separator);
                zip.putNextEntry(entry);
                zip.closeEntry();
            }
        }
    }
}
