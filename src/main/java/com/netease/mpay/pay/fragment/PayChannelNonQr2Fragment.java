/*
 * Shows one non-QR pay channel (icon, name, optional subtitle and a pay button) together with a QR
 * code for a second channel held in pendingChannel. newInstance fills the fields and setPayChannel
 * may supply pendingChannel. onCreateView then requests the QR image, binds the channel views and
 * sets the pay button state, in that order. The QR image is loaded by QrCodeTask through
 * Nonqr2LoadCallback, which issues a new request each time the task reports a retry parameter and
 * shows the bitmap when one arrives. On error it hands control to the listener, and
 * Nonqr2ResultListener turns the user's choice into a result on host or a fresh request.
 */
package com.netease.mpay.pay.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.pay.activity.BasePayActivity;
import com.netease.mpay.pay.listener.PayActionListener;
import com.netease.mpay.task.pay.QrCodeTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.media.ImageRequest;

/**
 * Non-QR pay channel fragment that also embeds a QR code for an additional pay channel.
 */
public class PayChannelNonQr2Fragment extends Fragment {

    /**
     * Receives final pay results as a numeric code, a PaymentResult and a message. It is
     * package-private so the static nested callbacks can reach it through their fragment
     * reference.
     */
    BasePayActivity.PayCallback2 host;
    /**
     * Told which channel was selected, both on a pay click and when the QR bitmap arrives;
     * startPay error handling also goes through it.
     */
    PayActionListener listener;

    private AccountRecord storage;
    private String orderId;
    private OrderPayIntent intentParams;
    private OrderInit.PayChannel payChannel;
    private Button payButton, disabledPayButton;
    private View qrContainer;
    ImageView qrImage;
    ProgressBar qrProgress;
    private View startContainer;

    /**
     * Set by a pay click on a channel without a balance shortfall; onResume only clears it again.
     */
    private boolean waitingForReturn = false;
    /**
     * The channel whose QR code is fetched. It is set only by setPayChannel, so it must be set
     * before onCreateView or no QR request is made.
     */
    OrderInit.PayChannel pendingChannel;

