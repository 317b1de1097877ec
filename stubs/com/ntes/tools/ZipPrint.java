/*
 * Stand-in for the native APK fingerprint tool (ZipPrint), which no registry serves. getApkHash gives
 * "content#file": content is the SHA-256 of the zip's entries (name and CRC, in name order; the signature files under
 * META-INF/ only when withSignature), which stays the same when only the signing changes; file is the MD5 of the
 * whole file, which a binary diff needs.
 */
package com.ntes.tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipPrint {
    private ZipPrint() {
    }

    public static String getApkHash(String apkPath, boolean withSignature) throws Exception {
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(apkPath)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (withSignature || !entry.getName().startsWith("META-INF/")) {
                    entries.add(entry.getName() + ":" + Long.toHexString(entry.getCrc()));
                }
            }
        }
        Collections.sort(entries);
        MessageDigest content = MessageDigest.getInstance("SHA-256");
        for (String entry : entries) {
            content.update((entry + "\n").getBytes("UTF-8"));
        }
        return hex(content.digest()) + "#" + hex(fileMd5(apkPath));
    }

    private static byte[] fileMd5(String path) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
        }
        return md5.digest();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
