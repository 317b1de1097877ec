/*
 * Checks a file against an expected MD5 hex string while reporting rough progress. verify runs
 * verifyMd5, which streams the file through MessageDigest in 16 KiB reads and adds each read to
 * bytesRead. Meanwhile a Timer thread runs ProgressTask once a second to turn bytesRead and
 * fileLength into a percentage for the listener. verify then cancels the timer. bytesRead,
 * fileLength and the timer are instance state that each call resets.
 */
package com.netease.ntunisdk.unifix.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

public final class FileMd5Verifier {

    private static final String TAG = "VerifyFile";
    final ProgressListener listener;
    private final String filePath;
    private final String expectedMd5;
    private Timer progressTimer;
    private static final int BUFFER_SIZE = 16384;
    /**
     * fileLength and bytesRead are written by verifyMd5 and read by ProgressTask on the timer
     * thread.
     */
    long fileLength;
    long bytesRead;

    public interface ProgressListener {

        void onProgress(float progress);
    }

    public static final class VerifyResult2 {

        /**
         * Only RESULT_OK makes verify return true. Mismatch and error both map to false.
         */
        public static final int RESULT_OK = 1;
        public static final int RESULT_MISMATCH = 2;
        public static final int RESULT_ERROR = 3;

        private VerifyResult2(final String name, final int ordinal) {
        }
    }

    public FileMd5Verifier(String filePath, String expectedMd5, ProgressListener listener) {
        this.filePath = filePath;
        this.expectedMd5 = expectedMd5;
        this.listener = listener;
    }

    private void cancelTimer() {
        try {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * The timer is cancelled after every outcome, because verifyMd5 returns a code on all paths
     * instead of throwing.
     */
    public final boolean verify() {
        int result = verifyMd5();
        cancelTimer();
        return result == VerifyResult2.RESULT_OK;
    }

    private int verifyMd5() {
        try {
            Logger2.logDebug(TAG, "md5: " + expectedMd5);
            bytesRead = 0;
            final File jarFile = new File(filePath);
            fileLength = jarFile.length();
            // Zero length also covers a missing file, since File.length returns 0 in that case.
            // The method returns before the timer is started.
            if (fileLength == 0) {
                return VerifyResult2.RESULT_ERROR;
            }
            progressTimer = new Timer();
            // The first report comes after one second and then every second, so a file hashed in
            // under a second gets no progress calls.
            progressTimer.schedule(new ProgressTask(), 1000, 1000);
            try (FileInputStream fis = new FileInputStream(filePath)){
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[BUFFER_SIZE];
                while (true) {
                    int readSize = fis.read(buffer);
                    if (readSize <= 0) {
                        break;
                    }
                    md.update(buffer, 0, readSize);
                    bytesRead += readSize;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : md.digest()) {
                    // Masking with 0xff avoids sign extension of negative bytes, and single digits
                    // get a leading zero. Byte 0x0a gives "a", appended as "0a", so the digest
                    // becomes 32 lowercase characters.
                    String str = Integer.toHexString(b & 0xff);
                    if (str.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(str);
                }
                Logger2.logDebug(TAG, "file md5: " + sb);
                // The comparison is case-sensitive, so an uppercase expectedMd5 reports a
                // mismatch, and a null one does too.
                if (sb.toString().equals(expectedMd5)) {
                    return VerifyResult2.RESULT_OK;
                } else {
                    return VerifyResult2.RESULT_MISMATCH;
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
                return VerifyResult2.RESULT_ERROR;
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return VerifyResult2.RESULT_ERROR;
    }

    final class ProgressTask extends TimerTask {
        @Override
        public final void run() {
            try {
                // For example, 8192 of 16384 bytes gives 50.0. The value is capped at 99.99 so the
                // timer never reports completion, and a NullPointerException from a null listener
                // is caught and printed.
                double progress = ((double) bytesRead / fileLength) * 100.00f;
                if (progress >= 100.00) {
                    progress = 99.99;
                }
                listener.onProgress((float) progress);
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
    }
}
