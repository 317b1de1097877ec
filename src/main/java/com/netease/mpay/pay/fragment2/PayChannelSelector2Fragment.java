/*
 * Hosts two child fragments in one container and switches between them: a compact list with the
 * first page of channels and a full list of every channel. Each switch sets showingAll, resizes
 * the container to the main or all height, hides the other child, then either creates the target
 * child on first use or refreshes it, and reports the new state to VisibilityListener. The
 * children call back through ShowMoreListener and ShowLessListener. The selection lives in
 * selectedChannel, and getCurrentChannelName turns it into a name, falling back to
 * defaultChannelName.
 */
package com.netease.mpay.pay.fragment2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelSelector2Fragment extends Fragment implements PayChannelMainListFragment.ShowMoreListener, PayChannelAllListFragment.ShowLessListener {
    /**
     * Cap on channels in the first compact list. It stays 0 unless setMaxVisible is called, and 0
     * makes getVisibleChannels return an empty list.
     */
    private int maxVisible;

    private String orderId;
    private List<OrderInit.PayChannel> channels;
    private String defaultChannelName;
    private PayChannelAdapter2.OnPayChannelSelectListener selectListener;

    public interface VisibilityListener {
        void onVisibilityChanged(boolean showingAll);
    }
    private VisibilityListener visibilityListener;

    /**
     * Both children are created lazily on first show and afterwards only hidden or shown, so each
     * one and its adapter survive switches.
     */
    private PayChannelMainListFragment mainListFragment;
    private PayChannelAllListFragment allListFragment;

    private OrderInit.PayChannel selectedChannel = null;
    private boolean isWide = true;
    private boolean showingAll;
    /**
     * Root view from onCreateView. updateContainerHeight resizes it, so no switch may happen
     * before the view is created.
     */
    private View container;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isWide = ViewUtils.isLandscape(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_selector2, container, false);
        // Passing true has no effect here: on this first call mainListFragment is null, so the
        // compact list is built from getVisibleChannels and the flag is not read.
        showMainList(true);
        return this.container;
    }

    public static PayChannelSelector2Fragment newInstance(String orderId, List<OrderInit.PayChannel> channels, String defaultChannelName, PayChannelAdapter2.OnPayChannelSelectListener listener, VisibilityListener visibilityListener) {
        Logger2.d("PayChannelSelector2Fragment newInstance: " + defaultChannelName);

        final PayChannelSelector2Fragment fragment = new PayChannelSelector2Fragment();
        fragment.orderId = orderId;
        fragment.channels = channels;
        fragment.defaultChannelName = defaultChannelName;
        // Wraps the caller's listener so selectedChannel is recorded before forwarding. The
        // compact list gets this wrapper, so its picks change getCurrentChannelName without
        // switching lists.
        fragment.selectListener = new PayChannelAdapter2.OnPayChannelSelectListener() {

            @Override
            public void onPayChannelSelected(OrderInit.PayChannel channel) {
                Logger2.d("SelectorFragment onPayChannelSelected: " + channel);
                fragment.selectedChannel = channel;
                listener.onPayChannelSelected(channel);
            }
        };
        fragment.visibilityListener = visibilityListener;
        return fragment;
    }

    /**
     * 设置最多展示的渠道数量
     */
    public PayChannelSelector2Fragment setMaxVisible(int maxVisible) {
        this.maxVisible = maxVisible;
        return this;
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Reached from the full list's callback and from selectChannel. The comparison is by
     * reference: the same object only switches back to the compact list, while a different one is
     * recorded and the compact page is rebuilt around it through getPageChannels.
     */
    private void onChannelSelected(OrderInit.PayChannel channel) {
        if (channel == this.selectedChannel) {
            Logger2.d("PayChannelSelector2Fragment update on the same payChannel");
            showMainList(false);
        } else {
            this.selectedChannel = channel;
            showMainList(true);
        }
    }

    @Override
    public void onShowMore() {
        showAllList();
    }

    @Override
    public void onShowLess() {
        showMainList(false);
    }

    /**
     * Takes the first min(maxVisible, rows × columns, size) channels; landscape allows 2×2 = 4 and
     * portrait 1×3 = 3. For example, portrait with maxVisible 5 and 8 channels gives min(5, 3, 8)
     * = 3. subList returns a view backed by channels.
     */
    private List<OrderInit.PayChannel> getVisibleChannels() {
        int row = isWide ? 2: 1;
        int column = isWide ? 2 : 3;
        int maxCount = row * column;
        int visibleCount = Math.min(Math.min(maxVisible, maxCount), channels.size());
        return channels.subList(0, visibleCount);
    }

    /**
     * Unknown names and disabled channels are ignored.
     */
    public void selectChannel(String name) {
        OrderInit.PayChannel channel = OrderInit.findChannel(channels, name);
        if (channel != null && channel.isEnabled()) {
            onChannelSelected(channel);
        }
    }

    /**
     * 切换展示完整列表
     */
    private void showAllList() {
        Logger2.d("PayChannelSelector2Fragment showAllList");

        showingAll = true;
        updateContainerHeight();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mainListFragment != null) {
            transaction.hide(mainListFragment);
        }

        if (allListFragment == null) {
            // Created once with the channel list as it is at first show; later calls only update
            // its selection. Its callback goes through onChannelSelected, not through the wrapped
            // selectListener.
            allListFragment = PayChannelAllListFragment.newInstance(orderId, channels, getCurrentChannelName(), new PayChannelAdapter2.OnPayChannelSelectListener() {

                @Override
                public void onPayChannelSelected(OrderInit.PayChannel channel) {
                    PayChannelSelector2Fragment.this.onChannelSelected(channel);
                }
            }, this);
            transaction.add(R.id.netease_mpay__pay_fragment_pay_channel_selector2, allListFragment);
        } else {
            allListFragment.updateSelection(getCurrentChannelName());
            transaction.show(allListFragment);
        }
        // commitAllowingStateLoss lets the switch go ahead even after the host has saved its
        // state, though the transaction may then not be restored.
        transaction.commitAllowingStateLoss();

        visibilityListener.onVisibilityChanged(showingAll);
    }

    private void showMainList(boolean updateChannels) {
        Logger2.d("PayChannelSelector2Fragment showMainList");

        showingAll = false;
        updateContainerHeight();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (allListFragment != null) {
            transaction.hide(allListFragment);
        }

        if (mainListFragment == null) {
            List<OrderInit.PayChannel> visibleChannels = getVisibleChannels();
            // The "more" control is hidden only when every channel already fits, for example 3
            // channels in portrait with maxVisible 3.
            boolean hideMore = visibleChannels.size() == channels.size();
            mainListFragment = PayChannelMainListFragment.newInstance(orderId, visibleChannels, getCurrentChannelName(), selectListener, this).setHideMore(hideMore);
            transaction.add(R.id.netease_mpay__pay_fragment_pay_channel_selector2, mainListFragment);
        } else {
            // False when returning from the full list without a new pick, which leaves the compact
            // page as it was.
            if (updateChannels) {
                mainListFragment.updateChannels(getPageChannels(), getCurrentChannelName());
            }
            transaction.show(mainListFragment);
        }
        transaction.commitAllowingStateLoss();

        visibilityListener.onVisibilityChanged(showingAll);
    }


    private void updateContainerHeight() {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        Resources res = getResources();
        // Picks the tall or short dimension from showingAll, which the caller sets just before
        // this call.
        lp.height = res.getDimensionPixelSize(showingAll ? R.dimen.netease_mpay__pay_fragment_pay_channel_selector_all_height2 : R.dimen.netease_mpay__pay_fragment_pay_channel_selector_main_height2);
        container.setLayoutParams(lp);
    }

    private String getCurrentChannelName() {
        if (selectedChannel == null) {
            return defaultChannelName;
        } else {
            return selectedChannel.payMethod;
        }
    }

    /**
     * Replaces the list and rebuilds the compact page around the selection. onCreateView must have
     * run first.
     */
    public void setChannels(ArrayList<OrderInit.PayChannel> channels) {
        this.channels = channels;
        showMainList(true);
    }

    /**
     * Treats the list as columns of row items and returns a window of up to column columns. The
     * window starts at the selected column and is shifted back when it would pass the end.
     * Portrait (1 row, 3 columns), 7 channels, selected index 5: maxPageIndex 6, selected column
     * 5, lastColumn min(6, 7) = 6, start max(0, 4) = 4, giving items 4 to 6. An unknown selection
     * counts as index 0, and an empty list gives an empty sublist.
     */
    private List<OrderInit.PayChannel> getPageChannels() {
        int row = isWide ? 2: 1;
        int column = isWide ? 2 : 3;
        int count = channels.size();
        int iSelected = channels.indexOf(getSelectedChannel());
        if (iSelected < 0) {
            iSelected = 0;
        }
        int maxPageIndex = (int) Math.ceil(count * 1.0 / row) - 1;
        // 当前选中渠道所在的列
        int iSelectedColumn = (int) Math.ceil((iSelected + 1) * 1.0 / row) - 1;
        // 展示的最后一列
        int lastColumn = Math.min(maxPageIndex, iSelectedColumn + column - 1);
        // 展示的起始列
        int iSelectedPage = Math.max(0, lastColumn - column + 1);
        int startIndex = iSelectedPage * row;
        int endIndex = Math.min(count, (lastColumn + 1) * row);
        return channels.subList(startIndex, endIndex);
    }


}
