/*
 * Stand-in for the downloader SDK (com.dev.downloader): one file of a job ({"targeturl","filepath","size","md5" or
 * "hash"}, "NotMD5" for none). The file downloads into tmpfilepath, which a later job resumes, and is renamed to
 * filepath once whole.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

public class DownFile {
    public String targeturl;
    public String filepath;
    public String tmpfilepath;
    public long size;
    public String md5;
    public short index;

    public static DownFile newInstance(BaseModel model, JSONObject json, short index) {
        DownFile file = new DownFile();
        file.index = index;
        file.targeturl = json.optString("targeturl");
        file.filepath = json.optString("filepath");
        file.tmpfilepath = file.filepath + "." + Integer.toHexString(file.targeturl.hashCode()) + ".tmp";
        try {
            file.size = Long.parseLong(json.optString("size", "0").trim());
        } catch (NumberFormatException e) {
            file.size = 0;
        }
        String md5 = json.optString("md5");
        if (TextUtils.isEmpty(md5)) {
            md5 = json.optString("hash");
        }
        file.md5 = "NotMD5".equals(md5) ? "" : md5;
        return file;
    }

    /** The whole file is there: of the given size, when one is given. */
    public boolean dlFinished() {
        File file = new File(filepath);
        return file.isFile() && (size <= 0 || file.length() == size);
    }

    /** A part of the file is there, to resume. */
    public boolean dlParted() {
        return tmpFileLength() > 0;
    }

    public long tmpFileLength() {
        File tmp = new File(tmpfilepath);
        return tmp.isFile() ? tmp.length() : 0;
    }
}
