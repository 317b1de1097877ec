/*
 * Builds a payment checkstand screen on top of PayCheckStand. When an order is ready, onOrderReady
 * copies its pay channels and folds the Alipay QR-code channel into the plain Alipay channel when
 * both have the same price. It records the outcome in an AlipayQrResolver. showChannels then
 * inflates the layout and attaches or refreshes a portrait or landscape channel selector fragment,
 * which is handed the same channels list. Selector callbacks come back through two listeners,
 * which either start payment or redraw the pay button, bonus line and amounts for the chosen
 * channel. Channel keys that arrive later, from payByChannel or from discounts, pass through the
 * resolver so that the merged QR key lands on the listed channel.
 */
package com.netease.mpay.pay.activity;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.PaymentIntent;
import com.netease.mpay.pay.fragment3.ChannelSelectorFragment;
import com.netease.mpay.pay.fragment3.LandSelectorFragment;
import com.netease.mpay.pay.fragment3.PortSelectorFragment;
import com.netease.mpay.pay.fragment3.data.PayConfig;
import com.netease.mpay.pay.fragment3.data.PayMethodInfo;
import com.netease.mpay.pay.listener.PayResultListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.StatsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works through the FragmentActivity passed to the constructor: layouts, views and the fragment
 * manager are all reached through activity.
 */
public class SelectPayChannel3Activity extends PayCheckStand {
    // Maps a channel key to the key of its QR-code variant
    private static final Map channelAliases;

    static {
        // The double-brace initializer creates an anonymous HashMap subclass holding one entry, so
        // the merge loop in onOrderReady runs once.
        channelAliases = new HashMap() {{
            put("alipay", "alipayqr");
        }};
    }

    /**
     * The channel list for this order, rebuilt in onOrderReady. The selector fragment receives
     * this list and payByChannel searches it, so payByChannel ignores a key whose entry was
     * removed here.
     */
    private final List channels = new ArrayList();
    private TextView realAmountView;
    private TextView originAmountView;
    private TextView bonusView;
    private Button payButton;
    private Button payDisabledButton;
    private View checkstandView;
    private ChannelSelectorFragment channelSelectorFragment;
    /**
     * Holds the QR merge state between onOrderReady and later key lookups. Until
     * updateFromChannels runs, both of its flags are false, so "alipayqr" resolves to an empty
     * string.
     */
    private final AlipayQrResolver alipayResolver = new AlipayQrResolver();
    /**
     * Forwards selector fragment events to the activity: errors go to retry handling, a chosen
     * channel starts payment, and results are routed through the callback built for that channel.
     */
    private final PayResultListener channelListener = new PayResultListener() {
        @Override
        public void onPayRequested(TaskCallback.TaskError error, String exception, boolean needThirdFail, BasePayActivity.ErrorHandler retryAction) {
            SelectPayChannel3Activity.this.handleTaskErrorWithRetry(error, exception, needThirdFail, retryAction);
        }

        @Override
        public void onChannelChosen(OrderInit.PayChannel channel) {
            SelectPayChannel3Activity.this.startPay(channel, false);
        }

        @Override
        public void onPayResult(OrderInit.PayChannel channel, int chargeStatus, PaymentResult paymentResult, String statusDesc) {
            SelectPayChannel3Activity.this.createCallback(channel).onPayResult(chargeStatus, paymentResult, statusDesc);
        }
    };
    /**
     * Converts the selected PayMethodInfo back to an order channel and redraws the button, bonus
     * and amount views. A null channel is handled by each update method as no selection.
     */
    private final ChannelSelectorFragment.ChannelSelectedListener selectListener = new ChannelSelectorFragment.ChannelSelectedListener() {
        @Override
        public void onSelected(PayMethodInfo info) {
            Logger2.d("SelectPayChannel3Activity: onSelect: " + info);
            refreshChannelViews(order.resolveChannel(info));
        }
    };

    public SelectPayChannel3Activity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Setup data for the selector fragment, filled from the intent data, with channelInfo as the
     * account.
     */
    private PayConfig buildCheckstandData() {
        PayConfig config = new PayConfig();
        config.orderId = this.intentData.orderId;
        config.gameId = this.intentData.getGameId();
        config.account = this.channelInfo;
        config.userType = this.intentData.getUserType();
        return config;
    }

