/*
 * Builds one expanded payment-channel item from ChannelItemParams, using the params' activity as
 * its context. createView inflates the layout and finds its views. It treats the item as a QR item
 * when the channel's method is a QR method or the channel is selected; such an item maps the
 * channel to its QR counterpart in currentChannel and loads a code through QrCodeTask, or shows a
 * disabled text. A loaded image is shown and currentChannel is reported through the listener's
 * onChannelChosen; errors go to its startPay with a retry hook. bindChannel then fills the
 * description, which relies on isQrChannel being set first.
 */
package com.netease.mpay.pay.fragment3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.fragment3.data.PayConfig;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.pay.listener.PayResultListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.QrCodeTask;
import com.netease.mpay.widget.ViewUtils;

public class ChannelItemView {

    /**
     * Landscape flag set in createView. When true, the one-step logo can show and the description
     * padding stays as inflated.
     */
    private boolean isTablet;

    private TextView descriptionView;

    ProgressBar qrProgress;

    ImageView qrImage;

    private boolean isQrChannel;

    /**
     * Set in bindChannel to whether the one-step logo is shown: tablet, logo view present and
     * channel recommended.
     */
    private boolean isQrVisible;

    //一步支付logo
    private ImageView oneStepLogo;

    private View qrContainer;

    private TextView disabledText;

    ChannelItemParams params = new ChannelItemParams();

    /**
     * Inputs for one item. Callers assign the public fields; the one-argument constructor sets
     * only activity and leaves the rest at their defaults.
     */
    public static class ChannelItemParams {
        public Activity activity = new Activity();
        public PayConfig channelData = PayConfig.DEFAULT;
        public OrderInit.PayChannel channel = OrderInit.PayChannel.EMPTY;
        public PayResultListener listener = PayResultListener.EMPTY;

        public ChannelItemParams() {}

        public ChannelItemParams(Activity activity) {
            this.activity = activity;
        }
    }

    public ChannelItemView() {

    }

    /**
     * The given params object is kept as is, so later changes to it are seen by this view.
     */
    public static ChannelItemView newInstance(ChannelItemParams params) {
        ChannelItemView v = new ChannelItemView();
        v.params = params;
        return v;
    }

    private Context getContext() {
        return params.activity;
    }

    private Activity getActivity() {
        return params.activity;
    }

    private Resources getResources() {
        return params.activity.getResources();
    }


    /**
     * Reads isQrChannel, so it must run after createView sets it. A selected alipay channel gets a
     * fixed tip when it has no subtitle; otherwise a full-width stop is appended if missing and a
     * second tip is added. Other channels keep their subtitle, except that an empty one on a QR
     * item is replaced by buildTitle.
     */
    private String getDescription(OrderInit.PayChannel payChannel) {
        String desc = payChannel.subtitle;
        boolean hasDescription = !TextUtils.isEmpty(desc);
        if ("alipay".equals(payChannel.payMethod) && payChannel.isSelected) {
            //没有自带描述，就显示固定描述
            if (!hasDescription) {
                desc = PluginFacade.getStringById(R.string.netease_mpay__alipay_and_qr_v3_desc_tip);
            } else {
                //自带描述下添加"。"
                desc = desc.endsWith("。") ? desc : (desc + "。");
                desc += PluginFacade.getStringById(R.string.netease_mpay__alipay_and_qr_v3_desc_tip2);
            }
        } else {
            desc = !hasDescription && isQrChannel ? buildTitle(payChannel) : desc;
        }
        return desc;
    }

    /**
     * QR methods pass through unchanged. A selected non-QR channel is looked up in PayContext
     * under its QR id, and anything else becomes EMPTY. From createView the EMPTY branch is never
     * taken, since isQrChannel requires a QR method or a selected channel.
     */
    private OrderInit.PayChannel resolveChannel(OrderInit.PayChannel channel) {
        if (PayChannels.isQrChannel(channel.payMethod)) {
            return channel;
        } else {
            // 非扫码渠道，转换为对应的扫码渠道
            if (channel.isSelected) {
                String qrChannel = toQrChannelId(channel.payMethod);
                return PayContext.getInstance().getPayChannelOrDefault(qrChannel);
            } else {
                return OrderInit.PayChannel.EMPTY;
            }
        }
    }

    /**
     * Uses currentChannel, so resolveChannel must have run first. The first call passes a null qrUrl,
     * and onSuccess reissues the load with the returned qrUrl.
     */
    final void loadQrCode(String qrUrl, int imgSize) {
        // Each call starts a new QrCodeTask with a fresh callback that carries imgSize.
        new QrCodeTask(getActivity(), params.channelData.gameId, params.channelData.userType, params.channelData.account.token, params.channelData.orderId, currentChannel.payMethod, qrUrl, imgSize, new QrCodeLoadCallback(this, imgSize)).start();
    }

    /**
     * Holds the item view and the image size, so the second load step and retries reuse the same
     * size.
     */
    static class QrCodeLoadCallback implements QrCodeTask.QrCodeListener {
        final ChannelItemView view;
        final int imageSize;

        QrCodeLoadCallback(ChannelItemView view, int imageSize) {
            this.view = view;
            this.imageSize = imageSize;
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            view.qrProgress.setVisibility(View.GONE);
            view.qrImage.setImageBitmap(bitmap);
            view.qrImage.setVisibility(View.VISIBLE);

            // The channel is reported as chosen only once its code image is on screen.
            view.params.listener.onChannelChosen(view.currentChannel);
        }

