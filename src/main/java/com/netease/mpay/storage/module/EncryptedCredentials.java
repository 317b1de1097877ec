/*
 * Stores a username and password under keys "0" and "1". On write, each value is encoded with
 * Android Base64 and then passed through Base64Util; on load, both steps are reversed.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import com.netease.mpay.widget.Base64Util;
import android.util.Base64;

import java.util.HashMap;

public class EncryptedCredentials extends CloneableModule {
    public String username;
    public String password;

    @Override
    void writeToMap(HashMap map) {
        putString(map, "0", encrypt(username));
        putString(map, "1", encrypt(password));
    }

    @Override
    public EncryptedCredentials copy() {
        return (EncryptedCredentials) cloneShallow();
    }

    private String encrypt(String raw) {
        // raw must be non-null, because getBytes is called on it directly. The bytes use the
        // platform default charset.
        return Base64Util.encode(Base64.encode(raw.getBytes(), 4));
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        username = decrypt(removeString(map, "0"));
        password = decrypt(removeString(map, "1"));
    }

    private static String decrypt(String base64Raw) {
        // TextUtils.isEmpty also covers null, so a null or empty stored value loads as "" rather
        // than null.
        if (TextUtils.isEmpty(base64Raw)) {
            return "";
        }

        return new String(Base64.decode(Base64Util.decode(base64Raw), 4));
    }
}
