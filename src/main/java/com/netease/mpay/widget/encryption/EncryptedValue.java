/*
 * Pairs a content string with a flag that says whether it came from encrypted data, plus a key
 * string. ofEncrypted sets the flag to true. ofPlain and ofRaw set it to false and store the
 * content itself as the key. CryptoHelper swaps in decrypted content only when isEncrypted is
 * true.
 */
package com.netease.mpay.widget.encryption;

public class EncryptedValue {
    private final String content;
    private final boolean encrypted;
    private final String key;

    public EncryptedValue(String content, boolean encrypted, String key) {
        this.content = content;
        this.encrypted = encrypted;
        this.key = key;
    }

    public static EncryptedValue ofEncrypted(String content, String key) {
        return new EncryptedValue(content, true, key);
    }

    public static EncryptedValue ofPlain(String content) {
        return new EncryptedValue(content, false, content);
    }

    public static EncryptedValue ofRaw(String content) {
        return new EncryptedValue(content, false, content);
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getContent() {
        return content;
    }
}
