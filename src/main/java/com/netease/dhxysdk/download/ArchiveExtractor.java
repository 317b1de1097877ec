/*
 * Unpacks downloaded ZIP archives into target folders on a worker thread and reports start,
 * progress, success, error and completion to a DownloadReporter under the symbol "compress".
 * startExtraction first sums the uncompressed entry sizes of every archive that has a
 * compressPath, then extracts those archives in array order, so progress is one fraction over all
 * of them. totalSize and doneSize are shared by both passes, and each successful extractFile
 * advances doneSize so the next archive's progress starts where the last one ended. When a
 * signature key is given, entry names and CRCs are checked against an RSA signature stored inside
 * the archive.
 */
package com.netease.dhxysdk.download;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveExtractor {
    // 解压工具类
    private int totalSize = 0;
    /**
     * Bytes of archives already extracted successfully in the current run; it is raised only after
     * an archive passes verification and is deleted.
     */
    private int doneSize = 0;
    private DownloadReporter reporter;

    ArchiveExtractor(DownloadReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * 根据路径获得压缩包内所有ZIP实体大小之和
     * @return 压缩包解压后总大小
     */
    private double sumEntrySizes(String downloadPath){
        // Sums ZipEntry.getSize over the archive's entries; if the archive can't be opened or
        // read, the exception is printed and whatever was summed so far is returned, which is zero
        // if opening failed.
        double total = 0;
        ZipFile archive = null;
        try {
            archive = new ZipFile(downloadPath);
            Enumeration entries = archive.entries();
            while( entries.hasMoreElements()){
                ZipEntry entry = (ZipEntry)entries.nextElement();
                total += entry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (archive != null){
                try {
                    archive.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return total;
    }

    /**
     * Reads downloadPath (the archive), compressPath (the output folder) and signatureKey from
     * params, and ends by reporting either success with index echoed as compressIndex, or an error
     * code.
     */
    private void extractFile(JSONObject params, int index) throws JSONException {
        String downloadPath = params.optString("downloadPath");
        String compressPath = params.optString("compressPath");
        String signatureKey = params.optString("signatureKey");
        File file = new File(downloadPath);
        File directory = new File(compressPath);
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        File verifyFile = null;
        String verifyPlain = null;
        try {
            if (!file.exists()){
                JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.CREATE_FILE);
                reporter.onError(jsonObject, "compress");
                return;
            }
            zipInputStream = new ZipInputStream(new FileInputStream(file));
            if (zipInputStream.available() == 0){
                JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.UNCOMPRESS);
                reporter.onError(jsonObject, "compress");
                return;
            }
            // Progress is cumulative across archives: with totalSize 1000 and 300 bytes done
            // earlier, the first 100 bytes here report (300+100)/1000 = 0.4.
            double extractSize = doneSize;
            List<String> plains = new ArrayList<>();
            List<File> written = new ArrayList<>();
            while (true) {
                ZipEntry entry = zipInputStream.getNextEntry();
                if (entry != null) {
                    String name = entry.getName();
                    if (entry.isDirectory()) {
                        // Directory entry names end in a slash, which is stripped before
                        // resolving, e.g. "res/img/" becomes "res/img".
                        name = name.substring(0, name.length() - 1);
                        File result = resolveEntry(directory, name);
                        if (!result.exists()) {
                            if (!result.mkdirs()) {
                                JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.CREATE_FILE);
                                reporter.onError(jsonObject, "compress");
                                break;
                            }
                        }
                    } else {
                        File result = resolveEntry(directory, name);
                        if (!result.exists()) {
                            // Parent folders are created on demand because a file entry can come
                            // before its directory entry, or without one.
                            if (!result.getParentFile().exists()) {
                                if (!result.getParentFile().mkdirs()) {
                                    JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.CREATE_FILE);
                                    reporter.onError(jsonObject, "compress");
                                    break;
                                }
                            }
                            if (!result.createNewFile()) {
                                JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.CREATE_FILE);
                                reporter.onError(jsonObject, "compress");
                                break;
                            }
                        }
                        // Only one output stream is open at a time: the previous entry's stream is
                        // closed here and the last one is closed in finally.
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        fileOutputStream = new FileOutputStream(result);
                        byte[] buffer = new byte[1024];
                        int length;
                        // Progress is posted once per 1 KB chunk; the reporter keeps only the
                        // newest queued progress message, so this does not pile up.
                        while ((length = zipInputStream.read(buffer)) != -1) {
                            extractSize += length;
                            JSONObject jsonObject = new JSONObject().put("compressProgress", extractSize/totalSize);
                            reporter.onProgress(jsonObject, "compress");
                            fileOutputStream.write(buffer, 0, length);
                            fileOutputStream.flush();
                        }
                        written.add(result);
                        if (name.contains("sign")) {
                            // the last entry so named is the signature; an earlier one is signed data
                            if (verifyPlain != null) plains.add(verifyPlain);
                            verifyFile = result;
                            // For entries a, sign1, b, sign2 in that order, plains ends as a,
                            // sign1 and b with their CRCs, and sign2 is the signature file. The
                            // CRC is read after the entry's data, so ZipInputStream has it even
                            // when it is stored after the data.
                            verifyPlain = name + entry.getCrc();
                        } else {
                            plains.add(name + entry.getCrc());
                        }
                    }
                } else {
                    // verifySignature itself rejects an empty key, so this check is what lets
                    // archives without a key through.
                    if (signatureKey.isEmpty() || verifySignature(signatureKey, verifyFile, plains)) {
                        // The archive is deleted only after a successful extraction; if the delete
                        // fails, the archive counts as an extraction error and doneSize is not
                        // advanced.
                        if (file.exists() && file.delete()) {
                            doneSize = (int) extractSize;
                            JSONObject jsonObject = new JSONObject().put("compressIndex", index);
                            reporter.onSuccess(jsonObject, "compress");
                        } else {
                            JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.UNCOMPRESS);
                            reporter.onError(jsonObject, "compress");
                        }
                    } else {
                        // Extracted files are removed, but created folders and the archive are
                        // left in place.
                        for (File f : written) {
                            f.delete();
                        }
                        JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.VERIFY);
                        reporter.onError(jsonObject, "compress");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an entry that resolveEntry rejects for pointing outside the
            // folder, is reported as UNCOMPRESS.
            JSONObject jsonObject = new JSONObject().put("errorCode", DownloadError.UNCOMPRESS);
            reporter.onError(jsonObject, "compress");
        } finally {
            try {
                if (zipInputStream != null) zipInputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts an entry only if its canonical path is the target folder or lies inside it. With
     * directory /data/out, "a/b.txt" resolves to /data/out/a/b.txt and passes, while "../x"
     * resolves to /data/x and throws. Appending the separator to the prefix stops a sibling such
     * as /data/outer from matching.
     */
    private File resolveEntry(File directory, String name) throws IOException {
        File result = new File(directory + "/" + name);
        String base = directory.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = result.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target directory: " + name);
        }
        return result;
    }

    /**
     * Verifies a SHA1withRSA signature over the sorted name+CRC strings joined with no separator.
     * Returns false for an empty key, no signature file, no signed entries, or any exception while
     * reading, decoding or verifying.
     */
    private boolean verifySignature(String key, File file, List<String> plains) {
        if (key.isEmpty()) return false;
        if (file == null) return false;
        if (plains.isEmpty()) return false;
        try {
            // Lines are joined without line breaks, so Base64 text wrapped across lines decodes as
            // one block.
            StringBuilder signText = readFile(file.getPath());
            StringBuilder plainText = new StringBuilder();
            // Sorting makes the signed text independent of entry order in the archive; it also
            // reorders the caller's list.
            Collections.sort(plains);
            for (String s: plains) {
                plainText.append(s);
            }
            byte[] keyBytes = key.getBytes();
            byte[] signBytes = signText.toString().getBytes();
            byte[] dataBytes = plainText.toString().getBytes();
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(keyBytes, Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(dataBytes);
            return signature.verify(Base64.decode(signBytes, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private StringBuilder readFile(String fileName) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            while((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            bufferedReader.close();
        }
        return sb;
    }

    /**
     * Returns at once while the work runs on a new thread; each call resets totalSize and doneSize
     * so progress starts from zero.
     */
    void startExtraction(JSONArray params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    reporter.onStart(jsonObject,"compress");
                    totalSize = 0;
                    doneSize = 0;
                    // Archives with an empty compressPath are skipped in both passes but keep
                    // their position i, which extractFile reports as compressIndex.
                    for (int i = 0; i < params.length(); i++) {
                        JSONObject param = params.optJSONObject(i);
                        String downloadPath = param.optString("downloadPath");
                        String compressPath = param.optString("compressPath");
                        if (!compressPath.isEmpty()) {
                            totalSize = (int) (totalSize + sumEntrySizes(downloadPath));
                        }
                    }
                    for (int i = 0; i < params.length(); i++) {
                        JSONObject param = params.optJSONObject(i);
                        String compressPath = param.optString("compressPath");
                        if (!compressPath.isEmpty()) {
                            extractFile(param, i);
                        }
                    }
                    JSONObject json = new JSONObject();
                    // Posted after every archive has been tried, whatever the results; the
                    // reporter drops it if an earlier error left it inactive.
                    reporter.onComplete(json, "compress");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
