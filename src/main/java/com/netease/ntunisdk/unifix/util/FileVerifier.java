/*
 * Checks downloaded .so files by computing each file's MD5 and comparing it with the expected hash
 * in its SoInfoEntity. The directory, entity list and optional progress listener are held in
 * fields set through private setters. While hashing, it reports a running fraction of bytes read
 * over the summed download sizes.
 */
package com.netease.ntunisdk.unifix.util;

import android.text.TextUtils;

import com.netease.ntunisdk.unifix.model.SoInfoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * 通过 hash 校验下载文件的正确性
 */
public final class FileVerifier {
    String dir;
    List<SoInfoEntity> soInfos;
    ProgressListener callback;

    private void setDir(String dir) {
        this.dir = dir;
    }

    private void setSoInfos(List<SoInfoEntity> soInfos) {
        this.soInfos = soInfos;
    }

    private void setCallback(ProgressListener callback) {
        this.callback = callback;
    }

    /**
     * Returns false for a null or empty list, a missing or unreadable file, or the first hash
     * mismatch, and true only when every file matches. Progress accumulates across all files, so
     * the last report approaches 1.0 only if the actual file sizes match the declared
     * getSize4Download totals.
     */
    public boolean verifySoFiles() {
        long totleFileSize = 0;
        if (soInfos == null || soInfos.isEmpty()) {
            return false;
        }
        for (SoInfoEntity so : soInfos) {
            totleFileSize += so.getSize4Download();
        }
        File dataSoDir = new File(dir);
        double progress = 0;
        int count = 0;
        for (SoInfoEntity so : soInfos) {
            try (FileInputStream in = new FileInputStream(new File(dataSoDir, so.getName()))) {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                byte[] bytes = new byte[8192];
                int byteCount;
                if (callback != null) {
                    while ((byteCount = in.read(bytes)) != -1) {
                        digester.update(bytes, 0, byteCount);
                        progress += byteCount;
                        count++;
                        // count is incremented before the test, so a report is sent every 101
                        // reads, which is about 827,392 bytes with this 8 KB buffer. One more
                        // report follows at the end of each file.
                        if (count > 100) {
                            callback.onProgress(progress / totleFileSize);
                            count = 0;
                        }
                    }
                    callback.onProgress(progress / totleFileSize);
                } else {
                    while ((byteCount = in.read(bytes)) != -1) {
                        digester.update(bytes, 0, byteCount);
                    }
                }
                byte[] digest = digester.digest();
                StringBuilder sb = new StringBuilder(32);
                for (byte aByte : digest) {
                    // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero.
                    // For example, byte 0x0a becomes "10a" and then "0a", giving 32 lowercase hex
                    // characters in all.
                    sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
                }
                String msg = sb.toString();
                // The comparison is case-sensitive, so the expected hash must also be lowercase
                // hex.
                if (TextUtils.isEmpty(msg) || !msg.equals(so.getHash4Download())) {
                    return false;
                }
            } catch (Throwable ignored) {
                return false;
            }
        }
        return true;
    }

    public interface ProgressListener {
        void onProgress(double progress);
    }
}
