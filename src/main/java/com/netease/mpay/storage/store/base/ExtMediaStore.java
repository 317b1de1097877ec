/*
 * Keeps an encrypted StorageModule inside an image in the device's shared media. Entries are found
 * through MediaQuery by a media name built from a base, the package name and a digest of the store
 * name. A validator uses the timestamp in each display name to skip entries older than a given
 * install time and to rank candidates. saveStore embeds the ciphertext in a JPEG of the supplied
 * bitmap and writes it under a fresh timestamped display name; loadStore reads the matching entry,
 * extracts and decrypts the payload, and passes it to ModuleLoader with the subclass's
 * createStore. The cipher key is derived only from the store name.
 */
package com.netease.mpay.storage.store.base;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.netease.mpay.except.LoginException;
import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.media.MediaImage;
import com.netease.mpay.storage.store.base.media.MediaQuery;
import com.netease.mpay.storage.store.base.media.MediaWriter;
import com.netease.mpay.storage.store.base.media.MimeType;
import com.netease.mpay.widget.AesUtil;
import com.netease.mpay.widget.Base64Util;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Locale;

public abstract class ExtMediaStore extends EncryptedStore {

    public ExtMediaStore(Context context, String name, String displayBase, long timestamp) {
        super(context, name);
        // For example, base "b", package "a.c" and a non-empty name give "b.a.c.<Base64 digest of
        // name>"; an empty part is skipped together with its dot.
        StringBuilder builder = new StringBuilder(displayBase);
        try {
            this.packageName = context.getPackageName();
        } catch (Throwable thr) {
            Logger2.logException(thr);
        }
        if (!TextUtils.isEmpty(this.packageName)) {
            builder.append(".");
            builder.append(this.packageName);
        }
        if (!TextUtils.isEmpty(name)) {
            builder.append(".");
            builder.append(Base64Util.encode(Base64Util.digest(name.getBytes())));
        }
        mediaName = builder.toString();
        // The timestamp is a lower bound; zero or less accepts every entry.
        legacyStore = new MediaNameValidator(timestamp);
    }

    public ExtMediaStore(Context context, String name, String displayBase, String contentDisplayNameOfLastInstall) {
        // A display name that is empty or has no parsable timestamp yields 0, which turns the age
        // filter off.
        this(context, name, displayBase, new MediaName(contentDisplayNameOfLastInstall).timestamp);
        Logger2.d("ExtMedia: init " + "ExtMedia with contentDisplayNameOfLastInstall - " + contentDisplayNameOfLastInstall);
    }

    private String packageName;
    private final String mediaName;
    private final MediaNameValidator legacyStore;

    private static class MediaNameValidator implements MediaQuery.Validator {

        MediaNameValidator(long timestampSinceLastInstall) {
            this.timestampSinceInstall = timestampSinceLastInstall;
        }

        private final long timestampSinceInstall;

        @Override
        public boolean isValid(String contentDisplayName) {
            // With a threshold of 100, "N99.x" is rejected and "N100.x" accepted; an unparsable
            // name reads as 0 and is rejected.
            final boolean valid = this.timestampSinceInstall <= 0 || new MediaName(contentDisplayName).timestamp >= this.timestampSinceInstall;
            Logger2.d("ExtMedia: " + String.format(Locale.CHINA, "%s (timestampSinceLastInstall = %d) is valid ? %b", contentDisplayName, this.timestampSinceInstall, valid));
            return valid;
        }

        @Override
        public int compare(String contentDisplayName1, String contentDisplayName2) {
            // An empty first name ranks below the other; otherwise names are ordered by parsed
            // timestamp only, so equal timestamps tie.
            if (TextUtils.isEmpty(contentDisplayName1)) {
                Logger2.d("ExtMedia: " + String.format("compare(%s, %s) = -1", contentDisplayName1, contentDisplayName2));
                return -1;
            }
            final MediaName mediaName1 = new MediaName(contentDisplayName1);
            final MediaName mediaName2 = new MediaName(contentDisplayName2);
            final long timestamp1 = mediaName1.timestamp;
            final long timestamp2 = mediaName2.timestamp;
            if (timestamp1 > timestamp2) {
                Logger2.d("ExtMedia: " + String.format("compare(%s, %s) = 1", contentDisplayName1, contentDisplayName2));
                return 1;
            }
            if (timestamp1 == timestamp2) {
                Logger2.d("ExtMedia: " + String.format("compare(%s, %s) = 0", contentDisplayName1, contentDisplayName2));
                return 0;
            }
            Logger2.d("ExtMedia: " + String.format("compare(%s, %s) = -1", contentDisplayName1, contentDisplayName2));
            return -1;
        }
    }

    // Display names look like "N<timestamp>.<media name>"
    private static class MediaName {

        public static String buildDisplayName(String mediaName) {
            return "N" + System.currentTimeMillis() + "." + mediaName;
        }

        private MediaName(String contentDisplayName) {
            if (TextUtils.isEmpty(contentDisplayName)) {
                return;
            }

            try {
                String[] items = contentDisplayName.split("\\.");
                if (items.length > 1) {
                    // The first dot-separated part minus its leading letter is the timestamp, so
                    // "N123.b" gives 123; a name without a dot or with a non-numeric part keeps 0.
                    String timestampStr = items[0].substring(1);
                    this.timestamp = Long.parseLong(timestampStr);
                }
            } catch (NullPointerException npe) {
                Logger2.logException(npe);
            } catch (NumberFormatException e) {
                Logger2.logException(e);
            }
        }

