package com.netease.mpay.storage.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The images of a game's pages (avatars, QR codes), fetched from their URLs and kept as files in
 * the app's cache, one folder per store name.
 */
public class ImageCache {
    private final File dir;

    public ImageCache(Context context, String name) {
        dir = new File(context.getCacheDir(), "mpay_images/" + Base64Util.toHexString(Base64Util.digest(name.getBytes())));
    }

    private File fileOf(String url) {
        return new File(dir, Base64Util.toHexString(Base64Util.digest(url.getBytes())));
    }

    /**
     * The image of the URL, scaled down to about width x height: from the device when kept there,
     * else, with fromNetwork, fetched (and kept, with keep). Null when it cannot be had.
     */
    public Bitmap getBitmap(String url, int width, int height, boolean keep, boolean fromNetwork) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = fileOf(url);
        if (file.isFile()) {
            return decode(BitmapFactory.decodeFile(file.getPath()), width, height);
        }
        byte[] data = fromNetwork ? fetch(url) : null;
        if (data == null) {
            return null;
        }
        if (keep) {
            write(file, data);
        }
        return decode(BitmapFactory.decodeByteArray(data, 0, data.length), width, height);
    }

    /** Fetches the image of the URL and keeps it, unless it is kept already. */
    public void add(String url) {
        if (!TextUtils.isEmpty(url) && !fileOf(url).isFile()) {
            byte[] data = fetch(url);
            if (data != null) {
                write(fileOf(url), data);
            }
        }
    }

    private static byte[] fetch(String url) {
        try {
            NetworkManager.ResponseData response = NetworkManager.getInstance().execute(new HttpRequest(0, url, null, null));
            return response.code == 200 ? response.body : null;
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    private void write(File file, byte[] data) {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Logger2.logException(e);
        }
    }

    private static Bitmap decode(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
