/*
 * Hosts the portrait selector as a single child list that holds every channel, epay included.
 * onCreateView turns selectorParams into a PortListConfig, wraps defaultCode as the initial
 * selection and adds the list. Picks come back through channelListener, which records
 * selectedChannel and notifies selectorParams.selectedListener. selectChannel and refreshChannels
 * are forwarded to the list once it exists.
 */
package com.netease.mpay.pay.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.pay.fragment3.data.PayMethodInfo;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

/**
 * 竖版选择器主容器
 */
public class PortSelectorFragment extends ChannelSelectorFragment {
    private SelectorConfig selectorParams;
    private PortCommonListFragment listFragment;
    private OrderInit.PayChannel selectedChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_p, container, false);
        PortCommonListFragment.PortListConfig listConfig = new PortCommonListFragment.PortListConfig();
        listConfig.payInfo = selectorParams.payInfo;
        // The full list, epay included, is passed as-is, so the portrait list shares this list
        // object instead of copying it.
        listConfig.channels = selectorParams.channels;
        listConfig.maxVisible = selectorParams.maxVisible;
        listConfig.selected = new PayMethodInfo(selectorParams.defaultCode);
        listConfig.listener = selectorParams.listener;
        listConfig.channelListener = channelListener;
        listFragment = PortCommonListFragment.newInstance(listConfig);
        // commitAllowingStateLoss lets the add go through even after state is saved; until the
        // child builds its views, its selectChannel returns early.
        getChildFragmentManager().beginTransaction()
                .add(R.id.netease_mpay__pay_v3_list_other, listFragment)
                .commitAllowingStateLoss();
        return root;
    }

    public static PortSelectorFragment newInstance(SelectorConfig params) {
        PortSelectorFragment fragment = new PortSelectorFragment();
        fragment.selectorParams = params;
        return fragment;
    }

    /**
     * Field initializers run at construction, so this listener exists before onCreateView stores
     * it in the list config.
     */
    private final PayChannelAdapter2.OnPayChannelSelectListener channelListener = new PayChannelAdapter2.OnPayChannelSelectListener() {
        @Override
        public void onPayChannelSelected(OrderInit.PayChannel channel) {
            Logger2.d("PortSelectorV3Fragment: onPayChannelSelected: " + channel);
            selectedChannel = channel;
            selectorParams.selectedListener.onSelected(PayMethodInfo.fromChannel(selectedChannel));
        }
    };

    @Override
    public void refreshChannels(List channels) {
        if (listFragment != null) {
            listFragment.refresh();
        }
    }

    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        // Null until the user picks a channel in the list.
        return selectedChannel;
    }

    @Override
    public void selectChannel(String payMethod) {
        if (listFragment != null) {
            // A plain code is wrapped in PayMethodInfo because the portrait list selects by that
            // type.
            listFragment.selectChannel(new PayMethodInfo(payMethod));
        }
    }
}
