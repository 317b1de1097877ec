package com.netease.ntunisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The Kuaishou app shares files only: a shared image or video on the web is downloaded first. */
public class KuaishouOpenShareDownLoadUtil {
    private static final String TAG = "KuaishouOpenShare";

    /** The share's image or video is a web URL. */
    public static boolean hasWebUrl(ShareInfo shareInfo) {
        return isWebUrl("TYPE_VIDEO".equals(shareInfo.getType()) ? shareInfo.getVideoUrl() : shareInfo.getImage());
    }

    private static boolean isWebUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** Downloads the image or video into the cache, then shares the file; a failed download fails the share. */
    public static void webShare(final Context context, final ShareInfo shareInfo) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final SdkBase sdk = (SdkBase) SdkMgr.getInst();
            boolean video = "TYPE_VIDEO".equals(shareInfo.getType());
            String url = video ? shareInfo.getVideoUrl() : shareInfo.getImage();
            File file = new File(context.getCacheDir(), "ksopenshare_" + Integer.toHexString(url.hashCode())
                    + (video ? ".mp4" : ".png"));
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "download " + url + ": " + e);
                main.post(() -> sdk.shareFinished(false));
                return;
            }
            if (video) {
                shareInfo.setVideoUrl(file.getPath());
            } else {
                shareInfo.setImage(file.getPath());
            }
            main.post(() -> sdk.ntShare(shareInfo));
        }, "ksopenshare-download").start();
    }
}
