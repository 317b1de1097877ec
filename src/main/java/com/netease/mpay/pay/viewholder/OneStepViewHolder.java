/*
 * Binds a channel row with an icon, name, optional label and a one-step note shown only for
 * recommended channels. It reflects the selected flag in the check box and main container. When
 * PayViewUtils says the channel should show, it fills an expanded area with a freshly built
 * ChannelItemView using the fragment config's pay info and listener.
 */
package com.netease.mpay.pay.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.fragment3.ChannelItemView;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.ImageRequest;

public class OneStepViewHolder extends ChannelViewHolder {

    private TextView hotTag;
    private TextView oneStepText;
    private FrameLayout expandedLayout;

    public OneStepViewHolder(View view) {
        super(view);
        hotTag = view.findViewById(R.id.netease_mpay__channel_hot1);
        oneStepText = view.findViewById(R.id.netease_mpay__one_step_payment_text);
        expandedLayout = view.findViewById(R.id.netease_mpay__fl_selected_expanded);
    }

    @Override
    public void bind(final PortCommonListAdapter.PortCommonItem item, FragmentManager fragmentManager, PortCommonListFragment.PortListConfig callbacks, View.OnClickListener onClickListener) {
        if (item == null || !(item.data instanceof OrderInit.PayChannel)) return;
        OrderInit.PayChannel payChannel = (OrderInit.PayChannel) item.data;
        // The icon size is twice the dimension. For example, a dimension of 33 px requests a 66 px
        // image.
        int iconSize = 2 * context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
        ImageRequest.load(icon, payChannel.discountText, iconSize, payChannel.getIconResId());
        name.setText(payChannel.name);
        oneStepText.setVisibility(payChannel.isRecommended() ? View.VISIBLE : View.GONE);
        PayViewUtils.setChannelLabel(payChannel, hotTag);
        updateSelection(payChannel, item.selected, fragmentManager, callbacks);
        itemView.setOnClickListener(onClickListener);
        StatsTracker.getInstance().trackViewClicked(itemView, payChannel.payMethod);
    }

    /**
     * Selection state goes to both the check box and the main container before the expanded area
     * is handled. When the area is hidden, its previous children stay in place but are not
     * visible.
     */
    private void updateSelection(OrderInit.PayChannel payChannel, boolean isSelected, FragmentManager fragmentManager, PortCommonListFragment.PortListConfig config) {
        selectedBox.setChecked(isSelected);
        mainItem.setSelected(isSelected);

        boolean shouldShowChannel = PayViewUtils.shouldShowChannel(payChannel, isSelected);
        expandedLayout.setVisibility(shouldShowChannel ? View.VISIBLE : View.GONE);
        if (!shouldShowChannel) return;

        // This cast requires the row's context to be an Activity; any other context throws
        // ClassCastException.
        ChannelItemView.ChannelItemParams params = new ChannelItemView.ChannelItemParams((Activity) context);
        params.channelData = config.payInfo;
        params.channel = payChannel;
        params.listener = config.listener;

        ChannelItemView channelItem = ChannelItemView.newInstance(params);
        // Old children are removed first so that repeated binds of a recycled holder replace the
        // channel view instead of stacking copies.
        expandedLayout.removeAllViews();
        View view = channelItem.createView(LayoutInflater.from(context), expandedLayout, null);
        expandedLayout.addView(view);
    }
}
