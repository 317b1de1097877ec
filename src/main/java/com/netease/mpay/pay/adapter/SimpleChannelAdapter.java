/*
 * Shows pay channels as a flat list with a single selection, using PayChannelAdapter2's
 * ChannelViewHolder on the pay_channel2 layout and adding no description or filler rows.
 * SimpleChannelItem.selectMatching moves the selected flag to the channel whose payMethod matches
 * and returns it. The constructor, selectChannel and setChannels all go through it, and whether
 * the listener hears about the match depends on the caller and the expanded flag.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleChannelAdapter extends RecyclerView.Adapter {

    private Context context;
    private String title;
    private List items;
    private PayChannelAdapter2.OnPayChannelSelectListener listener;
    /**
     * When true, the constructor does not report the initial match, and tapping the channel that
     * is already selected reports it again.
     */
    private boolean expanded;


    public SimpleChannelAdapter(Context context, String title, List channels, String selectedMethod, PayChannelAdapter2.OnPayChannelSelectListener listener) {
        // Defaults expanded to false, so the initial match is reported at once.
        this(context, title, channels, selectedMethod, listener, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SimpleChannelItem item = (SimpleChannelItem) items.get(position);
        ((PayChannelAdapter2.ChannelViewHolder) holder).bind(context, title, item, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                OrderInit.PayChannel info = (OrderInit.PayChannel) item.data;
                // An unselected channel is selected, the list redrawn, and then the channel is
                // reported. A selected channel is reported again only in expanded mode; otherwise
                // the tap does nothing.
                if (!item.selected) {
                    selectChannel(info.payMethod);
                    listener.onPayChannelSelected(info);
                } else if (expanded) {
                    listener.onPayChannelSelected(info);
                }
            }
        }.build());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // ChannelViewHolder.bind looks up its views by id in whatever layout is inflated here.
        View view = inflater.inflate(R.layout.netease_mpay__pay_channel2, parent, false);
        return new PayChannelAdapter2.ChannelViewHolder(view);
    }


    public SimpleChannelAdapter(Context context, String title, List channels, String selectedMethod, PayChannelAdapter2.OnPayChannelSelectListener listener, boolean expanded) {
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.expanded = expanded;
        items = new ArrayList();
        for (int i = 0; i < channels.size(); ++i) {
            items.add(new SimpleChannelItem((OrderInit.PayChannel) channels.get(i)));
        }

        // The items are fresh and unselected, so selectMatching returns the match for
        // selectedMethod, or null when none matches.
        OrderInit.PayChannel info = SimpleChannelItem.selectMatching(items, selectedMethod);
        if (info != null && !expanded) {
            this.listener.onPayChannelSelected(info);
        }
    }

    /**
     * Updates the flags and redraws but does not call the listener; the click handler calls it
     * itself.
     */
    public void selectChannel(String channel) {
        SimpleChannelItem.selectMatching(items, channel);
        notifyDataSetChanged();
    }

    /**
     * Unlike the constructor, this reports the matching channel whatever expanded is, then
     * redraws.
     */
    public void setChannels(List channels, String selectedChannel) {
        items.clear();
        for (int i = 0; i < channels.size(); ++i) {
            items.add(new SimpleChannelItem((OrderInit.PayChannel) channels.get(i)));
        }
        OrderInit.PayChannel info = SimpleChannelItem.selectMatching(items, selectedChannel);
        if (info != null) {
            this.listener.onPayChannelSelected(info);
        }
        notifyDataSetChanged();
    }

    static class SimpleChannelItem extends PayChannelAdapter2.BaseChannelItem {
        public SimpleChannelItem(OrderInit.PayChannel data) {
            super(data);
        }


        /**
         * Sets the flag on every item whose payMethod equals key and clears it on the rest. If the
         * match is already selected, it returns that channel at once and leaves later items
         * untouched. Returns null when nothing matches.
         */
        static OrderInit.PayChannel selectMatching(List list, String key) {
            OrderInit.PayChannel ret = null;
            for (PayChannelAdapter2.BaseChannelItem base : (List<PayChannelAdapter2.BaseChannelItem>) list) {
                OrderInit.PayChannel data = (OrderInit.PayChannel) base.data;
                if (TextUtils.equals(data.payMethod, key)) {
                    if (base.selected) {
                        return data;
                    }
                    base.setSelected(true);
                    ret = data;
                } else {
                    base.setSelected(false);
                }
            }
            return ret;
        }
    }
}
