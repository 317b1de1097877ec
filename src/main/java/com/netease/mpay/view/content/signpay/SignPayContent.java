/*
 * Shows the order confirmation screen for pay-by-signed-method. bindViews fills in the fixed order
 * details: the app icon, the product name and the price. The caller then picks a state. It can
 * call showSignedState, which names the signed channel and turns off switching. Or it can call
 * showUnsignedState and then showUnsignedMethod, which optionally allows switching methods and
 * shows the chosen unsigned method. Both paths write to the same title, channel and confirm-button
 * views, so the most recent call decides which callback the confirm button fires.
 */
package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

public class SignPayContent extends BaseContent {
    public interface SignPayCallback extends ContentListener {
        void onSwitchMethod();
        void onConfirmSigned(ChannelListResponse.ChannelItem item);
        void onConfirmUnsigned(SignMethodsResp.SignMethod data);
        void loadIcon(ImageView view, String url, int defResId, int sizePixels);
    }

    /**
     * data must be an OrderInit, because bindViews casts it to read the name and price.
     */
    public SignPayContent(final Activity activity, OrderInit data, SignPayCallback listener) {
        super(activity, data, listener, R.layout.netease_mpay__sign_pay);
    }

    /**
     * Puts the screen in signed mode: the header, the state text and a description that includes
     * the channel name.
     */
    public void showSignedState(final ChannelListResponse.ChannelItem signedChannel) {
        final TextView headerView = activity.findViewById(R.id.netease_mpay__title);
        headerView.setText(R.string.netease_mpay__signed_pay);
        TextView signState = activity.findViewById(R.id.netease_mpay__sign_state_text);
        signState.setText(R.string.netease_mpay__signed);
        TextView descView = activity.findViewById(R.id.netease_mpay__sign_pay_description);
        descView.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__signed_pay_description, signedChannel.name));
        // The arrow is hidden and the click listener is cleared so the user cannot switch methods
        // once a signed channel is shown.
        activity.findViewById(R.id.netease_mpay__channel_enter).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__sign_switch_method_frame).setOnClickListener(null);
        final TextView channelName = activity.findViewById(R.id.netease_mpay__channel_name);
        channelName.setText(signedChannel.name);
        // The icon is loaded from the item's value URL, with the small icon for its id as the
        // fallback, the same mapping the channel list uses for signed rows.
        ImageView iconImageView = activity.findViewById(R.id.netease_mpay__channel_icon);
        ((SignPayCallback) listener).loadIcon(iconImageView, signedChannel.value, SignMethodsResp.SignMethod.getSmallIconResId(signedChannel.id),
                activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_15));
        // Replaces any confirm listener set by an earlier state, so confirming always passes on
        // this signed channel.
        activity.findViewById(R.id.netease_mpay__confirm_pay).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    ((SignPayCallback) listener).onConfirmSigned(signedChannel);
                }
            }
        }.build());
    }

    @Override
    protected void bindViews() {
        setBackVisible(false);
        final ImageView gameIcon = activity.findViewById(R.id.netease_mpay__game_icon);
        // If the application icon cannot be loaded, the icon view is hidden instead of letting the
        // exception escape bindViews.
        try {
            gameIcon.setImageDrawable(ViewUtils.getDrawableCompat(activity.getResources(), activity.getApplicationInfo().icon));
            gameIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            gameIcon.setVisibility(View.GONE);
        }

        TextView nameView = activity.findViewById(R.id.netease_mpay__sign_pay_product);
        nameView.setText(((OrderInit) data).orderName);
        TextView priceView = activity.findViewById(R.id.netease_mpay__sign_pay_price);
        // The price text is the unit text followed directly by discountPrice, with nothing between
        // them.
        priceView.setText(PluginFacade.getText(activity, R.string.netease_mpay__price_unit_rmb) + ((OrderInit) data).discountPrice);
    }

    /**
     * enabled decides whether the method row can be tapped to switch methods; when it is false,
     * the arrow is hidden and any earlier listener is removed.
     */
    public void showUnsignedState(boolean enabled) {
        final TextView headerView = activity.findViewById(R.id.netease_mpay__title);
        headerView.setText(R.string.netease_mpay__sign_and_pay);
        TextView signState = activity.findViewById(R.id.netease_mpay__sign_state_text);
        signState.setText(R.string.netease_mpay__sign_method);
        final TextView descView = activity.findViewById(R.id.netease_mpay__sign_pay_description);
        descView.setText(PluginFacade.getText(activity, R.string.netease_mpay__not_sign_pay_description));

        final View switchFrame = activity.findViewById(R.id.netease_mpay__sign_switch_method_frame);
        View arrowLayout = activity.findViewById(R.id.netease_mpay__channel_enter);
        if (enabled) {
            arrowLayout.setVisibility(View.VISIBLE);
            switchFrame.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        ((SignPayCallback) listener).onSwitchMethod();
                    }
                }
            }.build());
        } else {
            arrowLayout.setVisibility(View.GONE);
            switchFrame.setOnClickListener(null);
        }
    }

    /**
     * A null methodData changes nothing, so the channel views and the confirm listener keep
     * whatever an earlier call set.
     */
    public void showUnsignedMethod(final SignMethodsResp.SignMethod methodData) {
        if (methodData != null) {
            final TextView channelName = activity.findViewById(R.id.netease_mpay__channel_name);
            channelName.setText(methodData.title);
            // The scheme is used as the icon URL and the code picks the fallback resource,
            // matching how unsigned rows are built in the channel list.
            ImageView iconImageView = activity.findViewById(R.id.netease_mpay__channel_icon);
            ((SignPayCallback) listener).loadIcon(iconImageView, methodData.scheme, SignMethodsResp.SignMethod.getIconResId(methodData.code),
                    activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_15));
            activity.findViewById(R.id.netease_mpay__confirm_pay).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        ((SignPayCallback) listener).onConfirmUnsigned(methodData);
                    }
                }
            }.build());
        }
    }
}
