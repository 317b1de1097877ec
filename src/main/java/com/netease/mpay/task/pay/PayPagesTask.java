/*
 * Gathers what a pay page shows: an order response and two bitmaps. request reuses a response
 * given to the constructor or fetches one with ExternalPayQrCodeRequest, and wraps it in
 * PayResult. It then loads a QR image and the order URL's image through the image cache. Image
 * failures are logged and leave the image fields unset, so the order data is still returned.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.ExternalPayQrCodeRequest;
import com.netease.mpay.server.request.web.ExternalQrcodeImageRequest;
import com.netease.mpay.server.response.OrderResp;
import com.netease.mpay.server.response.PayResult;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.store.ImageCache;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class PayPagesTask extends BaseTask {
    private String orderId;
    private int payChannel;
    private String sessionId;
    private OrderResp prefetchedResp;
    private int pageWidth;
    private int pageHeight;

    public PayPagesTask(Activity activity, String gameId, String params, String orderId, int type, String sessionId, OrderResp or, int maxWidth, int maxHeight, TaskCallback callback) {
        super(activity, gameId, params, callback);
        this.orderId = orderId;
        payChannel = type;
        this.sessionId = sessionId;
        prefetchedResp = or;
        this.pageWidth = maxWidth;
        this.pageHeight = maxHeight;
        setForeground();
    }

    @Override
    protected PayResult request(TaskContext context) throws ServerException {
        OrderResp resp = prefetchedResp;
        // only query the server when no response was handed in
        if (resp == null) {
            resp = new ServerClient(activity, this.gameId, this.productId).execute(new ExternalPayQrCodeRequest(this.gameId, orderId, sessionId, payChannel));
        }
        PayResult result = new PayResult(resp);
        try {
            ImageCache cache = new StorageManager2(activity, this.gameId).getImageCache();

            // Only the URL of the built web request is used; the QR bitmap is then read from the
            // cache or fetched by that URL.
            String qrUrl = new ServerClient(activity, this.gameId, this.productId).buildWebRequest(
                    new ExternalQrcodeImageRequest(this.gameId, orderId, sessionId)
            ).url;

            // The QR bitmap is bounded by pageWidth in both dimensions; the web-pay bitmap below
            // is bounded by pageHeight in both.
            Bitmap wxAliPay = cache.getBitmap(qrUrl, pageWidth, pageWidth, false, true);
            result.wxAliPayImage = wxAliPay;

            Bitmap webPay = cache.getBitmap(result.order.url, pageHeight, pageHeight, true, true);
            result.webPayImage = webPay;
        }catch (Exception e){
            Logger2.logException(e);
        }
        return result;
    }

}
