/*
 * Builds and installs the global CLog logger. Console output is enabled only when a Log2Console
 * marker file exists in the cache directory. A file appender that writes to a dslogs directory is
 * built and wrapped in a CCAppender, whose file switch comes from logToFile.
 */
package com.netease.glfacedetect;

import android.content.Context;

import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FileAppender;
import com.netease.cc.common.log.Level;
import com.netease.cc.common.log.LogFileResolver;
import com.netease.cc.common.log.Logger;

import java.io.File;

public class LogConfig {

    public static void init(Context context) {
        // The switch file and the log directory both live under the external cache dir, or the
        // internal cache dir while external storage is unavailable.
        File externalCacheDir = context.getExternalCacheDir();
        String externalTestDir = (externalCacheDir != null ? externalCacheDir : context.getCacheDir()).getAbsolutePath();

        // Creating an empty Log2Console file there turns console logging on at the next init,
        // without rebuilding the app.
        boolean logToConsole = new File(externalTestDir,"Log2Console").exists();
        String path = new File(externalTestDir,"dslogs").getAbsolutePath();

        // With this false, the FileAppender below is still built, but CCAppender is told not to
        // write through it.
        boolean logToFile = false;
        CLog.i("LogConfiguration", "打印控制台=%s 文件=%s", logToConsole, logToFile);

        int maxLogZipFileLengthDebug = 10 * 1024 * 1024;    // 日志压缩包文件最大为10M
        // The important level 4 set here is the same value named in the summary log at the end, so
        // change the two together.
        LogFileResolver logFileResolver = new LogFileResolver.Builder()
                .setImportantLogLevel(4)
                .setLogFileIdentifier("face-detect")
                .setLogDirPath(path)
                .setLogZipFilePath(path)
                .setMaxLogZipFileSize(maxLogZipFileLengthDebug)
                .build();

        FileAppender appender = new FileAppender.Builder()
                .setBufferSize(1024)
                .setFlushInstantly(true)
                .setThreadName("facesdk-log")
                .setLogFileResolver(logFileResolver)
                .build();

        CCAppender ccAppender = new CCAppender.Builder()
                .setLog2Console(logToConsole)
                .setLog2File(logToFile)
                .setFileAppender(appender)
                .build();

        Logger logger = new Logger.Builder()
                .addAppender(ccAppender)
                .build();
        // This replaces the global logger, so the switch report logged above went through whatever
        // logger was set before.
        CLog.setLogger(logger);

        // IS_DEBUG_BUILD is reported as a fixed Boolean.FALSE rather than a computed value.
        CLog.i("LogConfiguration", "[日志初始化完成], isLog2Console : %s , level2File %s ,IS_DEBUG_BUILD %s", logToConsole, Level.getLevelName(4), Boolean.FALSE);
    }
}
