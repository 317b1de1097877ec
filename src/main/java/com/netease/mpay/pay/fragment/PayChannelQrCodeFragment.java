/*
 * Shows a QR-code pay channel: its icon, name, a description and a QR image fetched from the
 * server for this channel. newInstance fills the fields, then bindViews, called from onCreateView,
 * either shows the disabled view or starts the QR request. QrCodeLoadCallback requests again with
 * each retry parameter the task returns, then displays the bitmap and reports the channel as
 * selected. On error it goes through the listener to QrCodeResultListener, which turns the user's
 * choice into a host pay result or a fresh request.
 */
package com.netease.mpay.pay.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.pay.QrCodeTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.mpay.pay.activity.BasePayActivity;
import com.netease.mpay.pay.listener.PayActionListener;

/**
 * 展示扫码支付对应的界面, 包括支付二维码、支付通道名称、通道描述
 */
public class PayChannelQrCodeFragment extends Fragment {
    
    /**
     * Package-private so the static nested callbacks can report results through their fragment
     * reference.
     */
    BasePayActivity.PayCallback2 host;
    PayActionListener listener;

    private AccountRecord storage;
    private String orderId;
    private OrderPayIntent intentParams;
    OrderInit.PayChannel payChannel;
    ImageView qrImage;
    ProgressBar qrProgress;
    private View disabledView;

    public PayChannelQrCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_qrcode,
                container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View view) {
        ImageView channelIcon = view.findViewById(R.id.netease_mpay__channel_icon);
        TextView channelName = view.findViewById(R.id.netease_mpay__channel_name);

        ImageRequest.load(channelIcon,
                payChannel.discountText,
                getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2,
                payChannel.getIconResId());
        channelName.setText(payChannel.name);

        bindDescription(view);

        // Bind QR code container
        qrImage = (ImageView) view.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = (ProgressBar) view.findViewById(R.id.netease_mpay__progress_qr_code);
        disabledView = view.findViewById(R.id.netease_mpay__pay_disabled);
        // A disabled channel never requests a QR code: the spinner is hidden and the disabled view
        // is shown instead.
        if(!payChannel.isEnabled()){
            qrProgress.setVisibility(View.GONE);
            disabledView.setVisibility(View.VISIBLE);
        } else {
            // The first request has no retry parameter and uses the size2 dimension in pixels.
            requestQrCode(null,
                    getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size2));

        }
    }

    public static PayChannelQrCodeFragment newInstance(String orderId, AccountRecord storage,
            OrderPayIntent intentParams, OrderInit.PayChannel payChannel,
                                                BasePayActivity.PayCallback2 host, PayActionListener listener) {
        Logger2.d("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelQrCodeFragment f = new PayChannelQrCodeFragment();
        f.orderId = orderId;
        f.storage = storage;
        f.intentParams = intentParams;
        f.payChannel = payChannel;
        f.host = host;
        f.listener = listener;
        return f;
    }

    /**
     * A non-empty subtitle is shown as is; otherwise a scan instruction is built from the pay
     * method.
     */
    private void bindDescription(View rootView) {
        TextView channelDescription = rootView.findViewById(R.id.netease_mpay__channel_description);
        String subtitle = payChannel.subtitle;
        channelDescription.setText(TextUtils.isEmpty(subtitle) ? buildDescription() : subtitle);
    }

    /**
     * Picks the app name from payMethod. For "alipayqr" the result is the open text, the Alipay
     * text, the mobile-app text and the scan-pay text joined with no separators. Any other method
     * gets an empty app name in the middle.
     */
    private String buildDescription() {
        String payName = "weixinpayqr".equals(payChannel.payMethod) ? getPluginString(R.string.netease_mpay__wechat) :
                "alipayqr".equals(payChannel.payMethod) ? getPluginString(R.string.netease_mpay__alipay) :
                        "douyinpayqr".equals(payChannel.payMethod) ? getPluginString(R.string.netease_mpay__douyin) : "";

        return getPluginString(R.string.netease_mpay__open) + payName + getPluginString(R.string.netease_mpay__mobile_app) + getPluginString(R.string.netease_mpay__scan_pay);
    }

    /**
     * Starts a QrCodeTask for payChannel.payMethod with intentParams.orderId and the account
     * token. Each call creates a new callback carrying size, so follow-up requests and user
     * retries keep the same pixel size.
     */
    final void requestQrCode(String retryParam, int size) {
        new QrCodeTask(getActivity(), intentParams.getGameId(), intentParams.getUserType(), storage.token, intentParams.orderId,
                payChannel.payMethod, retryParam, size,
                new QrCodeLoadCallback(this, size)).start();
    }

    /**
     * A static nested class holding an explicit fragment reference; all UI and listener access
     * goes through it.
     */
    static class QrCodeLoadCallback implements QrCodeTask.QrCodeListener {

        final PayChannelQrCodeFragment fragment;
        final int size;

        QrCodeLoadCallback(PayChannelQrCodeFragment fragment, int size) {
            this.fragment = fragment;
            this.size = size;
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            // Hides the spinner, shows the bitmap and only then reports the channel as selected to
            // the listener.
            fragment.qrProgress.setVisibility(View.GONE);
            fragment.qrImage.setImageBitmap(bitmap);
            fragment.qrImage.setVisibility(View.VISIBLE);
            fragment.listener.onChannelSelected(fragment.payChannel);
        }

        @Override
        public void onSuccess(String retryParam) {
            // Each retry parameter triggers another request of the same size, until a bitmap or an
            // error arrives.
            fragment.requestQrCode(retryParam, size);
        }

        @Override
        public void onError(TaskCallback.TaskError error, String msg) {
            // Passes the error to the listener with the flag set to true, plus a handler that
            // keeps the message for the result it reports.
            fragment.listener.startPayTask(error, msg, true, new QrCodeResultListener(this, msg));
        }

        /**
         * onError gives code 1 with PAY_CHANNEL_ERROR, onCancel gives 4 with USER_CANCEL and
         * onLogout gives 3 with USER_LOGOUT, each with the original message. onRetry restarts from
         * a null retry parameter at the stored size.
         */
        static class QrCodeResultListener implements BasePayActivity.ErrorHandler {

            final QrCodeLoadCallback loadCallback;
            final String message;

            QrCodeResultListener(QrCodeLoadCallback loadCallback, String message) {
                this.loadCallback = loadCallback;
                this.message = message;
            }

            @Override
            public void onError() {
                loadCallback.fragment.host.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
            }

            @Override
            public void onRetry() {
                loadCallback.fragment.requestQrCode(null, loadCallback.size);
            }

            @Override
            public void onCancel() {
                loadCallback.fragment.host.onPayResult(4, PaymentResult.USER_CANCEL, message);
            }

            @Override
            public void onLogout() {
                loadCallback.fragment.host.onPayResult(3, PaymentResult.USER_LOGOUT, message);
            }
        }
    }

    /**
     * Resolves string resources through PluginFacade with the fragment's context, for
     * buildDescription.
     */
    private String getPluginString(int id) {
        return PluginFacade.getText(getContext(), id);
    }
}
