/*
 * Shows pay channels as a single-selection RecyclerView list. The constructor wraps each channel
 * in a PayChannelItem, preselects config.defaultCode and tells config.channelListener which
 * channel was chosen. Tapping an unselected row calls selectChannel. That runs
 * findAndSelectChannel, which marks the match, clears the others, and refreshes only the rows that
 * changed; the list then scrolls to the tapped row. A bound row whose channel is selected, as
 * decided by PayViewUtils, or which is a recommended alipay channel, expands a ChannelItemView
 * inside its selected frame. appendChannels adds channels at the end without touching the
 * selection.
 */
package com.netease.mpay.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.fragment3.ChannelItemView;
import com.netease.mpay.pay.fragment3.LandCommonListFragment;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class PayChannelAdapter extends RecyclerView.Adapter {
    /**
     * Holds the adapter's rows in display order; selection state lives in each item.
     */
    private final List<PayChannelItem> items = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final FragmentManager fragmentManager;
    private final LandCommonListFragment.LandListConfig config;

    static class PayChannelViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView channelIcon;
        TextView channelName;
        TextView channelHot;
        CheckBox selectCheckBox;
        FrameLayout selectedFrame;

        public PayChannelViewHolder(View item) {
            super(item);
            this.context = item.getContext();
            channelIcon = item.findViewById(R.id.netease_mpay__channel_icon);
            channelName = item.findViewById(R.id.netease_mpay__channel_name);
            channelHot = item.findViewById(R.id.netease_mpay__channel_hot1);
            selectCheckBox = item.findViewById(R.id.netease_mpay__cb_is_selected);
            selectedFrame = item.findViewById(R.id.netease_mpay__fl_selected_expanded);
        }

        public void bindChannel(
                @Nullable PayChannelItem item,
                FragmentManager fragmentManager,
                LandCommonListFragment.LandListConfig config,
                View.OnClickListener clickListener) {
            // A null item or non-channel data returns before any view is set, so the row keeps
            // whatever it showed before.
            if (item == null  || !(item.data instanceof OrderInit.PayChannel)) {
                return;
            }
            OrderInit.PayChannel channel = ((OrderInit.PayChannel) item.data);

            // 设置图标
            int normalSize = this.context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            // Icons load at twice the 22dp dimension; for example, a 66px dimension gives a 132px
            // request.
            int indicatorSize = normalSize * 2;
            ImageRequest.load(channelIcon, channel.discountText, indicatorSize, channel.getIconResId());

            // 设置名称
            channelName.setText(channel.name);

            // 设置提示
            PayViewUtils.setChannelMessage(channel, channelHot);

            // 后续 UI 及数据更新
            updateSelection(channel, item.selected, fragmentManager, config);
            itemView.setOnClickListener(clickListener);
            StatsTracker.getInstance().trackViewClicked(itemView, channel.payMethod);
        }

        private void updateSelection(
                OrderInit.PayChannel channel,
                boolean isSelected,
                FragmentManager fragmentManager,
                LandCommonListFragment.LandListConfig config) {
            selectCheckBox.setChecked(isSelected);

            // 设置展开的选中框布局
            boolean show = PayViewUtils.shouldShowChannel(channel, isSelected);
            // A recommended alipay channel stays expanded even when it is not selected.
            show |= "alipay".equals(channel.payMethod) && channel.isRecommended();
            selectedFrame.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) {
                return;
            }

            // The cast requires the row's context to be an Activity.
            ChannelItemView.ChannelItemParams params = new ChannelItemView.ChannelItemParams((Activity) context);
            params.channelData = config.payInfo;
            params.channel = channel;
            params.listener = config.listener;
            ChannelItemView channelItemView = ChannelItemView.newInstance(params);
            // Old content is removed first so that rebinding the same row does not stack several
            // channel views.
            selectedFrame.removeAllViews();
            View itemView = channelItemView.createView(
                    LayoutInflater.from(this.context),
                    this.selectedFrame,
                    null
            );
            selectedFrame.addView(itemView);
        }
    }

    public PayChannelAdapter(
            RecyclerView recyclerView,
            FragmentManager fragmentManager,
            LandCommonListFragment.LandListConfig config) {
        this.recyclerView = recyclerView;
        this.fragmentManager = fragmentManager;
        this.config = config;

        // 设置渠道列表
        setChannels(config.channels);

        // 选中后会通知 listener
        OrderInit.PayChannel channel = PayChannelItem.findAndSelectChannel(this, items, config.defaultCode);
        // A null result means no row matched defaultCode, so no row is selected and the listener
        // is not called.
        if (channel != null) {
            config.channelListener.onPayChannelSelected(channel);
        }
    }

    private void setChannels(List<OrderInit.PayChannel> channels) {
        this.items.clear();
        // channels must not be null, and any earlier rows are discarded.
        for (int i = 0; i < channels.size(); ++i) {
            OrderInit.PayChannel channel = channels.get(i);
            this.items.add(new PayChannelItem(channel));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PayChannelItem item = items.get(position);
        PayChannelViewHolder channelHolder = (PayChannelViewHolder)holder;
        channelHolder.bindChannel(item, fragmentManager, config, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
                // Tapping the already selected row does nothing. getAdapterPosition is read at tap
                // time because the bind-time position may have gone stale.
                if (!item.selected) {
                    selectChannel(channel.payMethod);
                    PayViewUtils.scrollToPositionWithOffset(recyclerView, holder.getAdapterPosition(),0);
                }
            }
        }.build());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.netease_mpay__pay_v3_land_common_list_item, parent, false);
        return new PayChannelViewHolder(item);
    }

    public OrderInit.PayChannel getSelectedChannel() {
        for (PayChannelItem item : items) {
            // The first selected channel in list order is returned, or null when none is selected.
            if (item.selected && item.data instanceof OrderInit.PayChannel) {
                return (OrderInit.PayChannel) item.data;
            }
        }
        return null;
    }

    public void selectChannel(String channelId) {
        OrderInit.PayChannel channel = PayChannelItem.findAndSelectChannel(this, items, channelId);
        // The listener is also called when the chosen channel was already selected, because
        // findAndSelectChannel returns it in that case too.
        if (channel != null) {
            config.channelListener.onPayChannelSelected(channel);
        }
    }

    public void appendChannels(List<OrderInit.PayChannel> channels) {
        int start = items.size();
        for (int i = 0; i < channels.size(); ++i) {
            OrderInit.PayChannel channel = channels.get(i);
            this.items.add(new PayChannelItem(channel));
        }
        // Only the new range is announced, so existing rows are not rebound.
        notifyItemRangeInserted(start, channels.size());
    }

    static class PayChannelItem extends PayChannelAdapter2.BaseChannelItem {

        public PayChannelItem(OrderInit.PayChannel channel) {
            super(channel);
        }

        // 找到待选中的渠道并更新 UI
        static OrderInit.PayChannel findAndSelectChannel(
                RecyclerView.Adapter adapter,
                List<PayChannelItem> items,
                String channelId) {
            OrderInit.PayChannel selected = null;
            for (int i = 0; i < items.size(); ++i) {
                PayChannelItem item = items.get(i);
                OrderInit.PayChannel channel = (OrderInit.PayChannel) item.data;
                // TextUtils.equals is null-safe, so a null id matches only channels whose
                // payMethod is null.
                if (TextUtils.equals(channel.payMethod, channelId)) {
                    if (item.selected) {
                        // If the match is already selected, the method returns at once and leaves
                        // later rows unchanged.
                        return channel;
                    }
                    selected = channel;
                    item.setSelected(true);
                    adapter.notifyItemChanged(i);
                } else if (item.setSelected(false)) {
                    adapter.notifyItemChanged(i);
                }
            }
            // This is null when no channel matches; every row has then been given
            // setSelected(false).
            return selected;
        }
    }
}
