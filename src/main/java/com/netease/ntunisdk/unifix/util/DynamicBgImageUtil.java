/*
 * Picks a background image source (a source set for so-library patching, then one set at runtime,
 * then the UNIFIX_BACKGROUND_PICTURE SDK property), turns it into a local file path, and stores it
 * in backgroundPicturePath for later drawable creation. Sources starting with "http" go through
 * downloadBgImage, which keeps one copy per URL under an MD5 file name and revalidates it with an
 * ETag request. That copy is then downscaled to the screen size by compressBgImage into a sibling
 * "_adaptation" file. The setters must run before loadBgImage, and loadBgImage before
 * createBackgroundDrawable or getDynamicBackgroundPicture, because those read only the static
 * fields it fills.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

public final class DynamicBgImageUtil {

    /**
     * SDK property key read by loadBgImage as the last fallback source.
     */
    public static final String KEY_BACKGROUND_PICTURE = "UNIFIX_BACKGROUND_PICTURE";

    private static final String LOG_TAG = "DynamicBgImageUtil";
    private static final String URL_TAG_KEY = "url_tag";
    private static final String ETAG_KEY = "etag";
    /**
     * Absolute path of the resolved image, written only by loadBgImage; stays null until a source
     * resolves to an existing or downloaded file.
     */
    public static String backgroundPicturePath;
    /**
     * Single ETag record in the cache directory; it holds one URL-hash/ETag pair, so each write
     * replaces the previous URL's entry.
     */
    private static final String ETAG_CACHE_FILE = "cached_etag.info";
    /**
     * Appended to the downloaded file's name to form the name of its screen-fitted copy.
     */
    private static final String ADAPTATION_SUFFIX = "_adaptation";

    /**
     * Runtime-set image source (URL or local path); loadBgImage uses it when no so-fix image
     * applies.
     */
    private static String dynamicBgImage;

    // so补丁修复专用的背景图, 优先级高
    private static String soFixBgImage;

    /**
     * Two-byte start-of-image and end-of-image markers compared by isJpeg.
     */
    private static final byte[] JPEG_START_MARKER = {(byte) 0xFF, (byte) 0xD8};
    private static final byte[] JPEG_END_MARKER = {(byte) 0xFF, (byte) 0xD9};

    /**
     * Decodes the file at backgroundPicturePath each call; returns null when no path was resolved
     * or decoding throws, so callers must handle a missing background.
     */
    public static BitmapDrawable createBackgroundDrawable(Context context) {
        try {
            if (backgroundPicturePath == null) {
                return null;
            }

            return new BitmapDrawable(context.getResources(), backgroundPicturePath);

        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(LOG_TAG, "e: " + e);
        }

        return null;
    }

    public static String getDynamicBgImage() {
        return dynamicBgImage;
    }

    /**
     * Reports a file as JPEG only when the first two bytes and the last two bytes match the
     * markers; any exception yields false, which makes compressBgImage write PNG.
     */
    private static boolean isJpeg(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            int fileLength = fis.available();

            // 检查开头的标记
            byte[] startBuffer = new byte[JPEG_START_MARKER.length];
            if (fis.read(startBuffer) != startBuffer.length) {
                return false; // 读取的字节数少于预期
            }
            for (int i = 0; i < JPEG_START_MARKER.length; i++) {
                if (startBuffer[i] != JPEG_START_MARKER[i]) {
                    return false; // 不匹配 JPEG 开头标记
                }
            }

            // 跳过中间部分直接检查结尾标记
            fis.skip(fileLength - JPEG_END_MARKER.length - JPEG_START_MARKER.length);
            byte[] endBuffer = new byte[JPEG_END_MARKER.length];
            if (fis.read(endBuffer) != endBuffer.length) {
                return false; // 读取的字节数少于预期
            }
            for (int i = 0; i < JPEG_END_MARKER.length; i++) {
                if (endBuffer[i] != JPEG_END_MARKER[i]) {
                    return false; // 不匹配 JPEG 结尾标记
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the path of an "_adaptation" copy fitted to the screen, or "" on failure;
     * downloadBgImage treats "" as "keep the original".
     */
    private static String compressBgImage(Context context, final String imageFilePath) {
        // Two streams are opened because the bounds-only decode consumes the first one and the
        // full decode needs to start again from byte zero.
        try (InputStream is = new FileInputStream(imageFilePath);
             InputStream resetIs = new FileInputStream(imageFilePath)) {

            // 获取显示宽高
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int showWidth = displayMetrics.widthPixels;
            int showHeight = displayMetrics.heightPixels;
            Logger2.logInfo(LOG_TAG, "compress -> showWidth: " + showWidth);
            Logger2.logInfo(LOG_TAG, "compress -> showHeight: " + showHeight);

            // 获取原图的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            int oriWidth = options.outWidth;
            int oriHeight = options.outHeight;
            Logger2.logInfo(LOG_TAG, "compress -> oriWidth: " + oriWidth);
            Logger2.logInfo(LOG_TAG, "compress -> oriHeight: " + oriHeight);

            // 缩放图片
            int inSampleSize = calculateInSampleSize(
                    oriWidth,
                    oriHeight,
                    showWidth,
                    showHeight);
            Logger2.logInfo(LOG_TAG, "compress -> inSampleSize: " + inSampleSize);

            File oriFile = new File(imageFilePath);
            File adapFile = new File(oriFile.getParentFile(), oriFile.getName() + ADAPTATION_SUFFIX);

            // Remaining shrink factor after sampling, taken on the tighter axis so the result
            // still covers the screen.
            float scale = Math.min(
                    (float) oriWidth / inSampleSize / showWidth,
                    (float) oriHeight / inSampleSize / showHeight);
            Logger2.logInfo(LOG_TAG, "compress -> scale: " + scale);

            // 判断压不压缩图片
            if (inSampleSize == 1 && scale < 1.2f) {
                // 无需压缩, 直接复制原图
                Logger2.logInfo(LOG_TAG, "compress -> no need to compress");
                return FileProcessingUtils.copyFile(oriFile, adapFile)
                        ? adapFile.getAbsolutePath()
                        : "";
            }

            // Density ratio inTargetDensity/inDensity performs the fine scaling. For 4000x3000 on
            // 1080x1920: sample 1, scale 1.5625, inDensity 15625, so the decode multiplies by 0.64
            // and gives 2560x1920. For 4320x7680: sample 2, scale 2.0, inDensity 20000, so
            // 2160x3840 halves to 1080x1920.
            int inDensity = (int) (scale * 10000.0f);
            Logger2.logInfo(LOG_TAG, "compress -> inDensity: " + inDensity);
            options.inJustDecodeBounds = false;
            options.inScaled = true;
            options.inTargetDensity = 10000;
            options.inDensity = inDensity;
            options.inSampleSize = inSampleSize;

            Bitmap compressBitmap = BitmapFactory.decodeStream(resetIs, null, options);

            boolean saveResult = false;

            if (compressBitmap != null) {
                int compressedWidth = compressBitmap.getWidth();
                int compressedHeight = compressBitmap.getHeight();
                Logger2.logInfo(LOG_TAG, "compress -> compressedWidth: " + compressedWidth);
                Logger2.logInfo(LOG_TAG, "compress -> compressedHeight: " + compressedHeight);

                try (FileOutputStream fos = new FileOutputStream(adapFile)) {
                    Bitmap.CompressFormat compressFormat = isJpeg(oriFile)
                            ? Bitmap.CompressFormat.JPEG
                            : Bitmap.CompressFormat.PNG;

                    // Quality 100 keeps JPEG output as sharp as the format allows; PNG ignores the
                    // quality value.
                    saveResult = compressBitmap.compress(compressFormat, 100, fos);

                } catch (Throwable t) {
                    if (Logger2.DEBUG_ENABLED) {
                        t.printStackTrace();
                    }
                    Logger2.logError(LOG_TAG, "compress -> t: " + t);
                }
            }

            return saveResult
                    ? adapFile.getAbsolutePath()
                    : "";

        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
            Logger2.logError(LOG_TAG, "compress -> t: " + t);
        }

        return "";
    }

    // 返回原图仍大于显示尺寸时的最后一个采样倍数
    private static int calculateInSampleSize(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
        int inSampleSize = 1;

        if (srcWidth > dstWidth || srcHeight > dstHeight) {
            int result = 1;
            while ((srcWidth / inSampleSize) > dstWidth && (srcHeight / inSampleSize) > dstHeight) {
                result = inSampleSize;
                inSampleSize *= 2;
            }
            return result;
        }

        return inSampleSize;
    }

    /**
     * Blocks on network I/O with 5-second connect and read timeouts, so it should not run on the
     * UI thread. It returns the adapted path when available, the original path when adapting
     * fails, or "" on an empty URL, an unexpected HTTP status or any exception.
     */
    private static String downloadBgImage(Context context, String urlStr) {

        try {
            Logger2.logInfo(LOG_TAG, "downloadBgImage -> urlStr: " + urlStr);
            if (TextUtils.isEmpty(urlStr)) {
                return "";
            }

            // Hashing the URL gives each source a stable file name, so the same URL reuses its
            // cached file across launches.
            String fileName = md5(urlStr);
            Logger2.logInfo(LOG_TAG, "downloadBgImage -> file name: " + fileName);

            File cacheFile = new File(context.getFilesDir(), "unifix_background_picture");
            if (!cacheFile.exists()) {
                if (!cacheFile.mkdirs()) {
                    Logger2.logError(LOG_TAG, "downloadBgImage -> failed to mkdirs");
                    return "";
                }
            }

            File pictureFile = new File(cacheFile, fileName);
            File compressedFile = new File(cacheFile, fileName + ADAPTATION_SUFFIX);

            InputStream is = null;
            HttpURLConnection connection = null;

            Logger2.logInfo(LOG_TAG, "downloadBgImage -> to download");
            long startTime = System.currentTimeMillis();

            try {
                // The conditional header is sent only when the original file exists, so a 304
                // reply normally points at a file already on disk.
                String cachedETag = pictureFile.exists() ? getCachedETag(cacheFile, fileName) : "";

                connection = (HttpURLConnection) new URL(urlStr).openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (!TextUtils.isEmpty(cachedETag)) {
                    connection.setRequestProperty("If-None-Match", cachedETag);
                }
                connection.connect();

                int responseCode = connection.getResponseCode();
                Logger2.logInfo(LOG_TAG, "downloadBgImage -> responseCode: " + responseCode);

                String pictureFilePath;
                // On 200 both the old original and its adapted copy are deleted first, so a stale
                // adapted file is never paired with new content.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 服务器资源已更新，下载新资源
                    if (pictureFile.exists()) {
                        pictureFile.delete();
                    }
                    if (compressedFile.exists()) {
                        compressedFile.delete();
                    }

                    String eTag = connection.getHeaderField("ETag");
                    Logger2.logInfo(LOG_TAG, "downloadBgImage -> eTag: " + eTag);

                    // 下载新资源到缓存文件
                    is = connection.getInputStream();
                    byte[] buf = new byte[1024 * 8];
                    int cnt = 0;
                    try (OutputStream fos = new FileOutputStream(pictureFile)) {
                        // The copy loop stops at the first read that returns 0 or -1.
                        while ((cnt = is.read(buf)) > 0) {
                            fos.write(buf, 0, cnt);
                        }
                        fos.flush();
                        pictureFilePath = pictureFile.getAbsolutePath();
                        // The ETag is stored only after the body is fully written, so an
                        // interrupted download does not leave a record that would later produce a
                        // 304 for a partial file.
                        if (!TextUtils.isEmpty(eTag)) {
                            writeETagCache(cacheFile, fileName, eTag);
                        }
                    }
                } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // 服务器资源未更改，使用本地缓存资源
                    pictureFilePath = pictureFile.getAbsolutePath();
                } else {
                    pictureFilePath = "";
                }

                if (!TextUtils.isEmpty(pictureFilePath)) {
                    // An existing adapted file is reused; after a 200 it was just deleted, so a
                    // new download is always adapted again.
                    if (compressedFile.exists()) {
                        pictureFilePath = compressedFile.getAbsolutePath();
                    } else {
                        // 图片压缩
                        String filePath = compressBgImage(context, pictureFilePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            pictureFilePath = filePath;
                        } else if (compressedFile.exists()) {
                            compressedFile.delete();
                        }
                    }
                }

                Logger2.logInfo(LOG_TAG, "downloadBgImage -> pictureFilePath: " + pictureFilePath);
                Logger2.logInfo(LOG_TAG, "downloadBgImage -> download success, time cost: " +
                        (System.currentTimeMillis() - startTime));

                return pictureFilePath;
            } catch (Exception e) {
                if (Logger2.DEBUG_ENABLED) {
                    e.printStackTrace();
                }
                Logger2.logError(LOG_TAG, "e: " + e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            }

            return "";

        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
            Logger2.logError(LOG_TAG, "downloadBgImage -> t: " + t);
        }

        return "";
    }

    /**
     * Returns the stored ETag only when the record's url_tag equals the given name;
     * downloadBgImage passes the MD5 file name, which is what writeETagCache stores. Otherwise it
     * returns "", which suppresses If-None-Match.
     */
    private static String getCachedETag(File cacheFile, String url) {
        try {
            File cachedEtagFile = new File(cacheFile, ETAG_CACHE_FILE);
            if (cachedEtagFile.exists()) {
                String cacheInfoContent = DataInfoUtil.readString(cachedEtagFile.getAbsolutePath());
                if (!TextUtils.isEmpty(cacheInfoContent)) {
                    JSONObject json = new JSONObject(cacheInfoContent);
                    if (json.optString(URL_TAG_KEY).equals(url)) {
                        String eTag = json.optString(ETAG_KEY);
                        Logger2.logInfo(LOG_TAG, "getCachedETag -> eTag: " + eTag);
                        return eTag;
                    }
                }
            }
        } catch (Throwable t) {
            Logger2.logError(LOG_TAG, "getCachedETag -> e: " + t);
        }

        return "";
    }

    /**
     * Produces 32 lowercase hex characters from the string's bytes in the platform default
     * charset; returns "" for null or if the digest is unavailable.
     */
    private static String md5(String str) {
        if (str == null) {
            return "";
        }

        String res = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            res = bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(LOG_TAG, "e: " + e);
        }

        return res;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexStringBuilder = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xFF & b);
            // Pads single-digit values so each byte takes two characters, e.g. 0x0A becomes "0a"
            // rather than "a".
            if (hex.length() == 1) {
                hexStringBuilder.append('0');
            }
            hexStringBuilder.append(hex);
        }
        return hexStringBuilder.toString();
    }

    /**
     * Overwrites the single record file, so only the most recently downloaded URL keeps an ETag;
     * failures are logged and ignored.
     */
    private static void writeETagCache(File cacheFile, String url, String eTag) {
        try {
            Logger2.logInfo(LOG_TAG, "writeETagCache");
            File cachedEtagFile = new File(cacheFile, ETAG_CACHE_FILE);

            JSONObject json = new JSONObject();
            json.put(URL_TAG_KEY, url);
            json.put(ETAG_KEY, eTag);

            DataInfoUtil.writeString(cachedEtagFile.getAbsolutePath(), json.toString());
        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) {
                t.printStackTrace();
            }
            Logger2.logError(LOG_TAG, "writeETagCache -> e: " + t);
        }
    }

    public static void setDynamicBgImage(String dynamicBgImage) {
        DynamicBgImageUtil.dynamicBgImage = dynamicBgImage;
    }

    /**
     * Leaves backgroundPicturePath unchanged when no source is configured, the download fails or a
     * local path does not exist. A value from an earlier call therefore survives a failed reload.
     */
    public static void loadBgImage(Context context) {
        try {
            String bgImage = null;

            // so补丁修复时优先使用专用背景图
            if (ShareFunc.getPropInt("is_so_fix_flag", -1) == 1) {
                bgImage = soFixBgImage;
            }

            if (TextUtils.isEmpty(bgImage)) {
                bgImage = dynamicBgImage;
            }

            if (TextUtils.isEmpty(bgImage)) {
                // 从SDK配置中读取背景图
                bgImage = SdkMgr.getInst().getPropStr(KEY_BACKGROUND_PICTURE, "");
            }

            Logger2.logInfo(LOG_TAG, "loadBgImage -> dynamicBgImage: " + bgImage);
            if (TextUtils.isEmpty(bgImage)) {
                return;
            }

            // 根据配置更新背景图
            if (bgImage.toLowerCase(Locale.ROOT).startsWith("http")) {
                // 配置的背景图url
                String downloadImagePath = downloadBgImage(context, bgImage);
                Logger2.logInfo(LOG_TAG, "loadBgImage -> downloadBgImage: " + downloadImagePath);
                if (!TextUtils.isEmpty(downloadImagePath)) {

                    // 清理旧图
                    File downloadImageFile = new File(downloadImagePath);
                    File cacheDir = downloadImageFile.getParentFile();
                    if (cacheDir != null) {
                        // 清理缓存目录中的旧文件
                        try {
                            File[] cacheFiles = cacheDir.listFiles();
                            if (cacheFiles != null) {
                                String downloadFileName = downloadImageFile.getName();
                                for (File cacheFile : cacheFiles) {
                                    String cacheFileName = cacheFile.getName();
                                    // 不删除etag文件和当前使用的背景图
                                    if (!ETAG_CACHE_FILE.equals(cacheFileName)
                                            && !downloadFileName.equals(cacheFileName)
                                            && !downloadFileName.equals(cacheFileName + ADAPTATION_SUFFIX)) {
                                        // 删除其他所有文件
                                        boolean deleteResult = cacheFile.delete();
                                        Logger2.logInfo(LOG_TAG, "loadBgImage -> delete " + cacheFile.getName() +
                                                (deleteResult ? " success" : " failed"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logError(LOG_TAG, "loadBgImage -> failed to delete useless files, error: " + e);
                        }
                    }
                    backgroundPicturePath = downloadImageFile.getAbsolutePath();
                }
            } else {
                // 配置的本地背景图path
                File imageFile = new File(bgImage);
                // Local paths are accepted without adaptation or format checks, only an existence
                // test.
                if (imageFile.exists()) {
                    backgroundPicturePath = bgImage;
                }
            }

        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(LOG_TAG, "e: " + e);
        }
    }


    // so补丁修复专用的背景图, 优先级高
    public static void setSoFixBgImage(String fixBgImage) {
        soFixBgImage = fixBgImage;
    }

    // 获取当前动态背景图
    public static String getDynamicBackgroundPicture() {
        if (TextUtils.isEmpty(backgroundPicturePath)) {
            return "unifix_background_picture.png";
        }
        Logger2.logInfo(LOG_TAG, "getDynamicBackgroundPicture -> use: " + backgroundPicturePath);
        return backgroundPicturePath;
    }

    // 获取so补丁修复专用的背景图
    public static String getSoFixBgImage() {
        return soFixBgImage;
    }
}