    public PayChannelNonQr2Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr2,
                container, false);

        // QR container
        qrContainer = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr2_alipayqr);
        // Must run before requestQrCode, because the load callback writes to qrImage and
        // qrProgress.
        initQrViews();
        // A null retry parameter marks the first request; the pixel size comes from a dimension
        // resource and is reused for every follow-up request.
        requestQrCode(null,
                getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3));

        // Start container
        startContainer = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        // startContainer must already be assigned, since the subtitle view is looked up inside it.
        // This call also assigns payButton and disabledPayButton, which updatePayButton needs.
        bindChannelViews(view);

        // The button state follows payChannel, not the QR channel in pendingChannel.
        updatePayButton(payChannel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitingForReturn) {
            waitingForReturn = false;
        }
    }

    /**
     * A null or enabled channel gets the active button and a disabled one gets the inactive
     * button. A balance shortfall takes precedence over recommended: a channel that is both gets
     * the prepay label and the "deposit" title.
     */
    private void updatePayButton(OrderInit.PayChannel channel) {
        if (channel == null || channel.isEnabled()) {
            int textID = R.string.netease_mpay__confirm_pay;
            String buttonTitle = "pay";
            if (null != channel) {
                if (channel.isBalanceShortfall()) {
                    textID = R.string.netease_mpay__goto_prepay;
                    buttonTitle = "deposit";
                } else if (channel.isRecommended()) {
                    textID = R.string.netease_mpay__one_step_pay;
                    buttonTitle = "one_step_pay";
                }
            }
            payButton.setText(textID);
            // The stats title follows the same branch as the label, so a recommended channel
            // without shortfall is tracked as "one_step_pay".
            StatsTracker.getInstance().trackViewClicked(payButton, buttonTitle);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigns the fields directly on the new instance. pendingChannel is not set here, so callers
     * that want the QR section chain setPayChannel.
     */
    public static PayChannelNonQr2Fragment newInstance(String orderId, AccountRecord storage,
                                                        OrderPayIntent intentParams, OrderInit.PayChannel payChannel,
                                                        BasePayActivity.PayCallback2 host, PayActionListener listener) {
        Logger2.d("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelNonQr2Fragment fragment = new PayChannelNonQr2Fragment();
        fragment.orderId = orderId;
        fragment.storage = storage;
        fragment.intentParams = intentParams;
        fragment.payChannel = payChannel;
        fragment.host = host;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public PayChannelNonQr2Fragment setPayChannel(OrderInit.PayChannel channel) {
        this.pendingChannel = channel;
        return this;
    }

    /**
     * Both views are looked up inside the QR container, not in the whole layout.
     */
    private void initQrViews() {
        qrImage = (ImageView) qrContainer.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = (ProgressBar) qrContainer.findViewById(R.id.netease_mpay__progress_qr_code);
    }

    /**
     * Fills the icon, name and subtitle for payChannel, wires the pay button and adjusts the
     * button margins. The icon is loaded with discountText, twice the 16 dimension in pixels, and
     * the channel's icon resource.
     */
    private void bindChannelViews(View view) {
        ImageView iconView = view.findViewById(R.id.netease_mpay__channel_icon);
        TextView nameText = view.findViewById(R.id.netease_mpay__channel_name);

        // 加载图标
        ImageRequest.load(iconView,
                payChannel.discountText,
                getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2,
                payChannel.getIconResId());
        nameText.setText(payChannel.name);

        TextView subtitleText = startContainer.findViewById(R.id.netease_mpay__channel_description);
        String subtitle = payChannel.subtitle;
        if (TextUtils.isEmpty(subtitle)) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setText(subtitle);
        }

        payButton = view.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = view.findViewById(R.id.netease_mpay__pay_disabled);
        // The debounced click always reports payChannel to the listener. A balance-shortfall
        // channel leaves waitingForReturn false.
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (!payChannel.isBalanceShortfall()) {
                    waitingForReturn = true;
                }
                listener.onChannelSelected(payChannel);
            }
        }.build());

        // With no subtitle, both buttons get a bottom margin from the 26 dimension in landscape or
        // the 36 dimension in portrait.
        if (TextUtils.isEmpty(subtitle)) {
            int buttonTopMargin = ViewUtils.isLandscape(getContext()) ?
                    R.dimen.netease_mpay__spacing_26 : R.dimen.netease_mpay__spacing_36;
            applyBottomMargin(payButton, buttonTopMargin);
            applyBottomMargin(disabledPayButton, buttonTopMargin);
        }
    }

    /**
     * Converts the dimension resource to pixels and writes it as the bottom margin. It assumes the
     * button's layout params are MarginLayoutParams; other params would make the cast throw.
     */
    private void applyBottomMargin(Button button, int dimenId) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(dimenId);
        button.setLayoutParams(params);
    }

    /**
     * Does nothing without pendingChannel. Otherwise it starts a QrCodeTask with the game id, user
     * type, account token, intentParams.orderId and the channel's payMethod. Each call creates a
     * new callback carrying size, so every follow-up request keeps the same size.
     */
    private void requestQrCode(String retryParam, int size) {
        if (pendingChannel == null) {
            return;
        }
        new QrCodeTask(getActivity(), intentParams.getGameId(), intentParams.getUserType(),
                storage.token, intentParams.orderId, pendingChannel.payMethod, retryParam, size,
                new Nonqr2LoadCallback(this, size)).start();
    }

    /**
     * A static nested class holding an explicit fragment reference; all UI and listener access
     * goes through that reference.
     */
    static class Nonqr2LoadCallback implements QrCodeTask.QrCodeListener {
        final PayChannelNonQr2Fragment fragment;
        final int size;

        Nonqr2LoadCallback(PayChannelNonQr2Fragment fragment, int size) {
            this.fragment = fragment;
            this.size = size;
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            // Hides the spinner and shows the bitmap, then reports pendingChannel, not payChannel,
            // as selected.
            fragment.qrProgress.setVisibility(View.GONE);
            fragment.qrImage.setImageBitmap(bitmap);
            fragment.qrImage.setVisibility(View.VISIBLE);
            fragment.listener.onChannelSelected(fragment.pendingChannel);
        }

        @Override
        public void onSuccess(String retryParam) {
            // Each retry parameter the task returns triggers another request of the same size. The
            // chain ends only with onBitmap or onError.
            fragment.requestQrCode(retryParam, size);
        }

        @Override
        public void onError(TaskCallback.TaskError error, String msg) {
            // Passes the error to the listener with the flag set to true, plus a result listener
            // that keeps this callback and the message for later.
            fragment.listener.startPayTask(error, msg, true, new Nonqr2ResultListener(this, msg));
        }

        /**
         * Maps the user's choice after an error: onError gives code 1 with PAY_CHANNEL_ERROR,
         * onCancel gives 4 with USER_CANCEL and onLogout gives 3 with USER_LOGOUT, each with the
         * original message. onRetry restarts from a null retry parameter at the original size.
         */
        static class Nonqr2ResultListener implements BasePayActivity.ErrorHandler {
            final Nonqr2LoadCallback loadCallback;
            final String message;

            Nonqr2ResultListener(Nonqr2LoadCallback loadCallback, String message) {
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

}
