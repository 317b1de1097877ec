/*
 * Produces device identifiers: the Android ID, a DRM-reported device ID, a digit string derived
 * from build property lengths, and a random GUID persisted in several places. The Android ID is
 * held in a static field. For two specific package names it is also kept encrypted in shared
 * preferences, and that cached copy is preferred over a fresh lookup. The GUID is read from system
 * settings, then an external-storage file, then the app's own preferences, and a new one is
 * written to all three only when every store is empty.
 */
package com.netease.epay.brick.dfs.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.epay.brick.dfs.DFSLog;
import com.netease.epay.brick.dfs.utils.SharedPreferencesUtil;
import com.netease.epay.brick.shareid.en.Encrypt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.UUID;

public class IdentifierHelper {

    /**
     * Process-wide cache. An empty value counts as not cached, so an empty Android ID is looked up
     * again on every call.
     */
    private static String sAndroidID;

    private static final String GUID_FILE = ".GUID_uuid";
    private static final String GUID_KEY = "GUID_uuid";

    public static String getAndroidID(Context context) {

        if (!TextUtils.isEmpty(sAndroidID)) {
            return sAndroidID;
        }
        if (context == null) {
            return "";
        }

        // Key material is the package name followed by the device name, for example
        // "com.netease.epay" and "generic" give "com.netease.epaygeneric", so a change of either
        // gives a different key.
        String keyBase = context.getPackageName() + Build.DEVICE;

        if (shouldCache(context)) {
            byte[] key = Encrypt.md5Encode(keyBase);
            if (key != null) {
                String cipher = SharedPreferencesUtil.readString(context, "ANDROID_ID", null);
                // A stored value that decodes to an empty string is not used; the method falls
                // through to the system lookup and rewrites the cache.
                if (!TextUtils.isEmpty(cipher)) {
                    byte[] plain = Encrypt.aesDecode(Encrypt.b64Decode(cipher), key
                            , com.netease.epay.brick.shareid.en.Encrypt.bitwiseOr(com.netease.epay.brick.shareid.en.Encrypt.results,
                                    com.netease.epay.brick.shareid.en.Encrypt.generateRandomIV()));
                    if (plain != null) {
                        String value = new String(plain);
                        if (!TextUtils.isEmpty(value)) {
                            sAndroidID = value;
                            return sAndroidID;
                        }
                    }
                }
            }
        }


        sAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ID and this one specific value are both turned into an empty string, so
        // callers never receive either.
        if (sAndroidID == null || "9774d56d682e549c".equals(sAndroidID)) {
            sAndroidID = "";
        }

        if (shouldCache(context)) {
            byte[] key = Encrypt.md5Encode(keyBase);
            if (key != null) {
                // The cache is rewritten after every system lookup, including when the ID is
                // empty.
                byte[] cacheByte = Encrypt.aesEncode(sAndroidID == null ? "".getBytes() : sAndroidID.getBytes(),
                        key, com.netease.epay.brick.shareid.en.Encrypt.bitwiseOr(com.netease.epay.brick.shareid.en.Encrypt.results, com.netease.epay.brick.shareid.en.Encrypt.generateRandomIV()));
                if (cacheByte != null) {
                    SharedPreferencesUtil.writeString(context, "ANDROID_ID", Encrypt.b64(cacheByte));
                }
            }
        }

        return sAndroidID;
    }

    /**
     * Caching is limited to two exact package names. Every other app, and a null context, skips
     * both the read and the write of the encrypted preference.
     */
    private static boolean shouldCache(Context context) {

        if (context == null) {
            return false;
        }

        String name = context.getPackageName();
        return TextUtils.equals(name, "com.netease.epay.libs") || TextUtils.equals(name, "com.netease.epay");
    }

    @Deprecated
    public static String getWidevineID(Context context) {
        return getWidevineID();
    }

    /**
     * Tries a DRM scheme by its first UUID and, only if that construction fails, a second one;
     * construction errors are swallowed. Returns an empty string when neither scheme opens or the
     * property is null.
     */
    public static String getWidevineID() {
        UUID wideWinUID = new UUID(-1301668207276963122L, -6645017420763422227L);
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(wideWinUID);
        } catch (Exception e) {

        }

        if (mediaDrm == null) {
            try {
                UUID fallbackUuid = new UUID(-2129748144642739255L, 8654423357094679310L);
                mediaDrm = new MediaDrm(fallbackUuid);
            } catch (Exception e) {

            }
        }

