package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Skin package files. A skin file is the package itself, or, when a data package is named, a zip that holds the
 * package under that name; either way the package is put into the app's skin folder.
 */
public class PluginFileUtils {
    /** The app's skin folder. */
    public static String spliceSkinPath(Context context) {
        File dir = new File(context.getFilesDir(), "ngplugin/skin");
        dir.mkdirs();
        return dir.getPath();
    }

    /** The package's path in dir, null when the file has none. */
    public static String unzip(String file, String dir, String dataPackage) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return extract(in, new File(file).getName(), dir, dataPackage);
        }
    }

    /** The same for a skin file in the app's assets. */
    public static String unzipCopyFromAssets(Context context, String asset, String dir, String dataPackage)
            throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            return extract(in, asset, dir, dataPackage);
        }
    }

    private static String extract(InputStream in, String name, String dir, String dataPackage) throws IOException {
        if (dataPackage == null) {
            File out = new File(dir, new File(name).getName());
            copy(in, out);
            return out.getPath();
        }
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().equals(dataPackage)) {
                File out = new File(dir, new File(dataPackage).getName());
                copy(zip, out);
                return out.getPath();
            }
        }
        return null;
    }

    private static void copy(InputStream in, File out) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        }
    }
}