        @Override
        public void onSuccess(String qrUrl) {
            view.loadQrCode(qrUrl, this.imageSize);
        }

        @Override
        public void onError(TaskCallback.TaskError taskError, String errorMsg) {
            // Errors go to the listener's startPay. A retry from there restarts loading from a
            // null qrUrl at the same size.
            view.params.listener.startPay(view.currentChannel, taskError, errorMsg, new QrRetryCallback(this));
        }
    }

    /**
     * Passed to startPay. Only onRetry is overridden; other callbacks keep the DefaultPayCallback
     * behavior.
     */
    static class QrRetryCallback extends PayResultListener.DefaultPayCallback {

        final QrCodeLoadCallback callback;

        QrRetryCallback(QrCodeLoadCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onRetry() {
            callback.view.loadQrCode(null, callback.imageSize);
        }
    }

    /**
     * Maps the three app channels to their QR ids. Any other id gives an empty string, which the
     * caller then looks up in PayContext as is. A null id throws, as a switch on a String does.
     */
    private static String toQrChannelId(String channelId) {
        switch (channelId) {
            case "alipay":
                return "alipayqr";
            case "douyinpay":
                return "douyinpayqr";
            case "weixinpay":
                return "weixinpayqr";
        }
        return "";
    }

    /**
     * Joins the open, channel name, mobile app and scan pay strings. The app id and QR id of a
     * provider give the same name, and an unknown method leaves the name empty so only the fixed
     * parts remain.
     */
    private static String buildTitle(OrderInit.PayChannel channel) {
        String channelName;
        switch (channel.payMethod) {
            case "alipayqr":
            case "alipay":
                channelName = PluginFacade.getStringById(R.string.netease_mpay__alipay);
                break;
            case "weixinpayqr":
            case "weixinpay":
                channelName = PluginFacade.getStringById(R.string.netease_mpay__wechat);
                break;
            case "douyinpayqr":
            case "douyinpay":
                channelName = PluginFacade.getStringById(R.string.netease_mpay__douyin);
                break;
            default:
                channelName = "";
                break;
        }
        return PluginFacade.getStringById(R.string.netease_mpay__open)
                + channelName
                + PluginFacade.getStringById(R.string.netease_mpay__mobile_app)
                + PluginFacade.getStringById(R.string.netease_mpay__scan_pay);
    }

    /**
     * Sets the plain description at once; when the logo shows, that text is later replaced by an
     * indented version. Off tablets, the left padding becomes space_28 while the top, end and
     * bottom paddings are kept.
     */
    private void bindChannel(OrderInit.PayChannel channel) {
        //平板显示一步支付logo
        isQrVisible = isTablet && oneStepLogo != null && channel.isRecommended();
        if (oneStepLogo != null) {
            oneStepLogo.setVisibility(isQrVisible ? View.VISIBLE : View.GONE);
        }

        String description = getDescription(channel);
        descriptionView.setText(description);
        if (isQrVisible && oneStepLogo != null) {
            // Runs later on the UI thread. The indent comes from the logo's layout-params width,
            // and an empty description falls back to the default one-step tip only in this path.
            oneStepLogo.post(new Runnable() {
                @Override
                public void run() {
                    //描述为空时使用默认提示
                    String desc = TextUtils.isEmpty(description) ? PluginFacade.getStringById(R.string.netease_mpay__default_one_step_pay_v3_desc_tip) : description;
                    int space = PayViewUtils.spacesForWidth(oneStepLogo.getLayoutParams().width, descriptionView);
                    Logger2.d("CommonListItemV3Fragment calcSpaceNum: " + space);
                    PayViewUtils.setIndentedText(space, desc, descriptionView);
                }
            });
        }
        if (!isTablet) {
            descriptionView.setPadding(getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_28), descriptionView.getPaddingTop(),
                    descriptionView.getPaddingEnd(), descriptionView.getPaddingBottom());
        }
    }

    OrderInit.PayChannel currentChannel = OrderInit.PayChannel.EMPTY;

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be set before bindChannel, which reads it.
        isTablet = ViewUtils.isLandscape(getContext());

        View view = inflater.inflate(R.layout.netease_mpay__pay_v3_common_list_item_expanded, container, false);

        bindViews(view);

        descriptionView = (TextView) view.findViewById(R.id.netease_mpay__channel_description);
        oneStepLogo = (ImageView) view.findViewById(R.id.netease_mpay__one_step_payment_logo);
        OrderInit.PayChannel channel = params.channel;
        // Computed before bindChannel because getDescription reads it. A selected non-QR channel
        // also counts, since it is shown through its QR counterpart.
        isQrChannel = PayChannels.isQrChannel(channel.payMethod) || channel.isSelected;
        qrContainer.setVisibility(isQrChannel ? View.VISIBLE : View.GONE);
        if (isQrChannel) {
            currentChannel = resolveChannel(channel);
            //qr未禁用需要设置qrCode
            if (currentChannel.isEnabled()) {
                int imgSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3);
                loadQrCode(null, imgSize);
            } else {
                // A disabled QR channel shows no progress bar, only the disabled text in place of
                // a code.
                qrProgress.setVisibility(View.GONE);
                disabledText.setVisibility(View.VISIBLE);
            }
        }

        bindChannel(channel);

        return view;
    }

    private void bindViews(View root) {
        qrContainer = root.findViewById(R.id.netease_mpay__rl_qr_code);
        qrImage = root.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = root.findViewById(R.id.netease_mpay__progress_qr_code);
        disabledText = root.findViewById(R.id.netease_mpay__pay_disabled);
    }
}
