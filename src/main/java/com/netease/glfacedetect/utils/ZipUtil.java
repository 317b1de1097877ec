/*
 * Writes a file or directory tree into a zip archive: zipDirectory opens the output and addToZip
 * walks the tree recursively, adding one entry per file.
 */
package com.netease.glfacedetect.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * The archive is closed even on failure, but a partly written file is left at zipPath.
     */
    public static void zipDirectory(String srcPath, String zipPath) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            addToZip(srcPath, zip);
            zip.finish();
        } finally {
            zip.close();
        }
    }

    private static void addToZip(String srcPath, ZipOutputStream zip) throws IOException {
        if (zip == null)
            return;
        File file = new File(srcPath);
        if (file.isFile()) {
            // Entries use only the file's name, so nested files land at the archive root and two
            // files with the same name make putNextEntry throw.
            ZipEntry zipEntry = new ZipEntry(file.getName());
            BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
            try {
                zip.putNextEntry(zipEntry);
                byte[] buff = new byte[4096];
                int count;
                while ((count = bi.read(buff)) != -1) {
                    zip.write(buff, 0, count);
                }
                zip.closeEntry();
            } finally {
                bi.close();
            }
        } else {
            String[] nodeList = file.list();
            if (nodeList == null) {
                // A missing path or unreadable directory lands here, since it is neither a file
                // nor listable.
                throw new IOException("cannot list " + file.getPath());
            }
            if (nodeList.length <= 0) {
                // An empty directory is kept as an entry named by its full source path plus a
                // separator.
                ZipEntry zipEntry = new ZipEntry(srcPath + File.separator);
                zip.putNextEntry(zipEntry);
                zip.closeEntry();
            }
            for (int i = 0; i < nodeList.length; i++)
                addToZip(srcPath + File.separator + nodeList[i], zip);
        }
    }
}
