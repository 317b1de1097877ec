package com.netease.ntunisdk.unifix.cps;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public final class CpsFooter {

    private static final String magic = "NETEASE";

    byte[] bytes;

    public int sectionSize;

    /**
     * Reads the last footerSize bytes of the file. On any failure the exception is only printed,
     * which leaves bytes null and sectionSize 0.
     */
    public CpsFooter(RandomAccessFile fis, int footerSize) {
        try {
            fis.seek(fis.length() - footerSize);
            bytes = new byte[footerSize];
            fis.readFully(bytes);

            // The section size is a little-endian int stored at footer offsets 16 to 19.
            sectionSize = ByteUtil.bytesToInt(bytes[16], bytes[17], bytes[18], bytes[19]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * writeTo calls this first, so a change to the public sectionSize reaches bytes 16 to 19
     * before the footer is written.
     */
    private void writeSectionSize() {
        System.arraycopy(ByteUtil.intToBytes(sectionSize), 0, bytes, 16, 4);
    }

    /**
     * Rebuilds the footer with a name block, then puts the value in front of it.
     */
    private void setNameAndValue(String name, String value) throws UnsupportedEncodingException {
        byte[] old = bytes;
        byte[] buffer = new byte[22 + 128];
        //copy header
        System.arraycopy(old, 0, buffer, 0, 20);
        //write block lengths
        ByteUtil.writeShort((short) 128, buffer, 20);
        ByteUtil.writeShort((short) 126, buffer, 22);

        //set name key
        byte[] nameBytes = name.getBytes("UTF-8");
        // The name must be at most 117 UTF-8 bytes, because it starts at 24 and the zero fill
        // stops only at 141.
        System.arraycopy(nameBytes, 0, buffer, 24, nameBytes.length);
        //set zero's
        int nameBytesLastIndex = 24 + nameBytes.length;
        for (int i = nameBytesLastIndex; i != 141; i++)
            buffer[i] = 0;
        //remaining length of the name field
        ByteUtil.writeShort((short) (117 - nameBytes.length), buffer, 141);
        //append magic
        byte[] magicBytes = magic.getBytes("UTF-8");
        // The seven magic bytes fill offsets 143 to 149, so the block ends exactly at 150 = 22 +
        // 128.
        System.arraycopy(magicBytes, 0, buffer, 143, magicBytes.length);

        this.bytes = buffer;// copy full buffer

        //set value
        old = this.bytes;
        byte[] valueBytes = value.getBytes("UTF-8");
        short valueLen = (short) valueBytes.length;
        // Example: a 3-byte value gives a 153-byte buffer with block length 131, the value at 22
        // to 24 and the name block at 25 to 152. valueLen + 128 must fit in a short.
        buffer = new byte[(short) (valueLen + 128) + 22];

        //copy header
        System.arraycopy(old, 0, buffer, 0, 20);
        //write block length
        ByteUtil.writeShort((short) (valueLen + 128), buffer, 20);
        //set value
        System.arraycopy(valueBytes, 0, buffer, 22, valueLen);
        //move the name block behind the value
        System.arraycopy(old, 22, buffer, 22 + valueLen, 128);
        //copy full buffer
        this.bytes = buffer;
    }

    private byte[] getBytes() {
        return bytes;
    }

    private void truncateToHeader() {
        byte[] old = this.bytes;
        // Keeps the 20-byte header and a zero block length, 22 bytes in all.
        byte[] bytes = new byte[22];
        System.arraycopy(old, 0, bytes, 0, 20);
        bytes[21] = 0;
        bytes[20] = 0;
        this.bytes = bytes;
    }

    final void writeTo(FileOutputStream fos) throws IOException {
        writeSectionSize();
        fos.write(bytes);
    }

    final void writeTo(RandomAccessFile fos) throws IOException {
        writeSectionSize();
        fos.write(bytes);
    }

    /**
     * Replaces everything after the 20-byte header with one 128-byte channel block, so any value
     * block set earlier is dropped.
     */
    final void setChannel(String channel) throws UnsupportedEncodingException {
        byte[] old = this.bytes;
        byte[] buffer = new byte[22 + 128];

        System.arraycopy(old, 0, buffer, 0, 20);
        //write block lengths
        ByteUtil.writeShort((short) 128, buffer, 20);
        ByteUtil.writeShort((short) 126, buffer, 22);
        //set key
        byte[] channelBytes = channel.getBytes("UTF-8");
        System.arraycopy(channelBytes, 0, buffer, 24, channelBytes.length);
        //set remain bytes to zero
        int lastIndex = 24 + channelBytes.length;
        for (int i = lastIndex; i != 141; i++) {
            buffer[i] = 0;
        }
        //remaining length of the channel field
        ByteUtil.writeShort((short) (117 - channelBytes.length), buffer, 141);

        //init magic
        byte[] magicBytes = magic.getBytes("UTF-8");
        System.arraycopy(magicBytes, 0, buffer, 143, magicBytes.length);

        //copy full buffer
        this.bytes = buffer;
    }

}
