/*
 * Shows the portrait list of payment channels, starting with at most maxVisible rows. The rest are
 * appended when the user taps the show-more view, touches the root, flings at the bottom of the
 * scroll view, or selects a hidden channel. onCreateView gives the adapter a trimmed copy of the
 * config and keeps the full list for expandAll and index lookups; allShown makes expansion happen
 * once. Adapter picks go on to config.channelListener and scroll near-bottom rows into view, while
 * selectChannel lets the parent select by PayMethodInfo.
 */
package com.netease.mpay.pay.fragment3;

import android.content.Context;
import android.os.Bundle;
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
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.divider.LastRowSpacingDecoration;
import com.netease.mpay.pay.fragment3.data.PayConfig;
import com.netease.mpay.pay.fragment3.data.PayMethodInfo;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.pay.listener.PayResultListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.CustomNestedScrollView;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖版支付页面
 */
public class PortCommonListFragment extends Fragment {
    private Context context;

    private RecyclerView recyclerView;
    private View showMoreView;

    private PortCommonListAdapter adapter;
    private boolean allShown = false;

    private View rootView;
    private PortListConfig config = new PortListConfig();

    public static class PortListConfig {
        public PayConfig payInfo = PayConfig.DEFAULT;
        public List channels = new ArrayList<>();
        public int maxVisible; // 需注意初始显示数量和channels数量的关系，两者相等将没有"点击显示更多"的视图，从而导致丧失对scrollView滚动的监听。
        public PayMethodInfo selected = PayMethodInfo.EMPTY;
        public PayResultListener listener = PayResultListener.EMPTY;
        public PayChannelAdapter2.OnPayChannelSelectListener channelListener = PayChannelAdapter2.OnPayChannelSelectListener.EMPTY;

        public OrderInit.PayChannel getDefaultChannel() {
            // Here the default is the "epay" entry, or PayChannel.EMPTY when the list has none.
            OrderInit.PayChannel channel = OrderInit.findChannel(channels, "epay");
            if (channel == null) {
                return OrderInit.PayChannel.EMPTY;
            }
            return channel;
        }

        PortListConfig copy() {
            // Shallow copy: list and listener objects are shared until onCreateView reassigns
            // channels and channelListener on the copy.
            PortListConfig copy = new PortListConfig();
            copy.payInfo = payInfo;
            copy.channels = channels;
            copy.maxVisible = maxVisible;
            copy.selected = selected;
            copy.listener = listener;
            copy.channelListener = channelListener;
            return copy;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_port_common_list, container, false);
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.netease_mpay__pay_rv_port_list);
        // Runs before allShown is computed below. On first creation allShown is still false, so
        // the fling listener is installed even when every channel fits; the listener re-checks
        // allShown itself.
        setupRecyclerView(recyclerView);

        PortListConfig theConfig = config.copy();
        // Example: maxVisible 4 with 6 channels shows 4 rows, maxVisible 10 shows all 6, and the
        // default maxVisible of 0 shows none.
        int visibleCount = Math.min(theConfig.maxVisible, theConfig.channels.size());
        // Copied because subList is a view; the adapter's list must not share storage with the
        // full list that expandAll slices later.
        theConfig.channels = new ArrayList<>(theConfig.channels.subList(0, visibleCount));
        theConfig.channelListener = new PayChannelAdapter2.OnPayChannelSelectListener() {
            @Override
            public void onPayChannelSelected(OrderInit.PayChannel channel) {
                config.channelListener.onPayChannelSelected(channel);

                int position = PayViewUtils.indexOfChannel(config.channels, channel.payMethod);
                // Example: with 10 channels, picks at positions 7, 8 or 9 scroll; the position is
                // taken in the full list, not the shown rows.
                if (position >= (config.channels.size() - 3)) { // 选中位于底部3个以内时，滚动到该元素
                    scrollToPosition(position);
                }
            }
        };
        adapter = new PortCommonListAdapter(recyclerView, getChildFragmentManager(), theConfig);
        recyclerView.setAdapter(adapter);

        showMoreView = rootView.findViewById(R.id.netease_mpay__show_more_channel);
        // Also true for an empty channel list, in which case neither the show-more click nor the
        // touch listener is attached.
        allShown = (theConfig.channels.size() == config.channels.size());
        if (allShown) { // 已经完整显示
            showMoreView.setVisibility(View.GONE);
        } else {
            ViewUtils.expandTouchAreaDefault(showMoreView).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    expandAll(); // 展示剩余方式
                }
            }.build());

            // Set only while rows are hidden: ACTION_DOWN on the root view expands the list and is
            // consumed.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        expandAll();
                        return true;
                    }
                    return false;
                }
            });
        }

        return rootView;
    }

    private void expandAll() {
        if (allShown) {
            return;
        }
        allShown = true;
        showMoreView.setVisibility(View.GONE);
        // Slices from the adapter's current count to the end, so the adapter must hold exactly the
        // leading rows; with 8 channels and 5 shown, indexes 5 to 7 are appended.
        List more = new ArrayList(config.channels.subList(adapter.getItemCount(), config.channels.size()));
        adapter.appendChannels(more);
    }

    public static PortCommonListFragment newInstance(PortListConfig config) {
        PortCommonListFragment instance = new PortCommonListFragment();
        instance.config = config;
        return instance;
    }

    private void setupRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        int space = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        rv.addItemDecoration(new LastRowSpacingDecoration(space));
        // 禁用RecyclerView的默认Item动画
        rv.setItemAnimator(null);

        // 未完整显示的情况下，监听scrollView滑动到底部和fling速度，到达阈值后展示所有渠道方式
        if (!allShown) {
            // The pixel size of a dimension resource serves as the fling velocity threshold; only
            // a CustomNestedScrollView root gets the listener.
            int thresholdVelocity = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            if (rootView instanceof CustomNestedScrollView) {
                CustomNestedScrollView scrollView = (CustomNestedScrollView) rootView;
                scrollView.setOnFlingListener(new CustomNestedScrollView.OnFlingListener() {
                    @Override
                    public void onFling(int velocityY) {
                        Logger2.d("PortCommonListV3Fragment ScrollView onFling: " + velocityY);
                        if (allShown) {
                            return;
                        }
                        if (!scrollView.hasScroll2Bottom()) {
                            Logger2.d("PortCommonListV3Fragment ScrollView hasScroll2Bottom: false");
                            return;
                        }
                        // The sign of velocityY is ignored, so a fast fling in either direction
                        // expands the list once the view sits at the bottom.
                        if (Math.abs(velocityY) > thresholdVelocity) {
                            expandAll();
                        }
                    }
                });
            }
        }
    }

    public void selectChannel(PayMethodInfo selected) {
        // Null is ignored, as is any call made before onCreateView builds the views.
        if (selected == null) {
            return;
        }
        if (rootView == null || adapter == null) {
            return;
        }
        int position = PayViewUtils.indexOfChannel(config.channels, selected.method);
        // Hidden channels are appended first so the adapter has the row; with 5 rows shown,
        // position 6 triggers expandAll.
        if (position >= adapter.getItemCount()) {
            expandAll();
        }
        adapter.selectPayMethod(selected);
        scrollToPosition(position);
    }

    private void scrollToPosition(int position) {
        // Requires the inflated root to be a NestedScrollView; otherwise this cast throws
        // ClassCastException.
        NestedScrollView nestedScrollView = (NestedScrollView) rootView;
        PayViewUtils.scrollToItemInNestedScrollView(nestedScrollView, recyclerView, position);
    }

    public void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
