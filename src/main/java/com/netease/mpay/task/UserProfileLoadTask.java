/*
 * Prepares data for a QR code login screen. It reuses the SdkInitResp given to the constructor or
 * creates one with QrLoginCreateRequest, then wraps it in a QrCodeLoginResponse. The QR code image
 * and an optional icon are then loaded from ImageCache. Only the image loading is guarded: a
 * failed create request fails the task, while a failed image load leaves the bitmaps unset and the
 * response is still returned.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.QrLoginCreateRequest;
import com.netease.mpay.server.request.web.QrcodeImageRequest;
import com.netease.mpay.server.response.QrCodeLoginResponse;
import com.netease.mpay.server.response.SdkInitResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.store.ImageCache;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class UserProfileLoadTask extends BaseTask {

    private SdkInitResp accountInfo;
    private int imageWidth;
    private int imageHeight;

    public UserProfileLoadTask(Activity activity, String appId, String productId, SdkInitResp accountInfo,
            int imageWidth, int imageHeight, TaskCallback taskCallback) {
        super(activity, appId, productId, taskCallback);
        this.accountInfo = accountInfo;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        super.setBackground();
    }

    @Override
    protected QrCodeLoginResponse request(TaskContext context) throws ServerException {
        // A non-null accountInfo skips the create request entirely.
        SdkInitResp qrInitResp = null != this.accountInfo ? this.accountInfo :
                (SdkInitResp) new ServerClient(activity, this.gameId, productId)
                        .execute(new QrLoginCreateRequest(this.gameId, context.getProfile().deviceId));

        QrCodeLoginResponse loginResponse = new QrCodeLoginResponse(qrInitResp);
        try {
            SdkInitResp sdkResp = loginResponse.sdkInitResp;
            String qrcodeUrl = new ServerClient(activity, this.gameId, productId)
                    .buildWebRequest(new QrcodeImageRequest(this.gameId, sdkResp.code)).url;
            ImageCache cache = new StorageManager2(activity, this.gameId).getImageCache();
            // imageWidth is passed for both dimensions, so the QR bitmap is requested square.
            loginResponse.qrCodeBitmap = cache.getBitmap(qrcodeUrl, imageWidth, imageWidth, false, true);

            // The icon is loaded only when it is not hidden and a URL is present, and it is
            // requested square at imageHeight.
            if (!sdkResp.hideIcon && !TextUtils.isEmpty(sdkResp.iconUrl)) {
                loginResponse.iconBitmap = cache.getBitmap(sdkResp.iconUrl, imageHeight, imageHeight, true, true);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed; if the QR load throws, the icon is not
            // attempted either.
            Logger2.logException(e);
        }

        return loginResponse;
    }
}
