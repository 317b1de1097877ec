/*
 * Persists a StorageModule as a file on external storage, encrypted by default with a key from
 * StoreKeys. saveStore serializes and encrypts, then writeData writes one or more copies under a
 * subfolder named from the package-name digest and, when network sharing is on, also in the shared
 * external folder. loadStore reads the first copy found, tries several keys to decrypt it, and
 * lets the subclass's createStore supply the module for ModuleLoader. The sdcardSDK29 flag picks
 * both the storage root and the key scheme, and deactivate switches later loads and saves to plain
 * bytes.
 */
package com.netease.mpay.storage.store.base;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.except.LoginException;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.StoreKeys;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class ExtLegacyStore extends EncryptedStore {

    public ExtLegacyStore(Context context, String name, String filename, boolean networkShared, boolean sdcardSDK29) {
        super(context, name);
        enabled = true;

        this.filename = filename;
        this.networkShared = networkShared;
        this.sdcardSDK29 = sdcardSDK29;
        this.encrypted = true;

        String pkg = null;
        try {
            pkg = context.getPackageName();
        } catch (Throwable thr) {
            Logger2.logException(thr);
        }
        if (TextUtils.isEmpty(pkg)) {
            // Without a package name, files go straight into the base folder with no per-package
            // subfolder.
            pkgHashes = null;
        } else {
            // A one-element subfolder list, the Base64 digest of the package name, so each app
            // gets its own folder.
            pkgHashes = new String[] {
                    Base64Util.encode(Base64Util.digest(pkg.getBytes()))
            };
        }
    }

    private final boolean enabled;

    private boolean networkShared;
    private boolean sdcardSDK29;

    private boolean encrypted;
    private String filename;
    private String[] pkgHashes;

    private String getStoreKey() {
        // This is the key used for writing; decrypt also accepts older keys.
        return sdcardSDK29 ? new StoreKeys(context, name).getKey() : StoreKeys.loadLegacy(context, name).key;
    }

    public static boolean isExternalMounted() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Throwable thr) {
            Logger2.logException(thr);
            return false;
        }
    }

    protected StorageModule loadStore(boolean networkAvailable) throws LoginException {
        byte[] rawData = readFile();

        byte[] bytes;
        ModuleLoader.LoadContext lc;
        if (encrypted) {
            bytes = decrypt(rawData);
            // Plain data gets no load context, so the parser is given null.
            lc = new ModuleLoader.LoadContext(this.context, this.name);
        } else {
            bytes = rawData;
            lc = null;
        }

        ModuleLoader l = new ModuleLoader() {
            @Override
            public StorageModule create(ModuleLoader.LoadContext lc) {
                return createStore();
            }
        };
        StorageModule store = l.parse(bytes, lc, networkAvailable);
        Logger2.trace("getStore from ExtLegacy", new Object[]{store});
        return store;
    }

    public byte[] encrypt(byte[] original) {
        return super.encryptWithKey(original, getStoreKey());
    }

    protected void writeData(byte[] data) throws LoginException {
        // Throws before any write when the shared root is in use without write permission.
        checkStoragePermission(this.context, sdcardSDK29);
        // The primary copy goes to the app-specific external folder, or to the shared root when
        // sdcardSDK29 is set, inside the package subfolder.
        writeFile(this.context, pkgHashes, filename, sdcardSDK29, data);
        // With sharing on, a copy also goes to the shared root without a subfolder, plus one in
        // its package subfolder when sdcardSDK29 is off; for example, sdcardSDK29 off gives three
        // files: app/hash/file, shared/file and shared/hash/file.
        if (networkShared) {
            writeFile(this.context, null, filename, true, data);
            if (sdcardSDK29 != true) {
                writeFile(this.context, pkgHashes, filename, true, data);
            }
        }
    }

    protected void deactivate() {
        // Later loadStore calls treat the file as plain bytes, and saveStore writes unencrypted
        // data.
        encrypted = false;
    }

    // Reads the package-specific file first, then falls back to the shared locations
    protected byte[] readFile() throws LoginException {
        checkStoragePermission(this.context, sdcardSDK29);
        byte[] data = null;
        FileInputStream fis = null;
        try {
            File sourceFile = new File(StorePaths.getExtFilePath(this.context, pkgHashes, filename, sdcardSDK29));
            File fileForUpgrade = new File(StorePaths.getExtFilePath(this.context, null, filename, true));
            File networkFile = null;
            if (sdcardSDK29 != true) {
                networkFile = new File(StorePaths.getExtFilePath(this.context, null, filename, true));
            }
            // Fallbacks are read only when networkShared is set; with no file found the method
            // returns null.
            if (sourceFile.exists()) {
                fis = new FileInputStream(sourceFile);
            } else if (networkShared && networkFile != null && networkFile.exists()) {
                fis = new FileInputStream(networkFile);
            } else if (networkShared && fileForUpgrade.exists()) {
                fis = new FileInputStream(fileForUpgrade);
            } else {
                return null;
            }
            data = new byte[fis.available()];
            fis.read(data);
            fis.close();
        } catch (Exception e) {
            // Any I/O error is logged and reported as null, the same as a missing file.
            Logger2.logException(e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
        return data;
    }

    protected void saveStore(StorageModule store) throws LoginException {
        Logger2.trace("saveStore to ExtLegacy", new Object[]{store});
        if (store != null) {
            byte[] data = store.toBytes();
            // A null store writes nothing; otherwise the encrypted flag chooses cipher or plain
            // bytes.
            this.writeData(encrypted ? this.encrypt(data) : data);
        }
    }

    public byte[] decrypt(byte[] raw) {
        byte[] data;
        if (null == raw) {
            return null;
        } else if (!sdcardSDK29) {
            // Without sdcardSDK29 only the legacy key is tried, matching getStoreKey.
            String key = StoreKeys.loadLegacy(this.context, this.name).key;
            return decryptWithKey(raw, key);
        }
        else {
            String key = (new StoreKeys(this.context, this.name)).getKey();
            // Keys are tried in order: the store's own, the "_GLOBAL_" store's unless this is that
            // store, then the legacy one; the first whose digest checks out wins, so a file
            // written under the legacy key decodes on the third try.
            data = decryptWithKey(raw, key);

            if (data == null && !TextUtils.equals(this.name, "_GLOBAL_")) {
                Logger2.d("decrypt ext data with global store key");
                key = (new StoreKeys(this.context, "_GLOBAL_")).getKey();
                data = decryptWithKey(raw, key);
            }
            if (data == null && sdcardSDK29) {
                Logger2.d("decrypt ext data with global store key");
                key = StoreKeys.loadLegacy(this.context, this.name).key;
                data = decryptWithKey(raw, key);
            }
        }

        return data;
    }

    private static void writeFile(Context context, String[] pkgHashes, String filename, boolean networkShared, byte[] data) {
        FileOutputStream fos = null;
        // Null data leaves any existing file untouched.
        if (data == null)
            return;
        try {
            File file = new File(StorePaths.getExtFilePath(context, pkgHashes, filename, networkShared));
            // An existing file is deleted and recreated; only a new file needs its folders made,
            // and a permission failure there is logged like any other error.
            if (file.exists()) {
                file.delete();
            } else {
                StorePaths.ensureDir(context, pkgHashes, networkShared);
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            // Write failures are logged, not thrown, so callers cannot tell that a write failed.
            Logger2.logException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
    }

    static void checkStoragePermission(Context context, boolean networkShared) throws LoginException {
        // Only the shared root needs the permission; the exception carries the permission name,
        // and StorePaths.ensureDir uses the same check.
        if (networkShared && !PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new LoginException(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Supplies the module instance that ModuleLoader.parse requests through create.
     */
    protected abstract StorageModule createStore();
}
