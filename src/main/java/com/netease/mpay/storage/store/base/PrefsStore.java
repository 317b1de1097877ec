/*
 * Base for stores backed by private SharedPreferences, one file per store name, named from a
 * resource prefix plus a digest of the name. Subclasses read through getString and getInt and
 * write through edit, which runs the caller's changes and then saves them. migratePrefsFile moves
 * an older file into this naming scheme.
 */
package com.netease.mpay.storage.store.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.widget.Base64Util;

import java.io.File;

public abstract class PrefsStore extends ContextStore {

    /**
     * Callback that puts changes on the editor; edit saves them afterwards.
     */
    public interface EditorAction {
        void editPrefs(SharedPreferences.Editor editor);
    }

    protected PrefsStore(Context sharedContext, String name, int filenameKeyRes) {
        super(sharedContext, name);
        this.filenameKeyRes = filenameKeyRes;
    }

    private SharedPreferences prefs;
    private final int filenameKeyRes;

    protected SharedPreferences getPrefs() {
        // Opened once and cached; the file name depends only on the store name and the prefix
        // resource.
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsFileName(context, name, filenameKeyRes), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    // Renames an old preferences file to the name-specific one, unless the target already exists
    protected static void migratePrefsFile(Context sharedContext, String name, int filenameKeyRes, String srcFilename) {
        String path;
        try {
            // Preferences files live in shared_prefs next to the files folder; a null files folder
            // ends the migration.
            path = sharedContext.getFilesDir().getParent() + "/shared_prefs/";
        } catch (NullPointerException e) {
            Logger2.logException(e);
            return;
        }
        File srcFile = new File(path + srcFilename + ".xml");
        File dstFile = new File(path + prefsFileName(sharedContext, name, filenameKeyRes) + ".xml");
        if (srcFile.exists() && !dstFile.exists()) {
            srcFile.renameTo(dstFile);
        }

    }

    // A file name holds no path separator, which the Base64 of the digest may give.
    private static String prefsFileName(Context sharedContext, String name, int filenameKeyRes) {
        // For example, prefix "p" and a digest whose Base64 is "ab/c" give the file name "pab_c".
        return PluginFacade.getText(sharedContext, filenameKeyRes) + Base64Util.encode(Base64Util.digest(name.getBytes())).replace('/', '_');
    }

    protected String getString(String key) {
        // A missing key reads as "", the same as a stored empty string.
        return getPrefs().getString(key, "");
    }

    protected int getInt(String key, int defaultVal) {
        return getPrefs().getInt(key, defaultVal);
    }

    protected void edit(EditorAction action) {
        SharedPreferences.Editor editor = getPrefs().edit();
        action.editPrefs(editor);
        try {
            if (Base64Util.supportsApply()) {
                // apply saves in the background where supported, and commit saves synchronously
                // otherwise; failures are only logged.
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Throwable thr) {
            Logger2.logException(thr);
        }
    }

    public byte[] encrypt(byte[] original) {
        // Unlike the external stores, encryption is handed entirely to StorageUtils.
        return com.netease.mpay.storage.StorageUtils.encrypt(original, context, name);
    }
}
