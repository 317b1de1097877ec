/*
 * Holds a list of EncryptedCredentials that is saved as a string list under key "0" and rebuilt
 * entry by entry on load.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

public class CredentialList extends StorageModule {
    @Override
    void writeToMap(HashMap map) {
        putStringList(map, "0", credentials, Encoding.ENCODING_STRING);
    }

    public ArrayList credentials;

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        // The loader creates a fresh EncryptedCredentials for each stored entry.
        credentials = getModuleList(map, "0", Encoding.ENCODING_STRING, new ModuleLoader() {
            @Override
            public EncryptedCredentials create(LoadContext context) {
                    return new EncryptedCredentials();
            }
        }, context);
    }

}
