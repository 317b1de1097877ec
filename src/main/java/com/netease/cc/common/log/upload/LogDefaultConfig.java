/*
 * Sets up the logging pipeline and provides the calls to flush, release and upload its files. init
 * builds one LogFileResolver and shares it between the FileAppender, which writes the log files,
 * and the LogUploadHelper, which later zips and uploads them. It then installs a logger whose
 * CCAppender sends output through that file appender. The helper is kept in a static field, so
 * startUploadLog does nothing until init has run, and each later init replaces the helper.
 */
package com.netease.cc.common.log.upload;

import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FileAppender;
import com.netease.cc.common.log.Level;
import com.netease.cc.common.log.LogFileResolver;
import com.netease.cc.common.log.Logger;

public class LogDefaultConfig {
    private static final String TAG = "cc-log-LogDefaultConfig";
    /**
     * Set by init and replaced on each call. It is null before the first call, which is why
     * startUploadLog checks it.
     */
    private static LogUploadHelper logUploadHelper;

    private static final int MAX_UPLOAD_FILE_SIZE = 10 * 1024 * 1024;//10MB
    private static final int MAX_UPLOAD_FILE_SIZE_DEBUG = 100 * 1024 * 1024;//100MB

    private static final int BUFFER_SIZE = 1024;
    private static final String THREAD_NAME = "cc-log";


    /**
     * importantLogLevel sets the level that is written to file. File output is always on here,
     * while console output follows isLog2Console.
     */
    public static void init(boolean isLog2Console, int importantLogLevel, String logDirPath, String logZipFilePath, String logFileIdentifier) {
        CLog.i(TAG, "[日志初始化]log 会多次初始化,这是正常现象");
        LogFileResolver logFileResolver = new LogFileResolver.Builder()
                .setImportantLogLevel(importantLogLevel) // 设置 level2File 日志等级
                .setLogFileIdentifier(logFileIdentifier)
                .setLogDirPath(logDirPath) // 设置日志文件夹绝对路径
                .setLogZipFilePath(logZipFilePath) // 设置日志 zip 文件路径
                .setMaxLogZipFileSize(MAX_UPLOAD_FILE_SIZE) // 设置最大日志 zip 文件大小
                .setOnZipFileSizeExceedListener(new LogFileResolver.OnZipFileSizeExceedListener() {
                    @Override
                    public void onZipFileSizeExceed(long currentSize) {

                    }
                })
                .build();

        // Every upload outcome goes only to this callback, which just logs it, so callers of
        // startUploadLog get no result back.
        logUploadHelper = new LogUploadHelper(logFileResolver, new LogUploadCallback() {

            @Override
            public void onUploadSuccess(String logFileUrl) {
                CLog.d(TAG, "onUploadLogSuccess=" + logFileUrl);
            }

            @Override
            public void onUploadError(Exception e, int errorCode, String errorMsg) {
                CLog.e(TAG, "errorCode=" + errorCode + ",msg=" + errorMsg + ",e=" + e);
            }

            @Override
            public void onDeleteLogFile() {
                CLog.d(TAG, "onDeleteLogFile");
            }
        });

        FileAppender fileAppender = new FileAppender.Builder()
                .setBufferSize(BUFFER_SIZE)     // 设置 fileAppender 内部日志缓冲数组大小
                .setFlushInstantly(true)     // 设置 fileAppender 是否立即输出缓冲数组到文件
                .setThreadName(THREAD_NAME)      // 设置写文件线程名字
                .setLogFileResolver(logFileResolver)       // 设置 fileAppender 使用的 logFileResolver，用于获取日志文件名信息
                .build();

        CCAppender ccAppender = new CCAppender.Builder()
                .setLog2Console(isLog2Console)
                .setLog2File(true)
                .setFileAppender(fileAppender)
                .build();

        // Each init call installs a new logger built around this call's file appender and
        // resolver.
        CLog.setLogger(new Logger.Builder().addAppender(ccAppender).build());


        CLog.i(TAG, "[日志初始化完成], isLog2Console : %s , level2File %s ", isLog2Console, Level.getLevelName(importantLogLevel));

    }


    public static void flush() {
        CLog.flush(true);
    }

    public static void release() {
        // Flushing first writes any buffered entries to the file before the logger is released.
        CLog.flush(true);
        CLog.release(false);
    }


    /**
     * 上传日志文件
     */
    public static void startUploadLog(boolean isDebug, String ccToken) {
        // Before init this is a silent no-op.
        if (logUploadHelper != null) {
            logUploadHelper.startUpload(isDebug, ccToken);
        }
    }


}
