/*
 * Shows the landscape list of payment channels, starting with at most maxVisible rows. The rest
 * are appended when the user taps the show-more view, touches the root, flings at the bottom of
 * the scroll view, or selects a hidden channel. onCreateView gives the adapter a trimmed copy of
 * the config and keeps the full list for index lookups; allShown makes expansion happen once.
 * Adapter picks highlight the root, go on to config.channelListener and scroll near-bottom rows
 * into view, while selectChannel lets a parent select a channel by code.
 */
package com.netease.mpay.pay.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.pay.divider.LineDividerDecoration;
import com.netease.mpay.pay.fragment3.data.PayConfig;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.pay.listener.PayResultListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.CustomNestedScrollView;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横版支付页面
 */
public class LandCommonListFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private View showMoreView;
    private PayChannelAdapter adapter;
    private boolean allShown = false;

    private View rootView;
    /**
     * Holds the full channel list and callbacks from newInstance; the adapter gets a trimmed copy,
     * while expandAll and index lookups read this full list.
     */
    private LandListConfig config = new LandListConfig();

    public static class LandListConfig {
        public PayConfig payInfo = PayConfig.DEFAULT;
        public List channels = new ArrayList<>();
        public int maxVisible; // 需注意初始显示数量和channels数量的关系，两者相等将没有"点击显示更多"的视图，从而导致丧失对scrollView滚动的监听。
        public String defaultCode = "";
        public PayResultListener listener = PayResultListener.EMPTY;
        public PayChannelAdapter2.OnPayChannelSelectListener channelListener = PayChannelAdapter2.OnPayChannelSelectListener.EMPTY;

        public OrderInit.PayChannel getDefaultChannel() {
            // Here the default is simply the first channel, or null for an empty list.
            return channels.isEmpty() ? null : (OrderInit.PayChannel) channels.get(0);
        }

        /**
         * Shallow copy: the channels list and listeners are shared with the original until a field
         * is reassigned, as onCreateView does for channels and channelListener.
         */
        LandListConfig copy() {
            LandListConfig copy = new LandListConfig();
            copy.payInfo = payInfo;
            copy.channels = channels;
            copy.maxVisible = maxVisible;
            copy.defaultCode = defaultCode;
            copy.listener = listener;
            copy.channelListener = channelListener;
            return copy;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_land_common_list, container, false);
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.netease_mpay__pay_rv_land_list);
        // Runs after allShown is reset to false, as on first creation. So
        // the fling listener is attached even when every channel fits, and the listener re-checks
        // allShown itself.
        allShown = false;
        setupRecyclerView(recyclerView);
        LandListConfig theConfig = config.copy();
        // Example: maxVisible 4 with 6 channels shows 4 rows; maxVisible 10 with 6 channels shows
        // all 6; the default maxVisible of 0 shows none until expanded.
        int visibleCount = Math.min(theConfig.maxVisible, theConfig.channels.size());
        // Copied because subList is a view of config.channels; the adapter's list must not share
        // storage with the full list that expandAll later slices.
        theConfig.channels = new ArrayList<>(theConfig.channels.subList(0, visibleCount));
        theConfig.channelListener = new PayChannelAdapter2.OnPayChannelSelectListener() {
            @Override
            public void onPayChannelSelected(OrderInit.PayChannel channel) {
                rootView.setSelected(true); // 外层也高亮
                config.channelListener.onPayChannelSelected(channel);

                // The position is looked up in the full list; with 10 channels, positions 7, 8 and
                // 9 fall in the last three and are scrolled into view.
                int position = PayViewUtils.indexOfChannel(config.channels, channel.payMethod);
                if (position >= (config.channels.size() - 3)) {
                    scrollToPosition(position);
                }
            }
        };
        adapter = new PayChannelAdapter(recyclerView, getChildFragmentManager(), theConfig);
        recyclerView.setAdapter(adapter);

        showMoreView = rootView.findViewById(R.id.netease_mpay__show_more_channel);
        // All channels count as shown when the trimmed list matches the full size, which also
        // holds for an empty channel list.
        allShown = (theConfig.channels.size() == config.channels.size());
        if (allShown) {
            showMoreView.setVisibility(View.GONE);
        } else {
            ViewUtils.expandTouchAreaDefault(showMoreView).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    expandAll();
                }
            }.build());
        }
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled and consumed; it either selects the default channel
                // or expands the list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectDefaultOrExpand();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    private void selectDefaultOrExpand() {
        // There are three outcomes. If nothing is selected and a default exists, the list expands
        // and selects it. If nothing is selected and there is no default code, nothing happens. If
        // something is selected, the list just expands.
        if (adapter.getSelectedChannel() == null) {
            // 点击页面空白区域时，如果没有选中方式，则展开并高亮默认方式（列表第一个）
            OrderInit.PayChannel defaultChannel = config.getDefaultChannel();
            String defaultChannelMethod = defaultChannel == null ? null : defaultChannel.payMethod;
            if (!TextUtils.isEmpty(defaultChannelMethod)) {
                expandAll();
                selectChannel(defaultChannelMethod);
            }
        } else {
            // 还未展开，则展开
            expandAll();
        }
    }

    private void expandAll() {
        if (allShown) {
            return;
        }
        allShown = true;
        showMoreView.setVisibility(View.GONE);
        // Appends from the adapter's current count to the end, so the adapter must hold exactly
        // the leading rows of config.channels; with 8 channels and 5 shown it appends indexes 5 to
        // 7.
        List more = new ArrayList(config.channels.subList(adapter.getItemCount(), config.channels.size()));
        adapter.appendChannels(more);
    }

    public static LandCommonListFragment newInstance(LandListConfig config) {
        LandCommonListFragment instance = new LandCommonListFragment();
        instance.config = config;
        return instance;
    }

    private void setupRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.addItemDecoration(new LineDividerDecoration(context));
        // 禁用RecyclerView的默认Item动画
        rv.setItemAnimator(null);

        // 未完整显示的情况下，监听scrollView滑动到底部和fling速度，到达阈值后展示所有渠道方式
        if (!allShown) {
            int thresholdVelocity = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            if (rootView instanceof CustomNestedScrollView) {
                CustomNestedScrollView scrollView = (CustomNestedScrollView) rootView;
                scrollView.setOnFlingListener(new CustomNestedScrollView.OnFlingListener() {
                    @Override
                    public void onFling(int velocityY) {
                        Logger2.d("LandCommonListV3Fragment ScrollView onFling: " + velocityY);
                        if (allShown) {
                            return; // 已全部展示
                        }
                        if (!scrollView.hasScroll2Bottom()) {
                            Logger2.d("LandCommonListV3Fragment ScrollView hasScroll2Bottom: false");
                            return;
                        }
                        // The sign of velocityY is ignored, so a fast fling in either direction
                        // expands the list once the view is at the bottom.
                        if (Math.abs(velocityY) > thresholdVelocity) {
                            expandAll();
                        }
                    }
                });
            }
        }
    }

    public void selectChannel(String payMethod) {
        // Returns quietly if called before onCreateView has built the views.
        if (rootView == null || adapter == null) {
            return;
        }
        int position = PayViewUtils.indexOfChannel(config.channels, payMethod);
        // The root is highlighted only for a non-negative position; a negative position clears the
        // outer highlight.
        rootView.setSelected(position >= 0);

        // Hidden channels are appended first so the adapter has the row to select; with 5 rows
        // shown, position 6 triggers expandAll.
        if (position >= adapter.getItemCount()) {
            expandAll();
        }
        adapter.selectChannel(payMethod);
        scrollToPosition(position);
    }

    private void scrollToPosition(int position) {
        // Requires the inflated root to be a NestedScrollView; any other root makes this cast
        // throw ClassCastException.
        NestedScrollView nestedScrollView = (NestedScrollView) rootView;
        PayViewUtils.scrollToItemInNestedScrollView(nestedScrollView, recyclerView, position);
    }

    public void refresh() {
        // Does nothing before onCreateView; otherwise asks the adapter to rebind every row.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

}
