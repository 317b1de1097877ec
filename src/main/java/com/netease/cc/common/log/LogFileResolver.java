/*
 * Chooses the file that log lines at or above a level threshold are written to, and opens a new
 * file once the current one is older than a set number of minutes or larger than a set number of
 * kilobytes. On each new file it fires a begin callback and hands the finished file to an upload
 * listener. It also zips every file in the log directory except the active one. If the zip reaches
 * its byte limit, it deletes the largest other file and zips again until the zip fits or nothing
 * more can be removed. A Builder fills the settings. All timing uses SystemClock uptime.
 */
package com.netease.cc.common.log;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LogFileResolver {

    private static final String TAG = "cc-log-LogFileResolver";

    private static final String IMPORTANT_FILE_FORMAT = "%s_%s.log";
    private static final String IMPORTANT_FILE_REGEX = "\\w+_\\w+_\\w+\\.log$";

    /**
     * One minute in milliseconds. It turns the duration setting from minutes into milliseconds and
     * is also the shortest gap between two file-size checks.
     */
    private static final long MIN = 60 * 1000L;  // 最小间隔 (毫秒)

    private final String logDirPath;
    private final String logFileIdentifier;  // 日志文件前缀标识
    private final String logZipFilePath;
    private final String processName;
    /**
     * Compared directly with the zip's length, so the value is in bytes.
     */
    private final int maxLogZipFileSize;  // 打包日志文件上限
    private final int importantLogLevel;
    private final int maxSingleLogFileDuration;  // 最大单个日志文件时长（分钟）
    /**
     * Compared with the file length divided by 1024, so the value is in whole kilobytes.
     */
    private final int maxSingleLogFileSize;  // 最大单个日志文件大小 kb
    private final OnZipFileSizeExceedListener onZipFileSizeExceedListener;
    private final UploadSubLogFileListener uploadSubLogFileListener;
    /**
     * Uptime in milliseconds when a time or size limit last caused a new file; it stays 0 until
     * that first happens.
     */
    private long startTime = 0L;

    /**
     * Stays null until the first call at or above the threshold. Zipping and bulk deletion skip
     * the file at this path.
     */
    private String currentImportantLogPath;  // 当前重要日志文件的路径
    private LogFileBeginCallback logBeginCallback;

    /**
     * Uptime of the last real size check, starting at 0, so the first check needs more than a
     * minute of uptime.
     */
    private long checkFileSizeTime;
    private boolean existDebugFile = false;
    /**
     * Used only as the counter in the "new file" log message; the message shows the value from
     * before the increment.
     */
    private int logSpliteIndex = 0; // 日志切分index，从0开始

    private LogFileResolver(Builder builder) {
        this.logDirPath = builder.logDirPath;
        this.logFileIdentifier = builder.logFileIdentifier;
        this.importantLogLevel = builder.importantLogLevel;
        this.maxLogZipFileSize = builder.maxLogZipFileSize;
        this.processName = builder.processName;
        this.logBeginCallback = builder.logBeginCallback;
        this.onZipFileSizeExceedListener = builder.onZipFileSizeExceedListener;
        this.logZipFilePath = builder.logZipFilePath;
        this.maxSingleLogFileSize = builder.maxSingleLogFileSize;
        this.maxSingleLogFileDuration = builder.maxSingleLogFileDuration;
        this.uploadSubLogFileListener = builder.uploadSubLogFileListener;
        this.logSpliteIndex = 0;
        // The check runs once here, so a marker file created later has no effect on this instance.
        existDebugFile = findDebugFile();
        CLog.i(TAG, "LogFileResolver init, maxSingleLogFileSize=%s maxSingleLogFileDuration=%s process=%s existDebugFile=%s", maxSingleLogFileSize, maxSingleLogFileDuration, processName, existDebugFile);
    }

    // 在日志目录或其上级目录中查找CLogDebug文件
    private boolean findDebugFile() {
        try {
            File currentProcessDirPath = new File(this.logDirPath);
            // For a one-segment directory path, getParentFile() is null, and File(null, child)
            // then refers to "CLogDebug" relative to the working directory.
            File[] logDebugFile = {
                    new File(currentProcessDirPath, "CLogDebug"),
                    new File(currentProcessDirPath.getParentFile(), "CLogDebug"),
            };
            for (int i = 0; i < logDebugFile.length; i++) {
                if (logDebugFile[i].exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            CLog.w(TAG, "findDebugFileExist ex:%s", e);
        }
        return false;
    }

    public boolean isDebugFileExisted() {
        return existDebugFile;
    }

    /**
     * Returns null for levels below importantLogLevel. Otherwise it returns the active path, and
     * rolls to a new one first when a limit is hit or no file exists yet.
     */
    public String getLogFilePath(int level) {
        String filePath = null;
        if (level >= importantLogLevel) {
            // checkUpdateFileName runs first on every qualifying call because of the short-circuit
            // order, so startTime is reset even when the path is still null.
            if (checkUpdateFileName() || currentImportantLogPath == null) {
                // 更新文件名
                String oldImportantPath = currentImportantLogPath;
                // The old path is kept above so that the finished file can be handed to the upload
                // listener after the begin callback has run for the new file.
                currentImportantLogPath = createFilePath(IMPORTANT_FILE_FORMAT);
                CLog.i(TAG, "新建第[%s]个日志文件 %s 当前进程 %s", logSpliteIndex++, getFileName(currentImportantLogPath), processName);
                if (logBeginCallback != null) {
                    logBeginCallback.onLogFileBegin();
                }
                uploadLastLogFile(oldImportantPath);
            }
            filePath = currentImportantLogPath;
        }
        return filePath;
    }

    /**
     * Does nothing for a null or missing file. If the existence check throws, the exception is
     * only logged and the listener is still called.
     */
    private void uploadLastLogFile(String lastLogFilePath) {
        if (lastLogFilePath == null) {
            return;
        }
        try {
            File lastLogFile = new File(lastLogFilePath);
            if (!lastLogFile.exists()) {
                CLog.i(TAG, "uploadLastLogFile 但文件不存在 %s", getFileName(lastLogFilePath));
                return;
            }
        } catch (Exception e) {
            CLog.w(TAG, e);
        }


        if (uploadSubLogFileListener != null) {
            uploadSubLogFileListener.onLogFileUpload(lastLogFilePath);
        }
    }

    /**
     * Skips the size check once the time limit already applies. Either limit resets startTime to
     * now, which starts the next file's time window.
     */
    private boolean checkUpdateFileName() {
        long currentTime = SystemClock.uptimeMillis();
        boolean overTime = isLogFileOverTime(currentTime);
        boolean overSize = !overTime && isLogFileOverSize(currentTime);
        if (overTime || overSize) {
            startTime = currentTime;
            return true;
        }
        return false;
    }

    private boolean isLogFileOverTime(long time) {
        // With the default of 1440 minutes, the limit is 1440 × 60,000 = 86,400,000 ms. The long
        // MIN makes the product a long, so it cannot overflow as an int.
        boolean overTime = time - startTime > maxSingleLogFileDuration * MIN;
        if (overTime) {
            if (startTime > 0) {
                CLog.i(TAG, "日志时间超限 %s", time - startTime);
            }
        }
        return overTime;
    }

    // 判断单个日志文件是否超限，60秒超检查一次
    private boolean isLogFileOverSize(long time) {
        long lastCheckFileSizeElapsed = time - checkFileSizeTime;
        // Throttles the disk access. When size checks happen, they are spaced more than 60 seconds
        // apart, and calls in between report "not over size".
        if (currentImportantLogPath != null && lastCheckFileSizeElapsed > MIN) {
            checkFileSizeTime = time;
            File checkFile = new File(currentImportantLogPath);
            try {
                if (checkFile.exists()) {
                    long value = checkFile.length();
                    // Integer division rounds down. 104,858,111 bytes is 102,400 kb, which is not
                    // over the default of 102,400. The check trips only from 102,401 kb, which is
                    // 104,858,624 bytes or more.
                    value /= 1024;
                    CLog.i(TAG, "检查日志文件大小：%s kb", value);
                    if (value > maxSingleLogFileSize) {
                        CLog.i(TAG, "单个日志大小超限 > %s kb", maxSingleLogFileSize);
                        return true;
                    }
                }
            } catch (SecurityException e) {
                CLog.w(TAG, e);
            }
        }
        return false;
    }

    /**
     * Builds directory + separator + "<identifier>_<date string>.log". Two calls that get the same
     * date string therefore produce the same path.
     */
    private String createFilePath(String format) {
        long currentDate = System.currentTimeMillis();
        String fileName = String.format(format, logFileIdentifier, CLogFormatter.getFileDateStr(currentDate));
        return logDirPath + File.separator + fileName;
    }

    private static String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }

    /**
     * Uses the same threshold as getLogFilePath, so a true result here means that method returns a
     * path.
     */
    public boolean needWrite2File(int level) {
        return level >= importantLogLevel;
    }

    /**
     * The old zip is removed first, so a failed build leaves no stale archive. Returns false only
     * when no entry was written. Once the archive exists, the result is true even after size
     * trimming.
     */
    public boolean zipLog() throws IOException {
        Selectable<File> selectable = new Selectable<File>() {
            @Override
            public boolean select(File selected) {
                if (selected == null) {
                    return false;
                }
                // 过滤日志文件
                boolean select = !selected.getAbsolutePath().equals(currentImportantLogPath);
                CLog.i(TAG, "扫描日志文件[%s], 是否选择: %s", selected.getName(), select);
                return select;
            }
        };

        Utils.deleteFile(logZipFilePath);
        boolean ret = Utils.getLogZip(logDirPath, logZipFilePath, selectable);
        CLog.i(TAG, "生成zip文件 ret=%s", ret);
        if (!ret) {
            return false;
        }
        File logZip = new File(logZipFilePath);
        long logZipSize = logZip.length();
        // With the default limit of 1,048,576 bytes, a zip of exactly 1 MB already counts as too
        // large.
        if (logZipSize >= maxLogZipFileSize) {
            CLog.i(TAG, "zip文件太大 ret=%s", logZipSize);
            if (onZipFileSizeExceedListener != null) {
                onZipFileSizeExceedListener.onZipFileSizeExceed(logZipSize);
            }
            // Each pass deletes one file and rebuilds the zip. The nested result is ignored, so a
            // failed rebuild still returns true from this call.
            if (deleteMaxFileInDir()) {
                zipLog();
            }
        }
        return true;
    }

    public File getLogZipFile() {
        return new File(logZipFilePath);
    }

    public String getLogZipFilePath() {
        return logZipFilePath;
    }

    /**
     * Removes only the zip. The log files stay in place.
     */
    public void deleteLogZipFile() {
        Utils.deleteFile(logZipFilePath);
    }

    /**
     * Deletes every file under the log directory except the active log, and that includes the zip.
     * Subdirectories are emptied recursively, but the directories themselves stay.
     */
    public void deleteLocalLogFiles() throws IOException {
        Utils.deleteContents(new File(logDirPath), new Selectable<File>() {
            @Override
            public boolean select(File selected) {
                if (selected == null) {
                    return false;
                }
                boolean isCurrentLogFile = selected.getAbsolutePath().equals(currentImportantLogPath);
                boolean canDelete = !isCurrentLogFile;
                if (canDelete) {
                    CLog.i(TAG, "删除日志文件[%s]", selected);
                }
                return canDelete;
            }
        });
    }

    /**
     * Returns false when the directory is missing or empty, when only the zip and the current log
     * file are left, or when the delete fails. Any false return ends the repeated zipping.
     */
    private boolean deleteMaxFileInDir() throws IOException {
        // 除掉打包后的zip文件，删除当前目录下最大文件
        File rootDir = new File(logDirPath);
        if (!rootDir.exists()) {
            return false;
        }
        File maxInDir;
        File[] files = rootDir.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        // Example: for files [log.zip 900KB, a.log 300KB, b.log 500KB], the start is log.zip,
        // which is kept. a.log replaces it because the current choice is a kept file, and then
        // b.log wins because 500 > 300.
        maxInDir = files[0];
        for (int i = 1; i < files.length; i++) {
            // The zip and the current log file are never chosen while any other file remains.
            if (!isKeptFile(files[i]) && (isKeptFile(maxInDir) || files[i].length() > maxInDir.length())) {
                maxInDir = files[i];
            }
        }

        if (isKeptFile(maxInDir)) {
            return false;
        }

        // A directory is emptied first because File.delete() removes only empty directories.
        if (maxInDir.isDirectory()) {
            String[] childList = maxInDir.list();
            if (childList != null && childList.length != 0) {
                Utils.deleteContents(maxInDir);
            }
        }

        CLog.i(TAG, "打包后日志过大，删除此文件[%s](大小: %d)", maxInDir.getAbsolutePath(), maxInDir.length());
        return maxInDir.delete();
    }

    /**
     * Compares absolute paths with the stored strings.
     */
    private boolean isKeptFile(File file) {
        String path = file.getAbsolutePath();
        return path.equals(logZipFilePath) || path.equals(currentImportantLogPath);
    }

    public interface OnZipFileSizeExceedListener {
        void onZipFileSizeExceed(long size);
    }

    public interface UploadSubLogFileListener {
        void onLogFileUpload(String path);
    }

    /**
     * Only the log directory is required. The zip path defaults to "<dir>/log.zip" and the file
     * identifier defaults to "log".
     */
    public static class Builder {
        private String logFileIdentifier;
        private OnZipFileSizeExceedListener onZipFileSizeExceedListener;
        private UploadSubLogFileListener uploadSubLogFileListener;
        private LogFileBeginCallback logBeginCallback;
        private String logZipFilePath;
        private String logDirPath;
        private String processName;
        /**
         * Log.INFO, so VERBOSE and DEBUG lines never get a file path by default.
         */
        private int importantLogLevel = Log.INFO;
        private int maxLogZipFileSize = 1024 * 1024;  // 1MB
        /**
         * 102,400 kb, which is 100 MB, given the kilobyte unit used by the size check.
         */
        private int maxSingleLogFileSize = 100 * 1024; // 100MB
        private int maxSingleLogFileDuration = 24 * 60; // 24h 60分钟

        public Builder setLogDirPath(String logDirPath) {
            this.logDirPath = logDirPath;
            return this;
        }

        public Builder setImportantLogLevel(int importantLogLevel) {
            this.importantLogLevel = importantLogLevel;
            return this;
        }

        public Builder setLogFileIdentifier(String logFileIdentifier) {
            this.logFileIdentifier = logFileIdentifier;
            return this;
        }

        public Builder setOnZipFileSizeExceedListener(OnZipFileSizeExceedListener listener) {
            this.onZipFileSizeExceedListener = listener;
            return this;
        }

        public Builder setMaxLogZipFileSize(int maxLogZipFileSize) {
            this.maxLogZipFileSize = maxLogZipFileSize;
            return this;
        }

        public Builder setProcessName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder setLogZipFilePath(String zipFilePath) {
            this.logZipFilePath = zipFilePath;
            return this;
        }

        public Builder setUploadSubLogFileListener(UploadSubLogFileListener uploadSubLogFileListener) {
            this.uploadSubLogFileListener = uploadSubLogFileListener;
            return this;
        }

        public Builder setMaxSingleLogFileSize(int maxSingleLogFileSize) {
            this.maxSingleLogFileSize = maxSingleLogFileSize;
            return this;
        }

        public Builder setMaxSingleLogFileDuration(int maxSingleLogFileDuration) {
            this.maxSingleLogFileDuration = maxSingleLogFileDuration;
            return this;
        }

        public Builder setLogFileBeginCallback(LogFileBeginCallback callback) {
            this.logBeginCallback = callback;
            return this;
        }

        /**
         * Throws IllegalArgumentException without a directory. The defaults are filled into this
         * Builder before the resolver copies its fields.
         */
        public LogFileResolver build() {
            if (logDirPath == null) {
                throw new IllegalArgumentException("log file path can not be null");
            }
            if (logZipFilePath == null) {
                logZipFilePath = logDirPath + "/log.zip";
            }
            if (logFileIdentifier == null) {
                logFileIdentifier = "log";
            }
            return new LogFileResolver(this);
        }
    }

    public interface LogFileBeginCallback {
        void onLogFileBegin();
    }
}
