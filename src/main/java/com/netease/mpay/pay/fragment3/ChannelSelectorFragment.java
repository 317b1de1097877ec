/*
 * Defines the shared contract for the portrait and landscape channel selectors. A SelectorConfig
 * carries the channel list, default code, visible-row limit and callbacks into a subclass's
 * newInstance. Callers then drive the subclass through refreshChannels, getSelectedChannel and
 * selectChannel. The config can also split the channel list around the "epay" entry for layouts
 * that show that entry on its own.
 */
package com.netease.mpay.pay.fragment3;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.pay.fragment3.data.PayConfig;
import com.netease.mpay.pay.fragment3.data.PayMethodInfo;
import com.netease.mpay.pay.listener.PayResultListener;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道选择父类容器：PortSelectorFragment、LandSelectorFragment
 */
public abstract class ChannelSelectorFragment extends Fragment {

    /**
     * Fields start from placeholder objects instead of null, so a config that sets only some
     * fields can still be read and called.
     */
    public static class SelectorConfig {
        public PayConfig payInfo = PayConfig.DEFAULT;
        public List channels = new ArrayList<>();
        public int maxVisible;
        public String defaultCode = "";
        public PayResultListener listener = PayResultListener.EMPTY;
        public ChannelSelectedListener selectedListener = ChannelSelectedListener.NO_OP;

        /**
         * Looks up the "epay" channel and falls back to PayChannel.EMPTY, so callers never receive
         * null.
         */
        public OrderInit.PayChannel getDefaultChannel() {
            OrderInit.PayChannel channel = OrderInit.findChannel(channels, "epay");
            if (channel == null) {
                return OrderInit.PayChannel.EMPTY;
            }
            return channel;
        }

        /**
         * Builds a new list on each call, keeps the original order and drops every channel whose
         * payMethod is "epay"; elements must be OrderInit.PayChannel or the loop throws
         * ClassCastException.
         */
        public List getNonEpayChannels() {
            List other = new ArrayList<>();
            for (OrderInit.PayChannel channel : (List<OrderInit.PayChannel>)channels) {
                if (!"epay".equals(channel.payMethod)) {
                    other.add(channel);
                }
            }
            return other;
        }
    }

    public interface ChannelSelectedListener {
        public ChannelSelectedListener NO_OP = new ChannelSelectedListener() {
            @Override
            public void onSelected(PayMethodInfo payMethodInfo) {
                Logger2.d("PLACE_HOLDER warning: OnSelectedListener.onSelect()");
            }
        };

        public void onSelected(PayMethodInfo payMethodInfo);
    }

    public abstract void refreshChannels(List channels);

    public abstract OrderInit.PayChannel getSelectedChannel();

    public abstract void selectChannel(String payMethod);
}