        /**
         * Milliseconds read from the display name, 0 when absent or unparsable.
         */
        long timestamp;
    }

    private byte[] readMedia() {
        try {
            ContentResolver cr = this.context.getContentResolver();
            MediaQuery.Result file = new MediaQuery(cr).find(mediaName, legacyStore);
            ParcelFileDescriptor pfd = null;
            if (file != null && file.uri != null) {
                // Opens a read-only descriptor for the entry the query returned.
                pfd = cr.openFileDescriptor(file.uri, "r", null);
            }
            if (pfd != null) {
                try {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    FileInputStream fis = new FileInputStream(fd);
                    try {
                        // The payload is embedded in the image bytes, so extract pulls it out; the
                        // nested finally blocks close the stream and then the descriptor.
                        byte[] data = new byte[fis.available()];
                        fis.read(data);
                        return MediaImage.extract(data);
                    } finally {
                        fis.close();
                    }
                } finally {
                    pfd.close();
                }
            }
        } catch (Throwable thr) {
            // Any failure, like no match, ends in null.
            Logger2.logException(thr);
        }
        return null;
    }

    private void deleteMedia() {
        try {
            ContentResolver cr = this.context.getContentResolver();
            // Queries again after each delete so that every entry passing the validator is
            // removed; the loop ends when the query finds none.
            while (true) {
                MediaQuery qm = new MediaQuery(cr);
                MediaQuery.Result file = qm.find(mediaName, legacyStore);
                if (file != null && file.uri != null) {
                    int deleted = cr.delete(file.uri, null, null);
                    Logger2.d("ExtMedia: " + String.format(Locale.CHINA, "removeFile in ExtMedia: %s, (%d)", file.uri, deleted));
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            Logger2.logException(e);
        }
    }

    protected StorageModule loadStore(boolean networkAvailable) throws LoginException {
        byte[] rawData = readMedia();
        // Unlike the file store, media data is always decrypted, and only with the name-derived
        // key.
        byte[] bytes = decrypt(rawData);

        ModuleLoader.LoadContext lc = new ModuleLoader.LoadContext(this.context, this.name);

        StorageModule store = new ModuleLoader() {
            @Override
            public StorageModule create(ModuleLoader.LoadContext lc) {
                return createStore();
            }
        }.parse(bytes, lc, networkAvailable);
        Logger2.trace("ExtMedia: getStore from ExtMedia", new Object[]{store});
        return store;
    }

    public byte[] encrypt(byte[] original) {
        // The key is the Base64 digest of the store name, so both directions need a non-null name
        // and involve no StoreKeys lookup.
        return super.encryptWithKey(original, Base64Util.encode(Base64Util.digest(this.name.getBytes())));
    }

    public byte[] decrypt(byte[] raw) {
        return super.decryptWithKey(raw, Base64Util.encode(Base64Util.digest(this.name.getBytes())));
    }

    public boolean mediaExists() {
        try {
            ContentResolver cr = this.context.getContentResolver();
            MediaQuery.Result file = new MediaQuery(cr).find(mediaName, legacyStore);
            // An entry counts as present once the query returns a URI; opening it only checks it
            // can be read, and a failed open is caught and gives false.
            if (file != null && file.uri != null) {
                ParcelFileDescriptor pfd = cr.openFileDescriptor(file.uri, "r", null);
                if (pfd != null) {
                    pfd.close();
                }
                return true;
            }
        } catch (Throwable thr) {
            Logger2.logException(thr);
        }

        return false;
    }

    public MediaQuery.Result queryMedia(String contentDisplayName) {
        MediaQuery qm = new MediaQuery(this.context.getContentResolver());
        // An empty display name reuses the timestamp filter; otherwise only that exact name is
        // valid, and compare returns -1 when its second argument is that name and 1 in every other
        // case.
        MediaQuery.Validator contentDisplayNameValidator = TextUtils.isEmpty(contentDisplayName) ? legacyStore : new MediaQuery.Validator() {
            @Override
            public boolean isValid(String cd) {
                return TextUtils.equals(contentDisplayName, cd);
            }

            @Override
            public int compare(String cd1, String cd2) {
                return TextUtils.equals(contentDisplayName, cd2) ? -1 : 1;
            }
        };
        return qm.find(mediaName, contentDisplayNameValidator);
    }

    protected void saveStore(StorageModule store, BitmapEntry bm) throws LoginException {
        Logger2.trace("ExtMedia: saveStore to ExtMedia", new Object[]{store});
        // A null store writes nothing; the encrypted bytes go into a new image entry.
        if (store != null) {
            byte[] data = store.toBytes();
            this.saveImage(this.encrypt(data), bm);
        }
    }

    protected void removeStore() {
        Logger2.d("ExtMedia: removeStore to ExtMedia");
        this.deleteMedia();
    }

    private void saveImage(byte[] data, BitmapEntry bm) {
        // Without a bitmap nothing is written, since the data needs an image to carry it.
        if (bm != null && bm.image != null) {
            MediaImage mi = new MediaImage(MimeType.IMAGE_JPEG, bm.image);
            MediaWriter mw = new MediaWriter(this.context, mi.embed(data), "/NetEaseGame",
                    MediaName.buildDisplayName(mediaName));
            mw.write();
        }
    }

    /**
     * Supplies the module instance that ModuleLoader.parse requests through create.
     */
    protected abstract StorageModule createStore();
}
