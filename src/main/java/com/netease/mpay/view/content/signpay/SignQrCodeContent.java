/*
 * Shows a QR code for signing with one method, held as the SignMethod in data. bindViews must run
 * first: it looks up the mask, text and image views, loads the method icon, wires the refresh
 * button to the callback, and enters the not-scanned state. After that, showQrCode shows a new
 * bitmap and resets the state, and setScanState switches between waiting, scanned and expired,
 * using the mask overlay and the text under the code.
 */
package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.widget.DebouncedClickListener;

public class SignQrCodeContent extends BaseContent {
    public enum QrScanState {
        NO_SCAN,
        SCANNED,
        EXPIRED,
    }

    public interface SignQrCodeCallback extends ContentListener {
        boolean isScannerVisible();
        void loadIcon(ImageView view, String url, int defResId, int sizePixels);
        void refresh();
    }

    public SignQrCodeContent(Activity activity, SignMethodsResp.SignMethod method, SignQrCodeCallback listener) {
        super(activity, method, listener, R.layout.netease_mpay__sign_qr_code);
    }

    /**
     * The state is reset to NO_SCAN before the new bitmap is shown, so a mask left from an earlier
     * scan or expiry is cleared.
     */
    public void showQrCode(Bitmap bitmap) {
        setScanState(QrScanState.NO_SCAN);
        if (qrImage != null) {
            qrImage.setImageBitmap(bitmap);
            qrImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindViews() {
        // The back button is shown only when the listener reports that the scanner is visible.
        backButton.setVisibility((listener != null && ((SignQrCodeCallback) listener).isScannerVisible()) ?  View.VISIBLE : View.GONE);
        qrImage = activity.findViewById(R.id.netease_mpay__img_qr_code);
        ImageView channelIcon = activity.findViewById(R.id.netease_mpay__icon_qr_code_scanner);
        ((SignQrCodeCallback) listener).loadIcon(channelIcon, ((SignMethodsResp.SignMethod) data).scheme,
                SignMethodsResp.SignMethod.getIconResId(((SignMethodsResp.SignMethod) data).code),
                activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_scanner_size));
        qrMask = activity.findViewById(R.id.netease_mpay__qr_code_mask);
        refreshView = activity.findViewById(R.id.netease_mpay__qr_code_fresh);
        refreshView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    ((SignQrCodeCallback) listener).refresh();
                }
            }
        }.build());
        scannerText = activity.findViewById(R.id.netease_mpay__qr_code_scanner_text);
        // Starts in the waiting state, with the mask hidden and the method title shown.
        setScanState(QrScanState.NO_SCAN);
    }

    /**
     * Returns the QR image dimension in whole pixels, as getDimensionPixelSize rounds it.
     */
    public int getQrCodeSize() {
        return activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size);
    }

    /**
     * Relies on the views looked up in bindViews; each case sets both the mask visibility and the
     * text.
     */
    public void setScanState(QrScanState state) {
        switch (state) {
            case NO_SCAN:
                qrMask.setVisibility(View.GONE);
                scannerText.setText(((SignMethodsResp.SignMethod) data).title);
                break;
            case SCANNED:
                // Once the code is scanned, the back button is hidden, and no case here shows it
                // again.
                backButton.setVisibility(View.GONE);
                qrMask.setVisibility(View.VISIBLE);
                // After a scan the text uses the method's name field, while the waiting state uses
                // its title.
                scannerText.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__sign_qr_code_scanned, ((SignMethodsResp.SignMethod) data).name));
                break;
            case EXPIRED:
                // An expired code is covered by the mask, and the text changes to the expired
                // message.
                qrMask.setVisibility(View.VISIBLE);
                scannerText.setText(PluginFacade.getText(activity, R.string.netease_mpay__sign_qr_code_expired));
                break;
        }
    }

    private View qrMask;
    private View refreshView;
    private TextView scannerText;
    private ImageView qrImage;
}
