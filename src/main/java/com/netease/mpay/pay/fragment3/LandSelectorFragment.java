/*
 * Hosts the landscape selector as two child fragments: a list of every non-epay channel and a
 * separate epay card. Each child reports picks through a listener here. That listener records
 * selectedChannel, tells the other child to deselect so only one side stays highlighted, and
 * passes the pick on to selectorParams.selectedListener. newInstance must supply selectorParams
 * before onCreateView, which builds both child configs from it.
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
import com.netease.mpay.pay.fragment3.data.PayMethodState;
import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

/**
 * 横版选择器容器：其他渠道列表与聚合支付
 */
public class LandSelectorFragment extends ChannelSelectorFragment {
    private SelectorConfig selectorParams;

    private LandCommonListFragment landListFragment;
    private LandEpaySelectorFragment epayFragment;

    /**
     * Null until the user picks something; epay picks are stored as a MockedEpayChannel wrapping
     * the sub method.
     */
    private OrderInit.PayChannel selectedChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_l, container, false);

        // 其他渠道列表
        landListFragment = LandCommonListFragment.newInstance(buildListConfig());
        // commitAllowingStateLoss lets the add go through even after state is saved; the child
        // views exist only once the transaction runs, and before that the children's selectChannel
        // calls return early.
        getChildFragmentManager().beginTransaction()
                .add(R.id.netease_mpay__pay_v3_list_other, landListFragment)
                .commitAllowingStateLoss();

        // 聚合支付
        epayFragment = LandEpaySelectorFragment.newInstance(buildEpayData());
        getChildFragmentManager().beginTransaction()
                .add(R.id.netease_mpay__pay_v3_list_epay, epayFragment)
                .commitAllowingStateLoss();
        return root;
    }

    /**
     * Field initializers run at construction, so this listener exists before onCreateView hands it
     * to buildEpayData.
     */
    private final OnPayMethodSelectListener payMethodListener = new OnPayMethodSelectListener() {
        @Override
        public void onPayMethodSelected(OrderInit.SubPayMethod payMethod) {
            Logger2.d("LandSelectorV3Fragment: onPayMethodSelected: " + payMethod);
            // Wrapping the sub method lets getSelectedChannel return a PayChannel for epay picks
            // too.
            selectedChannel = new OrderInit.MockedEpayChannel(payMethod);
            // Passing null asks the list to deselect, so only the epay card stays highlighted.
            landListFragment.selectChannel((String) null);

            selectorParams.selectedListener.onSelected(PayMethodInfo.fromChannel(selectedChannel));
        }
    };

    private PayMethodState buildEpayData() {
        PayMethodState data = new PayMethodState();
        data.payConfig = selectorParams.payInfo;
        // Falls back to PayChannel.EMPTY when no epay channel exists; the epay fragment is still
        // added in that case.
        data.channel = selectorParams.getDefaultChannel();
        data.payMethod = selectorParams.defaultCode;
        data.listener = payMethodListener;
        return data;
    }

    private final PayChannelAdapter2.OnPayChannelSelectListener channelListener = new PayChannelAdapter2.OnPayChannelSelectListener() {
        @Override
        public void onPayChannelSelected(OrderInit.PayChannel channel) {
            Logger2.d("LandSelectorV3Fragment: onPayChannelSelected: " + channel);
            selectedChannel = channel;
            epayFragment.selectChannel((String) null); // 取消
            selectorParams.selectedListener.onSelected(PayMethodInfo.fromChannel(selectedChannel));
        }
    };

    private LandCommonListFragment.LandListConfig buildListConfig() {
        LandCommonListFragment.LandListConfig config = new LandCommonListFragment.LandListConfig();
        config.payInfo = selectorParams.payInfo;
        // Only non-epay channels go to the list, so the epay channel is not shown twice.
        config.channels = selectorParams.getNonEpayChannels();
        config.maxVisible = selectorParams.maxVisible;
        config.defaultCode = selectorParams.defaultCode;
        config.listener = selectorParams.listener;
        config.channelListener = channelListener;
        return config;
    }

    public static LandSelectorFragment newInstance(SelectorConfig params) {
        LandSelectorFragment fragment = new LandSelectorFragment();
        fragment.selectorParams = params;
        return fragment;
    }

    @Override
    public void refreshChannels(List channels) {
        if (landListFragment != null) {
            landListFragment.refresh();
        }
    }

    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void selectChannel(String payMethod) {
        // The same code goes to both children; each one highlights only if the code belongs to its
        // side.
        if (landListFragment != null) {
            landListFragment.selectChannel(payMethod);
        }
        if (epayFragment != null) {
            epayFragment.selectChannel(payMethod);
        }
    }
}