    /**
     * True when the regular pay button should be shown: there is no channel, or the channel is
     * enabled and is not a QR channel. It is false for a disabled channel or an enabled QR
     * channel, and in those cases the channel is non-null.
     */
    private static boolean isChannelUnavailable(OrderInit.PayChannel channel) {
        return null == channel || channel.isEnabled() && !PayChannels.isQrChannel(channel.payMethod);
    }

    /**
     * Shows bonus text only for an enabled channel with non-empty text. Otherwise it clears and
     * hides the view so no bonus from an earlier selection remains. It returns early when the
     * checkstand views have not been bound yet.
     */
    private void updateBonusView(OrderInit.PayChannel channel) {
        String bonusText = null;
        if (null == this.bonusView) {
            return;
        }

        if (null != channel && channel.isEnabled()) {
            bonusText = channel.getBonusText();
        }

        if (!TextUtils.isEmpty(bonusText)) {
            bonusView.setText(bonusText);
            this.bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setText("");
            this.bonusView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between two buttons instead of disabling one. With a usable or missing channel, the
     * pay button gets one of three labels and a matching stats event name; for example, a channel
     * with a balance shortfall gets the prepay label and "deposit".
     */
    private void updateActionButton(OrderInit.PayChannel channel) {
        if (SelectPayChannel3Activity.isChannelUnavailable(channel)) {
            String reportEventName = "pay";
            int res = R.string.netease_mpay__confirm_pay;

            // A null channel keeps the confirm label and the "pay" event. Balance shortfall is
            // checked before the recommended flag, so it wins when both hold.
            if (channel != null) {
                if (channel.isBalanceShortfall()) {
                    reportEventName = "deposit";
                    res = R.string.netease_mpay__goto_prepay;
                } else if (channel.isRecommended()) {
                    reportEventName = "one_step_pay";
                    res = R.string.netease_mpay__one_step_pay;
                }
            }
            payButton.setText(res);
            StatsTracker.getInstance().trackViewClicked(payButton, reportEventName);
            payButton.setVisibility(View.VISIBLE);
            payDisabledButton.setVisibility(View.GONE);
        } else {
            // Here the channel is non-null: an enabled QR channel asks the user to scan the code,
            // and a disabled channel reads as not available.
            int label;
            if (PayChannels.isQrChannel(channel.payMethod) && channel.isEnabled()) {
                label = R.string.netease_mpay__scan_qrcode_pay;
            } else {
                label = R.string.netease_mpay__function_not_available;
            }

            payDisabledButton.setText(label);
            payButton.setVisibility(View.GONE);
            payDisabledButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses between the remark and the price for the main amount. For example, an enabled
     * channel with a remark shows the remark in the highlight colour with the price struck through
     * below it; without a remark, only the price shows.
     */
    private void updateAmountViews(OrderInit.PayChannel channel) {
        if (null == originAmountView || null == realAmountView) {
            return;
        }

        if (null != channel && channel.isEnabled()) {
            String remark = channel.getRemark();
            boolean hasRemark = !TextUtils.isEmpty(remark);

            // The text colour is set only when not on a pad; on pads it is left unchanged.
            realAmountView.setText(this.formatPrice(hasRemark ? remark : channel.getPrice()));
            if (!this.isPad) {
                realAmountView.setTextColor(PluginFacade.getColor(hasRemark ? R.color.netease_mpay__font_p14 : R.color.netease_mpay__font_p33));
            }

            // originAmountView has the strike-through paint flag from showCheckstand, so the price
            // shown here appears crossed out.
            originAmountView.setText(this.formatPrice(hasRemark ? channel.getPrice() : ""));
            originAmountView.setVisibility(hasRemark ? View.VISIBLE : View.GONE);
        } else {
            // A disabled channel still shows its own price; with no channel, the order's display
            // price is used.
            realAmountView.setText(this.formatPrice(channel != null ? channel.getPrice() : this.order.getDisplayPrice()));
            originAmountView.setText("");
            originAmountView.setVisibility(View.GONE);
        }
    }

    private void refreshChannelViews(OrderInit.PayChannel channel) {
        this.updateActionButton(channel);
        this.updateBonusView(channel);
        this.updateAmountViews(channel);
    }

    /**
     * Inflates and binds the checkstand only on the first call or when forced. A forced call
     * replaces the content view and rebinds every view field.
     */
    private void showCheckstand(boolean force) {
        if (checkstandView != null && !force) {
            return;
        }
        activity.setContentView(R.layout.netease_mpay__pay_checkstand3);

        setCloseVisible(true);
        setBackVisible(false);
        setTitleText(this.isPad ? PluginFacade.getText(activity, R.string.netease_mpay__pay) : "");

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand3);

        payButton = activity.findViewById(R.id.netease_mpay__pay);
        payDisabledButton = activity.findViewById(R.id.netease_mpay__pay_disabled);

        realAmountView = activity.findViewById(R.id.netease_mpay__order_amount_real);
        // The order's display price is shown before any channel is chosen.
        realAmountView.setText(this.formatPrice(this.order.getDisplayPrice()));

        originAmountView = activity.findViewById(R.id.netease_mpay__order_amount_origin);
        originAmountView.setPaintFlags(originAmountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        bonusView = activity.findViewById(R.id.netease_mpay__product_name_bonus);

        Drawable icon = GameIconLoader.loadIcon(activity);
        // The game icon is only set on pads.
        if (icon != null && this.isPad) {
            ((ImageView) activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(icon);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(this.order.orderName);
        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(this.channelInfo.userName);
        // A click with no enabled channel selected shows a toast asking the user to choose a
        // channel instead of starting payment.
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                OrderInit.PayChannel selected = getSelectedChannel();
                if (null != selected && selected.isEnabled()) {
                    startPay(selected, false);
                } else {
                    toast(PluginFacade.getText(activity, R.string.netease_mpay__select_pay_channel));
                }
            }

        }.build());
    }

    /**
     * After an e-card succeeds, the fragment reloads the channels and the views follow its
     * selection. Nothing happens if the selector was never created.
     */
    @Override
    protected void onEcardSuccess() {
        if (this.channelSelectorFragment != null) {
            this.channelSelectorFragment.refreshChannels(this.channels);
            refreshChannelViews(getSelectedChannel());
        }
    }

    /**
     * Selects a channel by key for the base class. The key is resolved first (for example,
     * "alipayqr" becomes "alipay" when merged), so the lookup and the fragment selection use the
     * listed key. Keys with no match in channels are ignored.
     */
    @Override
    protected void payByChannel(String channel) {
        channel = alipayResolver.resolveChannelAlias(channel);

        OrderInit.PayChannel selectedChannel = OrderInit.findEnabledChannel(channels, channel);
        if (selectedChannel == null) {
            return;
        }

        if (this.channelSelectorFragment != null) {
            this.channelSelectorFragment.selectChannel(channel);
        }
    }

    /**
     * Does nothing without an order. A new selector fragment is created when none is attached or
     * when force is set; otherwise the existing one gets the current channels and the views are
     * redrawn.
     */
    @Override
    protected void showChannels(boolean force) {
        if (this.order == null) {
            return;
        }
        showCheckstand(force);

        this.checkstandView.setVisibility(View.VISIBLE);
        this.state.setState(PayState.STATE_SELECTOR);

        FragmentManager fm = activity.getSupportFragmentManager();
        channelSelectorFragment = (ChannelSelectorFragment) fm.findFragmentById(R.id.netease_mpay__pay_channel_selector3);
        if (channelSelectorFragment == null || force) {

            ChannelSelectorFragment.SelectorConfig config = new ChannelSelectorFragment.SelectorConfig();
            config.payInfo = this.buildCheckstandData();
            config.channels = channels;
            // productName may have been rewritten in onOrderReady to name the merged Alipay
            // channel.
            config.maxVisible = order.payMode;
            config.defaultCode = order.productName;
            config.listener = channelListener;
            config.selectedListener = selectListener;

            // Pads get the landscape selector, phones the portrait one.
            channelSelectorFragment = this.isPad ? LandSelectorFragment.newInstance(config) : PortSelectorFragment.newInstance(config);
            // commitAllowingStateLoss lets the replace run even after the host state was saved, at
            // the cost of the transaction possibly being lost on restore.
            fm.beginTransaction()
                    .replace(R.id.netease_mpay__pay_channel_selector3, channelSelectorFragment)
                    .commitAllowingStateLoss();
        } else {
            channelSelectorFragment.refreshChannels(channels);
            refreshChannelViews(getSelectedChannel());
        }
    }

    @Override
    protected OrderInit.PayChannel getSelectedChannel() {
        return null == this.channelSelectorFragment ? null : channelSelectorFragment.getSelectedChannel();
    }

    @Override
    protected void onOrderReady() {
        // Clearing before addAll keeps repeated calls from duplicating entries.
        channels.clear();
        channels.addAll(order.payChannels);

        // Merge a channel with its QR-code variant when both have the same price
        for (Object o : channelAliases.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String alipayDisplay = (String) entry.getKey(), qrChannelId = (String) entry.getValue();

            OrderInit.PayChannel alipayChannel = order.getEnabledChannel(alipayDisplay);
            OrderInit.PayChannel qrChannel = order.getEnabledChannel(qrChannelId);

            // Merges only when both lookups succeed and the price strings are equal; different
            // prices keep both entries, each with its own amount.
            if (alipayChannel != null && qrChannel != null && TextUtils.equals(qrChannel.getPrice(), alipayChannel.getPrice())) {
                // The isSelected flag on the Alipay channel marks the merge; AlipayQrResolver
                // reads it to send "alipayqr" keys to "alipay".
                alipayChannel.isSelected = true;
                int alipayIndex = channels.indexOf(alipayChannel), qrIndex = channels.indexOf(qrChannel);
                if (alipayIndex >= 0 && qrIndex >= 0) {
                    // The merged entry takes the earlier of the two positions. Example: [alipayqr,
                    // other, alipay] becomes [alipay, other, alipay] after set, and removing index
                    // 2 leaves [alipay, other].
                    if (qrIndex < alipayIndex) {
                        channels.set(qrIndex, alipayChannel);
                        channels.remove(alipayIndex);
                    } else {
                        channels.remove(qrChannel);
                    }
                }
                // A default selection naming the QR channel is moved to the Alipay key, since the
                // QR entry is no longer listed.
                if (TextUtils.equals(qrChannelId, this.order.productName)) {
                    this.order.productName = alipayDisplay;
                }
            }
        }

        // With the Alipay app installed and a connection, the merge flag is cleared and any listed
        // QR entry is dropped, leaving only the plain Alipay channel.
        if (PackageUtils.isAlipayInstalled(activity) && ConnectionChecker.isConnected()) {
            OrderInit.PayChannel alipayChannel = OrderInit.findEnabledChannel(channels, "alipay");
            OrderInit.PayChannel alipayQrChannel = OrderInit.findEnabledChannel(channels, "alipayqr");

            if (alipayChannel != null && alipayChannel.isSelected) {
                Logger2.log("Reset alipayChannel.hasQrCodePay because alipay is installed");
                alipayChannel.isSelected = false;
            }
            // Covers the unmerged case, such as differing prices, where both entries are still
            // listed.
            if (alipayChannel != null && alipayQrChannel != null) {
                Logger2.log("Remove alipayQrChannel because alipay is installed");
                channels.remove(alipayQrChannel);
            }
        }

        // Must run after all list edits and flag changes, since the resolver reads both. Example:
        // a merge followed by the installed-app branch leaves isSelected false and no QR entry, so
        // "alipayqr" later resolves to an empty string.
        alipayResolver.updateFromChannels(channels);
    }

    /**
     * Rewrites the discount's channel key in place before the base check, so a discount for
     * "alipayqr" is judged against "alipay" when merged. The changed key stays on the discount
     * object.
     */
    @Override
    protected boolean isUsable(OrderInit.DiscountInfo discount) {
        discount.channelKey = alipayResolver.resolveChannelAlias(discount.channelKey);
        return super.isUsable(discount);
    }

    // Redirects the QR-code channel key to the channel that is actually shown
    private static class AlipayQrResolver {
        /**
         * True when the listed Alipay channel carries the merge flag.
         */
        private boolean hasQrCodePay = false;
        /**
         * True when a QR entry is still in the list.
         */
        private boolean hasAlipayQrChannel = false;

        private void updateFromChannels(List channels) {
            OrderInit.PayChannel channel = OrderInit.findEnabledChannel(channels, "alipay");
            hasAlipayQrChannel = OrderInit.findEnabledChannel(channels, "alipayqr") != null;
            hasQrCodePay = channel != null && channel.isSelected;
        }

        /**
         * Only "alipayqr" is rewritten; any other key, including null, is returned unchanged.
         */
        private String resolveChannelAlias(String channelKey) {
            if ("alipayqr".equals(channelKey)) {
                if (hasQrCodePay) {
                    channelKey = "alipay";
                    return channelKey;
                }
                // Without a merge, the key stays "alipayqr" if that entry is listed; otherwise it
                // becomes an empty string.
                channelKey = hasAlipayQrChannel ? "alipayqr" : "";
            }
            return channelKey;
        }
    }
}
