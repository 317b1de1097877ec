/*
 * Parses a size-framed list of typed items from a RandomAccessFile, lets a channel item be added
 * or removed, and writes the section back in the layout it was read in. The section is a leading
 * 64-bit size, the items, a trailing copy of the size and a 16-byte tail. When the section with
 * its leading field is a multiple of 4096 bytes, adding or removing a channel resizes a padding
 * item so the total stays fixed; otherwise both size fields change. isModified reports whether
 * either path ran.
 */
package com.netease.ntunisdk.unifix.cps;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

public final class CpsSection {

    /**
     * Items are kept in file order, and writeTo emits them in this order.
     */
    LinkedList<Item> items = new LinkedList<Item>();

    /**
     * These bytes are read after the trailing size and written back unchanged.
     */
    byte[] tail = new byte[1*16];

    /**
     * These are the leading and trailing size fields. The constructor requires them to be equal,
     * and every change below updates both in step.
     */
    long startSize;
    long endSize;
    /**
     * This is the net byte change from unaligned add or remove. An add followed by the matching
     * remove brings it back to zero.
     */
    int payloadSize = 0;
    boolean paddingAdjusted = false;

    public CpsSection(RandomAccessFile fis, long sectionStart) {
        try {
            fis.seek(sectionStart);

            startSize = ByteUtil.readLong(fis);
            // Example: a startSize of 4088 leaves 4064 bytes of items.
            long payloadsize = startSize - 3*8;//minus the trailing size field and the 16-byte tail

            // Each item uses length + 8 bytes, because its length counts the type and value but
            // not its own 8-byte field.
            while (payloadsize > 0L) {
                Item item = new Item(fis);
                payloadsize -= (item.length + 8);
                items.add(item);
            }

            endSize = ByteUtil.readLong(fis);
            fis.readFully(tail);
            // IOExceptions and size mismatches both surface as IllegalStateException.
            if (startSize != endSize) {
                throw new IllegalStateException("size1 != size2");
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read section", e);
        }
    }

    private Item findPaddingItem() {
        for (Item item : items) {
            if (item.isPadding()) {
                return item;
            }
        }
        return null;
    }

    private boolean isPageAligned() {
        // Example: a startSize of 4088 gives 4096, which is aligned; 4090 gives 4098, which is
        // not.
        long fullSize = startSize + 8;//add beginning length flag
        //a remainder of 0 means page aligned
        long devider = 4096L;
        return 0L == fullSize % devider;
    }

    /**
     * Returns the text of the first channel item, or null when there is none.
     */
    public final String getChannel() throws UnsupportedEncodingException {
        String channel = null;
        for (Item item : items) {
            if (item.type == Item.channelType) {
                channel = item.getText();
                break;
            }
        }
        return channel;
    }

    final void writeTo(FileOutputStream fos) throws IOException {
        // Each item is written as an 8-byte length, a 4-byte type and then its value, mirroring
        // what the constructor reads.
        fos.write(ByteUtil.longToBytes(startSize));
        for (Item item : items) {
            fos.write(ByteUtil.longToBytes(item.length));
            fos.write(ByteUtil.intToBytes(item.type));
            fos.write(item.value);
        }
        fos.write(ByteUtil.longToBytes(endSize));
        fos.write(tail);
    }

    final void writeTo(RandomAccessFile fos) throws IOException {
        fos.write(ByteUtil.longToBytes(startSize));
        for (Item item : items) {
            fos.write(ByteUtil.longToBytes(item.length));
            fos.write(ByteUtil.intToBytes(item.type));
            fos.write(item.value);
        }
        fos.write(ByteUtil.longToBytes(endSize));
        fos.write(tail);
    }

    /**
     * A section holds at most one channel item.
     */
    final void addChannel(String channel) throws UnsupportedEncodingException {
        for (Item item : items) {
            if (item.type == Item.channelType) {
                throw new IllegalStateException("already has cps app channel block");
            }
        }
        Item channelItem = new Item(channel);
        items.add(channelItem);

        // Example: channel "abc" has length 7, so 15 bytes are added.
        long addedDataLength = channelItem.length + 8/*length field*/;
        // In an aligned section the padding absorbs the new bytes; a 100-byte padding value
        // shrinks to 85 bytes.
        if (isPageAligned()) {
            Item pi = findPaddingItem();
            if (pi != null) {
                //there must be a resulting, positive length
                int reduceTo = pi.value.length - (int) addedDataLength;
                // At least one padding byte must remain; otherwise this throws after the channel
                // item has already been added.
                if (reduceTo > 0) {
                    byte[] old = pi.value;
                    byte[] buf = new byte[reduceTo];
                    System.arraycopy(old, 0, buf, 0, buf.length);
                    pi.length -= (int) addedDataLength;
                    pi.value = buf;
                    paddingAdjusted = true;
                } else {
                    throw new IllegalStateException("IdValue cannot be reduce.");
                }
            } else {
                throw new IllegalStateException("padding item not found");
            }
        } else {
            // All three counters grow together, so the sizes still match when the section is read
            // back.
            startSize += addedDataLength;
            endSize += addedDataLength;
            payloadSize += addedDataLength;
        }
    }

    final void removeChannel(String channel) throws UnsupportedEncodingException {
        // This holds the latest padding item seen so far, so only padding placed before the
        // matching channel can absorb its bytes; otherwise the aligned case throws.
        Item last = null;
        Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            if (item.isPadding()) {
                last = item;
            }
            // Iteration goes on after a match, so every channel item with this text is removed.
            if (item.type == Item.channelType) {
                String text = item.getText();
                if (channel.equals(text)) {
                    long length = item.length + 8/*length field*/;
                    // Removing through the iterator avoids ConcurrentModificationException.
                    it.remove();
                    if (isPageAligned()) {
                        if (last != null) {
                            byte[] old = last.value;
                            // The padding grows by the removed item's full footprint (15 bytes for
                            // "abc"), so the section keeps its size.
                            byte[] buffer = new byte[old.length + (int) length];
                            System.arraycopy(old, 0, buffer, 0, old.length);
                            //fill zero to the reset bytes
                            for (int i = last.value.length; i != buffer.length; i++)
                                buffer[i] = 0;
                            last.length += (int) length;
                            last.value = buffer;
                            paddingAdjusted = true;
                        } else {
                            throw new IllegalStateException("padding item not found");
                        }
                    } else {
                        // In an unaligned section both size fields shrink, keeping them equal.
                        startSize -= length;
                        endSize -= length;
                        payloadSize -= length;
                    }
                }
            }
        }
    }

