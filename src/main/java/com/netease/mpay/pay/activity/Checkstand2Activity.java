/*
 * Builds a checkout page for an order: a header with the amount, game icon, product name and user
 * name, a channel selector fragment, and a container below it that holds the payment fragment for
 * the chosen channel. showChannels inflates the page through setupCheckstand, then adds a new
 * PayChannelSelector2Fragment or refreshes the one already attached. Picking a channel replaces
 * the header amount with that channel's price and swaps in a fragment built by
 * createChannelFragment. onEcardSuccess, payByChannel and getSelectedChannel all act through the
 * selector field, so before showChannels has set it they do nothing or return null.
 */
package com.netease.mpay.pay.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.pay.fragment.PayChannelNonQr2Fragment;
import com.netease.mpay.pay.fragment.PayChannelNonQrFragment;
import com.netease.mpay.pay.fragment.PayChannelQrCodeFragment;
import com.netease.mpay.pay.fragment2.PayChannelSelector2Fragment;
import com.netease.mpay.pay.listener.PayActionListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.StatsTracker;

public class Checkstand2Activity extends PayCheckStand {

    /**
     * Null until showChannels runs; each run reloads it from the fragment manager, so it points at
     * whatever selector is attached in the container.
     */
    private PayChannelSelector2Fragment channelSelector;
    /**
     * Also marks that the layout is inflated; setupCheckstand skips re-inflating while it is
     * non-null unless forced.
     */
    private View checkstandView;
    private TextView orderAmountView;

    public Checkstand2Activity(FragmentActivity host) {
        super(host);
    }

    /**
     * With forceReload the content view is set again and every header view is rebound, so
     * references held from the previous layout are replaced. The amount starts as the order's
     * display price and later tracks the selected channel's price.
     */
    private void setupCheckstand(boolean forceReload) {
        if (null != checkstandView && !forceReload) {
            return;
        }
        activity.setContentView(R.layout.netease_mpay__pay_checkstand2);
        setCloseVisible(true);
        setBackVisible(false);

        setTitleText(PluginFacade.getText(activity, R.string.netease_mpay__pay));
        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand2);
        orderAmountView = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        orderAmountView.setText(formatPrice(order.getDisplayPrice()));

        // When the loader returns null the icon keeps whatever the layout defines.
        Drawable drawable = GameIconLoader.loadIcon(activity);
        if (null != drawable) {
            ImageView gameIcon = (ImageView) activity.findViewById(R.id.netease_mpay__game_icon);
            gameIcon.setImageDrawable(drawable);
        }

        TextView productNameView = (TextView) activity.findViewById(R.id.netease_mpay__product_name);
        productNameView.setText(order.orderName);

