/*
 * Shows a single non-QR pay channel with a pay button. After the user returns from the payment
 * flow, it switches to a finish panel where the order result can be queried or the channel chosen
 * again. onCreateView binds the views and sets the button state. A pay click sets waitingForReturn
 * for most channels and notifies the listener, and onResume then swaps startContainer for
 * finishContainer. From the finish panel, startPay runs PayQueryTask and turns the order response
 * or task error into a host result or a toast.
 */
package com.netease.mpay.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.PayChannels;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.pay.PayQueryTask;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.mpay.pay.activity.BasePayActivity;
import com.netease.mpay.pay.listener.PayActionListener;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 通用的非扫码支付通道界面, 负责展示支付通道的信息、支付按钮
 */
public class PayChannelNonQrFragment extends Fragment {
    
    /**
     * Receives final pay results from startPay as a numeric code, a PaymentResult and a message.
     */
    private BasePayActivity.PayCallback2 host;
    /**
     * Notified of channel selections, and used for error handling and toasts.
     */
    private PayActionListener listener;
    private String orderId;
    private OrderPayIntent intentParams;
    private OrderInit.PayChannel payChannel;
    private Button payButton, disabledPayButton;
    private View startContainer, finishContainer;
    
    private boolean waitingForReturn = false; // set after leaving for the payment app; on resume the finish views are shown

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Both containers are looked up before binding so that onResume can swap them later.
        View rootView = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr,
                container, false);
        startContainer = rootView.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        finishContainer = rootView.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_finish);

        bindChannelViews(rootView);
        // Runs after bindChannelViews, because that method assigns the two buttons this call
        // changes.
        updatePayButton(payChannel);
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the swap happens once per pay click; nothing here switches
        // back to the start panel.
        if (waitingForReturn) {
            waitingForReturn = false;
            showFinishContainer();
        }
    }
    
    /**
     * Hides the channel and pay-button panel and shows the finish panel with its retry and query
     * buttons.
     */
    private void showFinishContainer() {
        startContainer.setVisibility(View.GONE);
        finishContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Assigns the fields directly on the new instance. Unlike the QR fragments, no account record
     * is passed, because startPay needs no token.
     */
    public static PayChannelNonQrFragment newInstance(
            String orderId, OrderPayIntent intentParams, 
            OrderInit.PayChannel payChannel, BasePayActivity.PayCallback2 host, PayActionListener listener) {
        Logger2.d("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelNonQrFragment f = new PayChannelNonQrFragment();
        f.orderId = orderId;
        f.intentParams = intentParams;
        f.payChannel = payChannel;
        f.host = host;
        f.listener = listener;
        return f;
    }

    /**
     * Fills the icon, name and subtitle, wires the pay button, adjusts the margins and wires both
     * finish-panel buttons.
     */
    private void bindChannelViews(View view) {
        ImageView channelIcon = view.findViewById(R.id.netease_mpay__channel_icon);
        TextView channelName = view.findViewById(R.id.netease_mpay__channel_name);

        ImageRequest.load(channelIcon,
                payChannel.discountText,
                getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2,
                payChannel.getIconResId());
        channelName.setText(payChannel.name);

        TextView channelDescription = view.findViewById(R.id.netease_mpay__channel_description);
        String subtitle = payChannel.subtitle;
        if (TextUtils.isEmpty(subtitle)) {
            channelDescription.setVisibility(View.GONE);
        } else {
            channelDescription.setText(subtitle);
        }

        payButton = view.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = view.findViewById(R.id.netease_mpay__pay_disabled);
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Balance-shortfall channels and channels whose payMethod is in the Alipay family
                // leave the flag false, so for them returning to this screen never shows the
                // finish panel.
                if (!payChannel.isBalanceShortfall() && !PayChannels.isAlipayFamily(payChannel.payMethod)) {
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

        // Finish views shown after returning from the payment app
        View retryButton = ViewUtils.expandTouchAreaDefault(view.findViewById(R.id.netease_mpay__channel_finish_retry));
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                listener.onChannelSelected(payChannel);
            }
        }.build());

        // Queries the order result instead of starting another payment.
        Button finishPayButton = (Button) view.findViewById(R.id.netease_mpay__channel_finish_pay);
        finishPayButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                startPay();
            }
        }.build());
    }

    /**
     * Converts the dimension resource to pixels for the bottom margin. It assumes
     * MarginLayoutParams, or the cast throws.
     */
    private void applyBottomMargin(Button button, int marginDimenId) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(marginDimenId);
        button.setLayoutParams(params);
    }
    
    /**
     * A null or enabled channel shows the active button. For example, a recommended channel with
     * no shortfall is labelled one-step pay and tracked as "one_step_pay"; a shortfall overrides
     * that with the prepay label and "deposit".
     */
    private void updatePayButton(OrderInit.PayChannel channel) {
        if (channel == null || channel.isEnabled()) {
            int textID = R.string.netease_mpay__confirm_pay;
            String buttonTitle = "pay";
            if (null != channel) {
                if (channel.isBalanceShortfall()) {
                    textID = R.string.netease_mpay__goto_prepay;
                    buttonTitle = "deposit";
                } else if (channel.isRecommended()){
                    textID = R.string.netease_mpay__one_step_pay;
                    buttonTitle = "one_step_pay";
                }
            }
            payButton.setText(textID);
            
            StatsTracker.getInstance().trackViewClicked(payButton, buttonTitle);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the status of intentParams.orderId. Success reports code 0 with SUCCESS and no
     * message, and failure reports code 1 with the server's reason. Any other state only shows a
     * no-result toast, leaving the finish panel for another query.
     */
    private void startPay() {
        PayQueryTask payQueryTask = new PayQueryTask(getActivity(),
                intentParams.getGameId(), intentParams.getUserType(), intentParams.orderId, false, new TaskCallback() {
            public void handleResponse(OrderResponse result) {
                if (result.isSuccess()) {
                    host.onPayResult(0, PaymentResult.SUCCESS, null);
                } else if (result.isFailed()) {
                    host.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, result.reason);
                } else {
                    listener.toast(PluginFacade.getText(getContext(), R.string.netease_mpay__pay_pay_finish_no_result));
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((OrderResponse) result);
            }
            @Override
            public void onError(TaskCallback.TaskError error, final String errorMsg) {
                // Passes the error to the listener with the flag set to false. An error gives code
                // 1 and a logout gives code 3; retry and cancel do nothing, leaving the user on
                // the finish panel.
                listener.startPayTask(error, errorMsg, false, new BasePayActivity.ErrorHandler() {

                    @Override
                    public void onError() {
                        host.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorMsg);
                    }

                    @Override
                    public void onLogout() {
                        host.onPayResult(3, PaymentResult.USER_LOGOUT, errorMsg);
                    }

                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Query mode is switched on only when the intent asks for it, and must be set before
        // execute.
        if (intentParams.queryEnabled) {
            payQueryTask.withQueryEnabled();
        }
        payQueryTask.execute();
    }

}
