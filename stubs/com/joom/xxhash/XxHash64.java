/*
 * Stand-in for xxhash-android's XxHash64 (not served): streaming XXH64 with seed 0 over lz4-java.
 */
package com.joom.xxhash;

import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;

public class XxHash64 {
    private final StreamingXXHash64 hash = XXHashFactory.fastestJavaInstance().newStreamingHash64(0);

    public void update(byte[] data, int offset, int length) {
        hash.update(data, offset, length);
    }

    public long digest() {
        return hash.getValue();
    }
}
