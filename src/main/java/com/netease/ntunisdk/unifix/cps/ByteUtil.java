/*
 * Converts between Java integers and little-endian byte sequences, and reads fixed-width values
 * from a RandomAccessFile. Each encoder returns a new array of the value's width. The section-size
 * helpers treat bytes 16 to 19 of a buffer as one 32-bit field.
 */
package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ByteUtil {

    // little-endian
    final static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        // Masking with 0xff stops sign extension, so byte 0x80 adds 0x80 rather than 0xFFFFFF80.
        // Example: bytes 0x01, 0x02, 0, 0 give 0x0201 = 513.
        return (b0 & 0xff) | (b1 & 0xff) << 8 | (b2 & 0xff) << 16 | (b3 & 0xff) << 24;
    }

    private static int readSectionSize(byte[] b) {
        // The buffer must hold at least 20 bytes, or this throws ArrayIndexOutOfBoundsException.
        return bytesToInt(b[16], b[17], b[18], b[19]);
    }

    // the shifts are done on long, so shift counts of 32 and above keep their bytes
    private static long bytesToLong(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7) {
        return (b0 & 0xffL) | (b1 & 0xffL) << 8 | (b2 & 0xffL) << 16 | (b3 & 0xffL) << 24 | (b4 & 0xffL) << 32 | (b5 & 0xffL) << 40 | (b6 & 0xffL) << 48 | (b7 & 0xffL) << 56;
    }

    public static long readLong(RandomAccessFile fis) throws IOException {
        byte[] buffer = new byte[8];
        // readFully waits for all 8 bytes, throws EOFException if the file ends first, and leaves
        // the file pointer 8 bytes further on.
        fis.readFully(buffer);
        return bytesToLong(buffer[0], buffer[1], buffer[2], buffer[3], buffer[4], buffer[5], buffer[6], buffer[7]);
    }

    final static short bytesToShort(byte b0, byte b1) {
        // The cast keeps the low 16 bits, so bytes 0xFF, 0xFF give -1.
        return (short) ((b0 & 0xff) | (b1 & 0xff) << 8);
    }

    private static void writeSectionSize(int size, byte[] bytes) {
        // This uses offset 16, as readSectionSize does, so writing and then reading returns the
        // same value.
        System.arraycopy(intToBytes(size), 0, bytes, 16, 4);
    }

    final static void writeShort(short value, byte[] bytes, int offset) {
        System.arraycopy(shortToBytes(value), 0, bytes, offset, 2);
    }

    final static byte[] intToBytes(int i) {
        byte[] bytes = new byte[4];
        // The & 0xFF keeps one byte per step, so negative values come out in two's complement; for
        // example, -1 gives four 0xFF bytes.
        byte[] encoded = new byte[]{(byte) (i & 0xFF), (byte) (i >> 8 & 0xFF), (byte) (i >> 16 & 0xFF), (byte) (i >> 24 & 0xFF)};
        System.arraycopy(encoded, 0, bytes, 0, 4);
        return bytes;
    }

    final static byte[] longToBytes(long l) {
        byte[] bytes = new byte[8];

        byte[] encoded = new byte[]{
                (byte) (l & 0xFF),
                (byte) (l >> 8 & 0xFF),
                (byte) (l >> 16 & 0xFF),
                (byte) (l >> 24 & 0xFF),
                (byte) (l >> 32 & 0xFF),
                (byte) (l >> 40 & 0xFF),
                (byte) (l >> 48 & 0xFF),
                (byte) (l >> 56 & 0xFF)
        };
        System.arraycopy(encoded, 0, bytes, 0, 8);
        return bytes;
    }

    private static byte[] shortToBytes(short s) {
        byte[] bytes = new byte[2];
        byte[] encoded = new byte[]{(byte) (s & 0xFF), (byte) (s >> 8 & 0xFF)};
        System.arraycopy(encoded, 0, bytes, 0, 2);
        return bytes;
    }

    private static int readInt(RandomAccessFile fis) throws IOException {
        byte[] buffer = new byte[4];
        fis.readFully(buffer);
        return bytesToInt(buffer[0], buffer[1], buffer[2], buffer[3]);
    }

}
