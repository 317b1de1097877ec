/*
 * Recycler adapter for a portrait list of pay channels that marks the row matching a pay method as
 * selected and reports selection to the host's channel listener. The host config supplies the
 * channels and the initial selection. bindItems wraps each channel with a shared PayMethodState
 * whose listener is this adapter's payMethodListener, so picks made inside the epay row come back
 * here. Row clicks and epay sub-method picks both go through selectPayMethod, which calls
 * selectMatchingChannel to update the selected flags and notify changed rows, then selectChannel
 * to inform the host.
 */
package com.netease.mpay.pay.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.fragment3.PortCommonListFragment.PortListConfig;
import com.netease.mpay.pay.fragment3.data.PayMethodInfo;
import com.netease.mpay.pay.fragment3.data.PayMethodState;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.pay.viewholder.ChannelViewHolder;
import com.netease.mpay.pay.viewholder.EpayViewHolder;
import com.netease.mpay.pay.viewholder.OneStepViewHolder;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class PortCommonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of channels, initial selection, pay info and the channel listener; bindItems and
     * appendChannels also write its channel list.
     */
    private final PortListConfig host;
    private final FragmentManager fragmentManager;
    private final List<PortCommonItem> items = new ArrayList<>();
    private final RecyclerView recyclerView;

    /**
     * Last method picked; payMethodListener compares it with epay to decide whether the epay row
     * must become the selected channel.
     */
    private PayMethodInfo selectedPayMethod = PayMethodInfo.EMPTY;
    /**
     * Index of the last epay channel in items, or -1 if there is none; used to scroll the epay row
     * to the top.
     */
    private int epayPosition = -1;
    private PayMethodState listConfig = PayMethodState.DEFAULT;

    private EpayViewHolder epayViewHolder;

    public PortCommonListAdapter(RecyclerView recyclerView, FragmentManager fragmentManager, PortListConfig host) {
        this.recyclerView = recyclerView;
        this.fragmentManager = fragmentManager;
        this.host = host;

        // Items are built before selection because selectMatchingChannel walks them.
        bindItems(host.channels);
        OrderInit.PayChannel selected = PortCommonItem.selectMatchingChannel(this, items, host.selected);
        if (selected != null) {
            selectChannel(selected);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 0, the epay row layout, is used only for an epay channel whose sub pay info is not
     * normal-only; every other channel gets type 1.
     */
    @Override
    public int getItemViewType(int position) {
        OrderInit.PayChannel channel = (OrderInit.PayChannel) items.get(position).data;
        if ("epay".equals(channel.payMethod) && channel.getSubPayInfo().isNormalOnly()) {
            return 1;
        }
        if (!"epay".equals(channel.payMethod)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PortCommonItem channelItem = items.get(position);

        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        channelViewHolder.bind(channelItem, fragmentManager, host, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                OrderInit.PayChannel channel = (OrderInit.PayChannel) channelItem.data;
                selectedPayMethod = new PayMethodInfo(channel.payMethod);
                // A click on the already selected row only records the method. Otherwise the row
                // is selected, the host is told, and the row scrolls to the top using its current
                // adapter position.
                if (!channelItem.selected) {
                    selectPayMethod(selectedPayMethod);
                    PayViewUtils.scrollToPositionWithOffset(recyclerView, holder.getAdapterPosition(), 0);
                }
            }
        }.build());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.netease_mpay__pay_v3_port_epay_list_item, parent, false);
            epayViewHolder = new EpayViewHolder(view);
            return epayViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.netease_mpay__pay_v3_port_common_list_item, parent, false);
        return new OneStepViewHolder(view);
    }

    private void bindItems(List<OrderInit.PayChannel> channels) {
        // Replaces host.channels with the given list, so appendChannels later grows this same
        // list.
        host.channels = channels;
        // Rebuilt before the items so every new item shares the fresh config.
        listConfig = buildListConfig();
        items.clear();
        for (int i = 0; i < channels.size(); i += 1) {
            if ("epay".equals(channels.get(i).payMethod)) {
                // Keeps the last epay index if several are present.
                epayPosition = i;
            }
            items.add(new PortCommonItem(channels.get(i), listConfig));
        }
    }

    private void selectChannel(OrderInit.PayChannel channel) {
        selectedPayMethod = PayMethodInfo.fromChannel(channel);
        host.channelListener.onPayChannelSelected(channel);
    }

    /**
     * Initialized before the constructor body runs, as all field initializers are, so
     * buildListConfig in the constructor already sees it.
     */
    private final OnPayMethodSelectListener payMethodListener = new OnPayMethodSelectListener() {
        @Override
        public void onPayMethodSelected(OrderInit.SubPayMethod subPayMethod) {
            Logger2.d("PortCommonListV3Adapter: onPayMethodSelected: " + subPayMethod);
            // Checked before selectedPayMethod is overwritten. Only when switching from another
            // channel is the epay row reselected and scrolled to the top; a change within epay
            // only tells the host.
            boolean changeEpay = "epay".equals(selectedPayMethod.method);
            selectedPayMethod = PayMethodInfo.ofEpay(subPayMethod.key);
            if (!changeEpay) {
                selectPayMethod(selectedPayMethod);
                PayViewUtils.scrollToPositionWithOffset(recyclerView, epayPosition, 0);
            }
            // The host always gets a mocked epay channel wrapping the chosen sub-method rather
            // than the epay list channel.
            host.channelListener.onPayChannelSelected(new OrderInit.MockedEpayChannel(subPayMethod));
        }
    };

    private PayMethodState buildListConfig() {
        PayMethodState config = new PayMethodState();
        config.payConfig = host.payInfo;
        config.channel = host.getDefaultChannel();
        // Uses the host's initial selection, not the current selectedPayMethod.
        config.payMethod = host.selected.method;
        config.listener = payMethodListener;
        return config;
    }

    /**
     * When no item matches, every row is deselected and the host is not notified.
     */
    public void selectPayMethod(PayMethodInfo payMethod) {
        OrderInit.PayChannel selected = PortCommonItem.selectMatchingChannel(this, items, payMethod);
        if (selected != null) {
            selectChannel(selected);
        }
    }

    public void appendChannels(List<OrderInit.PayChannel> channels) {
        // Grows host.channels in place and appends items after the existing ones; the rebuilt
        // config applies only to the new items, and earlier items keep theirs.
        host.channels.addAll(channels);
        listConfig = buildListConfig();
        int added = items.size();
        for (int i = 0; i < channels.size(); i += 1) {
            if ("epay".equals(channels.get(i).payMethod)) {
                // The epay index is offset by the old size: 4 existing rows and epay at index 1 in
                // the new batch give 5.
                epayPosition = added + i;
            }
            items.add(new PortCommonItem(channels.get(i), listConfig));
        }
        // A range insert at the old size lets RecyclerView update just the new rows.
        notifyItemRangeInserted(added, channels.size());
    }

    public static class PortCommonItem extends PayChannelAdapter2.BaseChannelItem {
        public PayMethodState config;

        public PortCommonItem(OrderInit.PayChannel channel, PayMethodState config) {
            super(channel);
            this.config = config;
        }

        /**
         * Walks the items in order. A matching row not yet selected is marked and notified, and a
         * non-matching row is notified only when setSelected reports a change. If the matching row
         * is already selected the walk stops there and later rows stay untouched: rows a,
         * b(selected), c with predicate b deselect a and return b without visiting c. Returns the
         * last newly marked match, or null when nothing matches.
         */
        static OrderInit.PayChannel selectMatchingChannel(RecyclerView.Adapter adapter, List<PortCommonItem> items, PayMethodInfo predicate) {
            OrderInit.PayChannel selectedChannel = null;
            for (int i = 0; i < items.size(); i++) {
                PayChannelAdapter2.BaseChannelItem channelItem = items.get(i);
                OrderInit.PayChannel channel = (OrderInit.PayChannel) channelItem.data;
                if (TextUtils.equals(channel.payMethod, predicate.method)) {
                    if (channelItem.selected) {
                        selectedChannel = channel;
                        break;
                    }
                    channelItem.setSelected(true);
                    adapter.notifyItemChanged(i);
                    selectedChannel = channel;
                } else if (channelItem.setSelected(false)) {
                    adapter.notifyItemChanged(i);
                }
            }
            return selectedChannel;
        }
    }
}
