package com.netease.ntunisdk.unifix.cps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The CPS channel of an APK: in the APK signing block (v2 signing, a channel item of {@link CpsSection}) or else in
 * the zip comment ({@link CpsFooter}: a 128-byte block ending with "NETEASE", whose name field is the channel).
 */
public final class CpsChannelHelper {
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int NAME_BLOCK = 128;
    private static final String MAGIC = "NETEASE";
    private static final String SIGN_BLOCK_MAGIC = "APK Sig Block";

    private CpsChannelHelper() {
    }

    /** The zip comment of the APK, one char a byte, "" when it has none. */
    public static String getApkComment(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(file);
            file.seek(eocd + EOCD_SIZE - 2);
            int length = (file.read() & 0xff) | (file.read() & 0xff) << 8;
            byte[] comment = new byte[length];
            file.readFully(comment);
            return new String(comment, StandardCharsets.ISO_8859_1);
        }
    }

    /** The channel kept in the zip comment, null when the comment holds none. */
    public static String getChannelV1(File apk, String comment) throws IOException {
        int length = comment == null ? 0 : comment.length();
        if (length < NAME_BLOCK || !comment.endsWith(MAGIC)) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            byte[] footer = new CpsFooter(file, EOCD_SIZE + length).bytes;
            int start = footer.length - NAME_BLOCK + 2;
            int end = start;
            while (end < footer.length && footer[end] != 0) {
                end++;
            }
            return new String(footer, start, end - start, StandardCharsets.UTF_8);
        }
    }

    /** Writes the channel into the APK the way its channel is read: in the signing block, else in the comment. */
    public static void writeChannel(File apk, String channel) throws IOException {
        String comment = getApkComment(apk);
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            CpsFooter footer = new CpsFooter(file, EOCD_SIZE + comment.length());
            long centralDir = footer.sectionSize;
            byte[] magic = new byte[16];
            file.seek(centralDir - 16);
            file.readFully(magic);
            if (!new String(magic, StandardCharsets.UTF_8).startsWith(SIGN_BLOCK_MAGIC)) {
                footer.setChannel(channel);
                file.setLength(file.length() - EOCD_SIZE - comment.length());
                file.seek(file.length());
                footer.writeTo(file);
                return;
            }
            file.seek(centralDir - 24);
            long sectionStart = centralDir - ByteUtil.readLong(file) - 8;
            CpsSection section = new CpsSection(file, sectionStart);
            section.addChannel(channel);
            byte[] rest = new byte[(int) (file.length() - centralDir - EOCD_SIZE - comment.length())];
            file.seek(centralDir);
            file.readFully(rest);
            file.setLength(sectionStart);
            file.seek(sectionStart);
            section.writeTo(file);
            file.write(rest);
            footer.sectionSize += section.payloadSize;
            footer.writeTo(file);
        }
    }

    private static long findEocd(RandomAccessFile file) throws IOException {
        for (long pos = file.length() - EOCD_SIZE; pos >= Math.max(0, file.length() - EOCD_SIZE - 0xffff); pos--) {
            file.seek(pos);
            if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                return pos;
            }
        }
        throw new IOException("not a zip file");
    }
}