        TextView userView = (TextView) activity.findViewById(R.id.netease_mpay__user);
        userView.setText(channelInfo.userName);
    }

    @Override
    protected void onEcardSuccess() {
        // Pushes the order's current channel list into the selector; without a selector the call
        // is a no-op.
        if (null != channelSelector) {
            channelSelector.setChannels(order.payChannels);
        }
    }

    @Override
    protected void payByChannel(String payMethod) {
        if (null != channelSelector) {
            channelSelector.selectChannel(payMethod);
        }
    }

    @Override
    protected void showChannels(boolean forceReload) {
        // Without an order nothing is shown, and setupCheckstand would read order fields.
        if (null == order) {
            return;
        }

        setupCheckstand(forceReload);
        checkstandView.setVisibility(View.VISIBLE);

        showLastPay();

        state.setState(PayState.STATE_SELECTOR);

        final View channelInfoView = activity.findViewById(R.id.netease_mpay__pay_channel_info2);
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Looking up the container first lets an already attached selector be reused instead of
        // adding a second one.
        channelSelector = (PayChannelSelector2Fragment) fragmentManager.findFragmentById(R.id.netease_mpay__pay_channel_selector2);
        if (null == channelSelector || forceReload) {
            channelSelector = PayChannelSelector2Fragment.newInstance(intentData.getGameId(), order.payChannels, order.productName, new PayChannelAdapter2.OnPayChannelSelectListener() {
                @Override
                public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
                    Logger2.d("SelectPayChannel2Activity onPayChannelSelected: " + payChannel);
                    // Amount label follows the selection, e.g. choosing a channel whose price is
                    // "6.00" shows formatPrice("6.00").
                    orderAmountView.setText(formatPrice(payChannel.getPrice()));
                    // Routes the channel fragment's requests back here: task errors to the retry
                    // handler, messages to a toast, and a chosen channel to startPay with false.
                    PayActionListener payActionListener = new PayActionListener() {
                        @Override
                        public void startPayTask(TaskCallback.TaskError taskError, String message, boolean local, ErrorHandler errorHandler) {
                            handleTaskErrorWithRetry(taskError, message, local, errorHandler);
                        }

                        @Override
                        public void toast(String message) {
                            getDialogHelper().showToast(message);
                        }

                        @Override
                        public void onChannelSelected(OrderInit.PayChannel payChannel) {
                            startPay(payChannel, false);
                        }
                    };
                    Fragment fragment = createChannelFragment(payChannel, createCallback(payChannel), payActionListener);
                    // replace drops any earlier channel fragment in the container;
                    // commitAllowingStateLoss lets this commit even after state is saved, though
                    // such a transaction is not kept in saved state.
                    fragmentManager.beginTransaction().replace(R.id.netease_mpay__pay_channel_info2, fragment).commitAllowingStateLoss();
                }
            }, new PayChannelSelector2Fragment.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    Logger2.d("SelectPayChannel2Activity onSelector2FragmentSwitched: " + visible);
                    // The info container is hidden while the selector reports itself visible and
                    // shown otherwise.
                    channelInfoView.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
            }).setMaxVisible(order.payMode);
            fragmentManager.beginTransaction().add(R.id.netease_mpay__pay_channel_selector2, channelSelector).commitAllowingStateLoss();
        } else {
            // An existing selector is kept and only given the current channel list.
            channelSelector.setChannels(order.payChannels);
        }
    }

    @Override
    protected OrderInit.PayChannel getSelectedChannel() {
        return null != channelSelector ? channelSelector.getSelectedChannel() : null;
    }

    /**
     * QR channels get the QR fragment. "alipay" with the Alipay app missing gets
     * PayChannelNonQr2Fragment pointed at an enabled "alipayqr" channel, but only when both price
     * strings are equal: "6.00" and "6.00" match, "6" and "6.00" do not. Every other case,
     * including that Alipay case without a match, falls back to PayChannelNonQrFragment.
     */
    private Fragment createChannelFragment(OrderInit.PayChannel payChannel, PayCallback2 callback, PayActionListener actionListener) {
        OrderPayIntent payIntent = new OrderPayIntent(intentData.getCommonData(), channelInfo.userId, intentData.orderId, payChannel, intentData.prepay);
        Fragment fragment = null;

        if (PayChannels.isQrChannel(payChannel.payMethod)) {
            fragment = PayChannelQrCodeFragment.newInstance(intentData.getGameId(), channelInfo, payIntent, payChannel, callback, actionListener);
        } else if ("alipay".equals(payChannel.payMethod) && !PackageUtils.isAlipayInstalled(activity)) {
            // Alipay app missing: use the Alipay QR channel instead when it has the same price
            StatsTracker.getInstance().trackAppNotInstalled(activity, "alipay");
            OrderInit.PayChannel alternatePayChannel = order.getEnabledChannel("alipayqr");
            // TextUtils.equals compares the price strings as text and treats two nulls as equal.
            if (null != alternatePayChannel && TextUtils.equals(alternatePayChannel.getPrice(), payChannel.getPrice())) {
                fragment = PayChannelNonQr2Fragment.newInstance(intentData.getGameId(), channelInfo, payIntent, payChannel, callback, actionListener).setPayChannel(alternatePayChannel);
            }
        }
        return null == fragment ? PayChannelNonQrFragment.newInstance(intentData.getGameId(), payIntent, payChannel, callback, actionListener) : fragment;
    }

}