    final boolean isModified() {
        // This is true after any padding resize, or after a net non-zero size change.
        return paddingAdjusted || payloadSize != 0;
    }

    static final class Item {

        /**
         * Type tags are compared against the 4-byte little-endian int that follows each item's
         * length.
         */
        final static int paddingType = 0x42726577;//identify as padding item

        final static int channelType = 0xFF163163;//identify as channel item

        /**
         * The length counts the 4-byte type plus the value, excluding the 8-byte length field.
         */
        long length;
        int type;
        byte[] value;

        Item(RandomAccessFile fis) throws IOException {
            this.length = ByteUtil.readLong(fis);
            byte[] in = new byte[4];
            fis.readFully(in);
            this.type = ByteUtil.bytesToInt(in[0], in[1], in[2], in[3]);
            long remaining = fis.length() - fis.getFilePointer();
            // The length is checked against the bytes left in the file before the value buffer is
            // allocated.
            if (this.length < 4 || this.length - 4 > remaining) {
                throw new IOException("invalid item length: " + this.length);
            }
            this.value = new byte[(int) (this.length - 4)];
            fis.readFully(value);
        }

        Item(String text) throws UnsupportedEncodingException {
            if (text == null || "".equals(text)) {
                throw new IllegalStateException("null or empty channel name");
            }

            byte[] textBytes = text.getBytes("UTF-8");
            // Example: "abc" gives a length of 4 + 3 = 7.
            this.length = 4/*type*/ + textBytes.length;
            this.type = Item.channelType;
            this.value = textBytes;
        }

        /**
         * The value grows by step zero bytes, and length grows by the same amount.
         */
        private void growBy(int step) {
            byte[] old = value;
            byte[] buffer = new byte[old.length + step];
            System.arraycopy(old, 0, buffer, 0, old.length);
            //fill zero to the reset bytes
            for (int i = this.value.length; i != buffer.length; i++)
                buffer[i] = 0;
            length += step;
            value = buffer;
        }

        private void writeTo(FileOutputStream fos) throws IOException {
            fos.write(ByteUtil.longToBytes(length));
            fos.write(ByteUtil.intToBytes(type));
            fos.write(value);
        }

        private void writeTo(RandomAccessFile fos) throws IOException {
            fos.write(ByteUtil.longToBytes(length));
            fos.write(ByteUtil.intToBytes(type));
            fos.write(value);
        }

        private void reduceBy(int step) {
            byte[] old = value;
            int reduceTo = old.length - step;
            // Shrinking must leave at least one byte of value; otherwise this throws and the item
            // is left unchanged.
            if (reduceTo > 0) {
                byte[] buf = new byte[reduceTo];
                System.arraycopy(old, 0, buf, 0, buf.length);
                length = length - step;
                value = buf;
            } else {
                throw new IllegalStateException("IdValue cannot be reduce.");
            }
        }

        final String getText() throws UnsupportedEncodingException {
            // The whole value is decoded as UTF-8.
            return new String(value, "UTF-8");
        }

        final boolean isPadding() {
            return Item.paddingType == type;
        }
    }

}
