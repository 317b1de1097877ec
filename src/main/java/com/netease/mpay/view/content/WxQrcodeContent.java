/*
 * Shows the bitmap passed in as a QR code image, with the usual back, close and age-tips handling
 * from BaseContent.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTips;

public class WxQrcodeContent extends BaseContent {

    public interface WxQrcodeListener extends ContentListener {
    }

    public WxQrcodeContent(Activity activity, Bitmap bitmapData, WxQrcodeListener listener, AgeTips.AgeTipsConfig tipsConfig) {
        super(activity, bitmapData, listener, R.layout.netease_mpay__login_wx_qrcode, tipsConfig);
    }

    @Override
    protected void bindViews() {
        ImageView qrCodeImage = activity.findViewById(R.id.netease_mpay__img_qr_code);
        // data must be the Bitmap given to the constructor or one set later through setData; a
        // null bitmap clears the image.
        qrCodeImage.setImageBitmap((Bitmap) data);
        qrCodeImage.setVisibility(View.VISIBLE);
    }
}
