/*
 * Adds two Android storage-mode checks and a symmetric wrap and unwrap of byte payloads.
 * encryptWithKey hides the payload between random padding, appends digest bytes, then AES-encrypts
 * under the given key. decryptWithKey reverses this and rejects any result whose digest does not
 * match, so a wrong key or corrupt data yields null.
 */
package com.netease.mpay.storage.store.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;

import java.util.Arrays;

public abstract class EncryptedStore extends ContextStore {

    public EncryptedStore(Context sharedContext, String name) {
        super(sharedContext, name);
    }

    public static boolean isLegacyStorage() {
        // True below Android 10 or when the app still runs with legacy external storage, so it can
        // be true together with isScopedStorage.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    // Layout: 15 random bytes, first third, 17 random bytes, rest, 16 random bytes, 16-byte digest
    protected byte[] encryptWithKey(byte[] original, String key) {
        byte[] sha256 = Base64Util.digest(original);

        // The 64 extra bytes are 15+17+16 padding plus 16 digest bytes; for a 10-byte payload
        // third is 3, so bytes 15-17 hold the first 3 payload bytes and 35-41 the other 7, giving
        // 74 bytes in all.
        byte[] combined = new byte[original.length + 64];
        byte[] shard1 = Base64Util.randomBytes(15);
        byte[] shard2 = Base64Util.randomBytes(16);
        byte[] shard3 = Base64Util.randomBytes(17);
        int third = original.length / 3;
        com.netease.mpay.storage.StorageUtils.copyRange(shard1, 0, 15, combined, 0);
        com.netease.mpay.storage.StorageUtils.copyRange(original, 0, third, combined, 15);
        com.netease.mpay.storage.StorageUtils.copyRange(shard3, 0, 17, combined, third + 15);
        com.netease.mpay.storage.StorageUtils.copyRange(original, third, original.length, combined, third + 32);
        com.netease.mpay.storage.StorageUtils.copyRange(shard2, 0, 16, combined, original.length + 32);
        com.netease.mpay.storage.StorageUtils.copyRange(sha256, 0, 16, combined, original.length + 48);

        return AesUtil.encrypt(combined, key);
    }

    protected byte[] decryptWithKey(byte[] raw, String key) {
        byte[] decrypted = AesUtil.decrypt(raw, key);
        if (decrypted == null)
            return null;
        int decryptedOriLen = decrypted.length - 64;
        // Anything not longer than the 64-byte framing is rejected, including a wrapped empty
        // payload.
        if (decryptedOriLen <= 0)
            return null;
        int third = decryptedOriLen / 3;
        byte[] original = new byte[decryptedOriLen];
        com.netease.mpay.storage.StorageUtils.copyRange(decrypted, 15, third + 15, original, 0);
        com.netease.mpay.storage.StorageUtils.copyRange(decrypted, third + 32, decrypted.length - 32, original, third);
        byte[] s = new byte[16];
        com.netease.mpay.storage.StorageUtils.copyRange(decrypted, decrypted.length - 16, decrypted.length, s, 0);
        // A mismatch with the stored digest bytes means a wrong key or damaged data, reported as
        // null.
        if (!Arrays.equals(s, Base64Util.digest(original))) {
            return null;
        }
        return original;
    }
}
