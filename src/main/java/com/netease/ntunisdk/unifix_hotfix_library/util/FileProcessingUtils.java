/*
 * Provides static helpers for Java serialization, JSON files, plain text, copying, path joining
 * and recursive deletion. Every method except deleteRecursively is static synchronized, so these
 * calls share the class lock and run one at a time across threads, even on unrelated files. I/O
 * and JSON errors are printed, logged and turned into null or false returns. The JSON readers
 * build on readFileToString and writeJson on writeString, so text is read as UTF-8 with line
 * breaks dropped.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件操作工具类
 *
 * @noinspection ResultOfMethodCallIgnored, UnusedReturnValue
 */
public final class FileProcessingUtils {

    private static final String TAG = "FIleProcessingUtils";

    public static synchronized File getFileFromPaths(String... filePaths) {
        // joinPaths leaves a trailing separator, e.g. ("a", "b") becomes "a/b/", which
        // java.io.File normalizes to the path a/b.
        String strPath = joinPaths(filePaths);
        return new File(strPath);
    }

    /**
     * Returns null on an I/O or class-loading error. The stream is closed here whether or not the
     * read succeeds.
     */
    public static synchronized Object readObject(InputStream inputStream) {
        Object dataObject = null;
        try (inputStream) {
            // The ObjectInputStream constructor reads the stream header, so an empty or
            // non-serialized stream fails here with an IOException and null is returned.
            ObjectInputStream ois = new ObjectInputStream(inputStream);
            dataObject = ois.readObject();
            inputStream.close();
            ois.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "readObject: " + e.getMessage());
        }
        return dataObject;
    }

    private static synchronized Object readObjectFromFile(String filePath) {
        return readObjectFromFile(new File(filePath));
    }

    private static synchronized Object readObjectFromFile(File file) {
        Object dataObject = null;
        try {
            // A missing file raises FileNotFoundException, caught to return null; an opened stream
            // goes to readObject, which closes it.
            FileInputStream fis = new FileInputStream(file);
            dataObject = readObject(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    private static synchronized Object getValueFromJson(JSONObject mainObj, String key) {
        LogUtil.i(TAG, "getStringValueFromJson");
        if (mainObj == null) {
            return null;
        }
        Object object = null;
        // A null object and an absent key both give null; a JSONException from get is logged and
        // also gives null.
        if (mainObj.has(key)) {
            try {
                object = mainObj.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getStringValueFromJson JSONException: " + e.getMessage());
            }
        }
        return object;
    }

    private static synchronized Boolean getBooleanFromJson(JSONObject mainObj, String key) {
        return (Boolean) getValueFromJson(mainObj, key);
    }

    private static synchronized int getIntFromJson(JSONObject mainObj, String key) {
        Object object = getValueFromJson(mainObj, key);
        // -1 stands for a missing key, so a stored -1 reads the same as absence; a present value
        // is unboxed through an Integer cast.
        if (object == null) {
            return -1;
        } else {
            return (int) object;
        }
    }

    public static synchronized String getStringFromJson(JSONObject mainObj, String key) {
        Object object = getValueFromJson(mainObj, key);
        if (object == null) {
            return null;
        }
        return (String) object;
    }

    private static synchronized JSONArray readJsonArray(File file) {
        String jsonString = readFileToString(file);
        // A missing, unreadable or empty file gives null before parsing; malformed JSON gives null
        // after its stack trace is printed.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static synchronized JSONObject readJsonObject(File file) {
        LogUtil.i(TAG, "readJSONObjectFile");
        String jsonString = readFileToString(file);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static synchronized boolean writeJson(File file, JSONObject jsonObject) {
        // The compact text from JSONObject.toString goes through writeString, which replaces the
        // file's content.
        return writeString(file, jsonObject.toString());
    }

    public static synchronized String readFileToString(File file) {
        // A missing file gives null, while an existing empty file gives an empty string.
        if (!file.exists()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            // readLine strips line terminators and none are re-added, so a file holding a, a
            // newline, then b reads back as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "readStrFromFile IOException: " + e.getMessage());
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    private static synchronized boolean writeObject(File file, Object object) {
        LogUtil.e(TAG, "writeObject");
        boolean result = true;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // One serialized object replaces any existing content; anything not Serializable in
            // the object graph raises an IOException and makes the result false.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            fos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "writeObject: " + e.getMessage());
            result = false;
        }
        return result;
    }

    public static synchronized boolean writeString(File file, String string) {
        LogUtil.i(TAG, "writeString");
        // A null or empty string returns false before the file is opened, so the file keeps its
        // old content.
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        boolean result = true;
        FileWriter fw = null;
        try {
            // FileWriter truncates the file and encodes with the platform default charset, which
            // is UTF-8 on Android and matches readFileToString.
            fw = new FileWriter(file);
            fw.write(string);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LogUtil.e(TAG, "writeString: " + ex.getMessage());
                }
            }
        }
        return result;
    }

    public static synchronized boolean copyFile(File fileFrom, File fileTo) {
        LogUtil.i(TAG, "copyFile fileFrom: " + fileFrom.getAbsolutePath() + "  fileTo: " + fileTo.getAbsolutePath());
        boolean result = true;
        // Returns false when the source is missing or the target has no parent path; missing
        // parent directories are created first.
        if (!fileFrom.exists()) {
            return false;
        }
        File dirTo = fileTo.getParentFile();
        if (dirTo == null) {
            return false;
        }
        if (!dirTo.exists()) {
            boolean dirCreateResult = dirTo.mkdirs();
            if (!dirCreateResult) {
                return false;
            }
        }
        // The target is created or truncated, then filled in 1 KB chunks; on an I/O error false is
        // returned and the target may hold a partial copy.
        try (FileInputStream fis = new FileInputStream(fileFrom); FileOutputStream fos = new FileOutputStream(fileTo)) {
            byte[] buf = new byte[1024];
            int i;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "copyFile IOException : " + e.getMessage());
            result = false;
        }
        return result;
    }

    private static synchronized boolean copyDirectory(File dirFrom, File dirTo, HashSet<String> blackFileSet) {
        LogUtil.i(TAG, "copyFile dirFrom: " + dirFrom.getAbsolutePath() + "  dirTo: " + dirTo.getAbsolutePath());
        boolean result = true;
        File[] files = dirFrom.listFiles();
        if (files == null) {
            return false;
        }
        // mkdirs returns false when dirTo already exists, so the target directory must not exist
        // beforehand.
        boolean mkResult = dirTo.mkdirs();
        if (!mkResult) {
            return false;
        }
        // Only direct children are copied, each through copyFile. Names in blackFileSet are
        // skipped, and a null set skips none. The first failing copy stops the loop and leaves
        // earlier copies in place.
        for (File file : files) {
            if (blackFileSet != null && blackFileSet.contains(file.getName())) {
                continue;
            }
            File targetFile = new File(dirTo, file.getName());
            if (!copyFile(file, targetFile)) {
                return false;
            }
        }
        return result;
    }

    /**
     * Consumes is and closes it.
     */
    public static synchronized boolean writeStreamToFile(File fileTo, InputStream is) {
        boolean result = true;
        // Existing content of fileTo is replaced; its parent directory must already exist, as none
        // is created here.
        try (is; FileOutputStream fos = new FileOutputStream(fileTo)) {
            byte[] buf = new byte[1024];
            int i;
            while ((i = is.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static synchronized String joinPaths(String... paths) {
        StringBuilder joinedPath = new StringBuilder();
        // Every part, including the last, gets a separator appended; no arguments give an empty
        // string.
        for (String path : paths) {
            joinedPath.append(path).append(File.separator);
        }
        return joinedPath.toString();
    }

    /**
     * 删除文件/文件夹
     */
    public static boolean deleteRecursively(final File file) {
        if (!file.exists()) {
            return true;
        }
        // Children are removed depth-first before the directory itself. The first child that
        // cannot be deleted stops the walk with false and leaves the remaining entries. A null
        // listing is treated as no children, so the final delete decides the result.
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursively(new File(file, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }
}
