/*
 * Connects the QR code login panel to its listener. initView does no work; instead, each show()
 * registers a fresh QrLoginActivity.QrLoginHandler, whose cancel, retry and retry-check calls are
 * routed back to the same listener.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.QrLoginActivity;

public class QrCodeLoginView extends SubView<Void, QrCodeLoginView.QrCodeLoginListener>{

    public QrCodeLoginView(Activity activity, Void data,QrCodeLoginListener listener){
        super(activity,activity.findViewById(R.id.netease_mpay__login_qrcode),data,listener);
    }

    @Override
    void initView(){

    }

    private void bindCallbacks() {
        listener.setCallback(new QrLoginActivity.QrLoginHandler() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onRetry() {
                // A retry first asks canRetry; when retrying is not allowed, the request becomes a
                // cancel, so the flow still ends.
                if (canRetry()) {
                    listener.onRetry();
                } else {
                    listener.onCancel();
                }
            }

            @Override
            public boolean canRetry() {
                return listener.canRetry();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Binding after super.show() re-registers the handler every time the panel is shown, not
        // just when it is created.
        bindCallbacks();
    }

    public interface QrCodeLoginListener extends MessageListener {
        void onCancel();
        void onRetry();
        boolean canRetry();
        void setCallback(QrLoginActivity.QrLoginHandler callback);
    }
}