        String value = "";
        if (mediaDrm != null) {
            try {
                byte[] uniqueIdBytes = mediaDrm.getPropertyByteArray("deviceUniqueId");
                if (uniqueIdBytes != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte i : uniqueIdBytes) {
                        // Formats each signed byte as two lowercase hex digits, so the bytes 0x0a
                        // and -1 give "0aff".
                        sb.append(String.format("%02x", i));
                    }
                    value = sb.toString();
                }
            } catch (Exception e) {
                DFSLog.print(e);

            } catch (Error e) {
                DFSLog.print(e);
            } finally {
                // Once the object is opened it is released in every case, including when reading
                // the property throws.
                mediaDrm.release();
            }
        }
        return value;
    }

    /**
     * Each term is a length modulo 10, so it is a single decimal digit. The leading empty string
     * makes the whole expression string concatenation, so 15 digits are appended in order rather
     * than summed. For example, a BOARD of "msm8998" contributes 7, and the result changes
     * whenever any of these build strings changes length.
     */
    public static String getPseudoID() {
        return "" + Build.BOARD.length() % 10 + Arrays.deepToString(Build.SUPPORTED_ABIS).length() % 10 +
               Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
               Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.BRAND.length() % 10 +
               Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.BOOTLOADER.length() % 10 +
               Build.HARDWARE.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
               Build.USER.length() % 10;
    }

    /**
     * The first non-empty source wins and is returned without being copied into the other stores.
     * A new random UUID is generated only when all three are empty or null, and it is saved to
     * every store that accepts the write.
     */
    public static String getGUID(Context context) {

        String guid = getUuidFromSystemSettings(context);

        if (TextUtils.isEmpty(guid)) {
            guid = getUuidFromExternalStorage(context);
        }

        if (TextUtils.isEmpty(guid)) {
            guid = getUuidFromSharedPreferences(context);
        }

        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            DFSLog.print("Generate uuid by random: " + guid);
            saveUuidToSharedPreferences(context, guid);
            saveUuidToSystemSettings(context, guid);
            saveUuidToExternalStorage(context, guid);
        }

        return guid;
    }

    private static String getUuidFromSystemSettings(Context context) {

        if (context == null) {
            return "";
        }

        // Returns null when the key has never been written; getGUID treats null and empty alike.
        String value = Settings.System.getString(context.getContentResolver(), GUID_KEY);
        DFSLog.print("Get uuid from system settings: " + value);
        return value;
    }

    private static void saveUuidToSystemSettings(Context context, String uuid) {

        if (context == null) {
            return;
        }

        // From Android 6.0 on, writing system settings needs the app to be allowed to modify them.
        // Without that permission the GUID is kept only in the other stores.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                //没有WRITE_SETTINGS权限
                DFSLog.print("android.permission.WRITE_SETTINGS not granted");
                return;
            }
        }

        try {

            Settings.System.putString(context.getContentResolver(), GUID_KEY, uuid);
            DFSLog.print("Save uuid to system settings: " + uuid);
        } catch (Exception e) {
            DFSLog.print(e);
        }

    }

    private static String getUuidFromExternalStorage(Context context) {
        if (context == null) {
            return "";
        }

        String uuid = "";
        File guidExternalFile = getGuidFile(context);
        if (guidExternalFile != null) {
            // A missing file throws and yields an empty string. An empty file makes readLine
            // return null, which getGUID also treats as absent.
            try (BufferedReader reader = new BufferedReader(new FileReader(guidExternalFile))){
                uuid = reader.readLine();
            } catch (Exception e) {
                DFSLog.print(e);
            }
        }

        DFSLog.print("Get uuid from external storage: " + uuid);
        return uuid;
    }

    private static void saveUuidToExternalStorage(Context context, String uuid) {
        if (context == null) {
            return;
        }

        File guidExternalFile = getGuidFile(context);
        if (guidExternalFile == null) {
            DFSLog.print("UUID file in external storage is null");
            return;
        }

        // Opening the FileWriter creates the file or truncates an existing one, so the GUID
        // replaces any earlier content. Errors such as a missing directory are only logged.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(guidExternalFile))){
            if (!guidExternalFile.exists()) {
                guidExternalFile.createNewFile();
            }
            writer.write(uuid);
            writer.flush();
            DFSLog.print("Save uuid to external storage: " + uuid);
        } catch (Exception e) {
            DFSLog.print(e);
        }

    }

    /**
     * Returns "<external storage root>/Android/.GUID_uuid" or null, and null makes both reader and
     * writer skip the file. Before Android 6.0 only the mount state is checked; from 6.0 up to 10
     * the storage write permission must also be granted.
     */
    private static File getGuidFile(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // from Android 11 on the file is not used at all
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    && context != null && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return new File(Environment.getExternalStorageDirectory(), "Android/" + GUID_FILE);
                }
            }
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return new File(Environment.getExternalStorageDirectory(), "Android/" + GUID_FILE);
            }
        }
        return null;
    }

    private static void saveUuidToSharedPreferences(Context context, String uuid) {
        if (context == null) {
            return;
        }

        // apply() writes asynchronously, so the file may lag the in-memory
        // value.
        context.getSharedPreferences("GUID", Context.MODE_PRIVATE)
                .edit()
                .putString("uuid", uuid)
                .apply();
        DFSLog.print("Save uuid to shared preferences: " + uuid);
    }


    /**
     * Reads the same "GUID" preferences file and "uuid" key that saveUuidToSharedPreferences
     * writes, defaulting to an empty string.
     */
    private static String getUuidFromSharedPreferences(Context context) {

        if (context == null) {
            return "";
        }
        String guid = context.getSharedPreferences("GUID", Context.MODE_PRIVATE)
                .getString("uuid", "");
        DFSLog.print("Get uuid from shared preferences: " + guid);
        return guid;
    }
}
