/*
 * Saves an image to the device gallery after requesting storage-write permission through
 * PermissionUtils. checkPermissionAndSave runs the request and starts the task only when
 * permission is granted. A denial goes straight to the listener's onFailure. The background step
 * uses the bitmap given to setBitmap, or else loads one from the image cache by URL. It writes the
 * image as JPEG, and onPostExecute turns the outcome into onSuccess or onFailure.
 */
package com.netease.mpay.task;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionPresenter;
import com.netease.mpay.R;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.store.base.media.MediaWriter;
import com.netease.mpay.storage.store.base.media.MediaImage;
import com.netease.mpay.storage.store.base.media.MimeType;
import com.netease.mpay.task.core.TaskBase;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class SaveImageTask extends TaskBase<Void, Void, Boolean> {
    private SaveListener listener;
    private Activity activity;
    private Bitmap bitmap;
    private String url;
    private String title;
    private String scope;
    private MpayConfig config;
    /**
     * A raw list holding a single PermissionItem for external storage writes, built in the
     * constructor.
     */
    private ArrayList permissions;

    public SaveImageTask(Activity activity, String scope, String title, MpayConfig engineConfig, SaveListener listener) {
        super();
        this.activity = activity;
        this.scope = scope;
        this.title = title;
        this.config = engineConfig;
        this.permissions = new ArrayList();
        permissions.add(new PermissionUtils.PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.netease_mpay__save_photo_confirm, R.string.netease_mpay__save_photo_album_fail, 1));
        this.listener = listener;
    }

    private String createFileName() {
        // The name is the current time in milliseconds plus ".jpg", so two saves in the same
        // millisecond get the same name.
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * Calls to setUrl and setBitmap should come before this, since the background step reads those
     * fields when it runs.
     */
    public void checkPermissionAndSave() {
        PermissionUtils.requestPermissions(activity, scope, title, config, permissions, false, new PermissionPresenter.PermissionCallback() {
            @Override
            public void onSuccess() {
                SaveImageTask.this.execute();
            }

            @Override
            public void onDenied(String message) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Bitmap bitmap = this.bitmap;
        // A bitmap given to setBitmap wins. The URL is used only when no bitmap was given and the
        // URL is not empty.
        if (bitmap == null) {
            if (!TextUtils.isEmpty(url)) {
                // The bitmap is loaded from a StorageManager2 image cache for this scope, with the
                // arguments 0, 0, false, true passed to getBitmap.
                bitmap = new StorageManager2(activity, scope).getImageCache().getBitmap(url, 0, 0, false, true);
            }
        }
        if (bitmap != null) {
            // The bitmap is encoded as JPEG bytes and written under "gallery". A non-null result
            // from write() counts as success.
            return new MediaWriter(activity, new MediaImage(MimeType.IMAGE_JPEG, bitmap).toBytes(), "gallery", createFileName()).write() != null;
        }
        // Having neither a bitmap nor a URL that loads one gives false, and the listener receives
        // onFailure.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        if (this.listener != null) {
            if (ok)
                listener.onSuccess();
            else
                listener.onFailure();
        }
    }

    public interface SaveListener {
        void onSuccess();

        void onFailure();
    }

    public SaveImageTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public SaveImageTask setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }
}
