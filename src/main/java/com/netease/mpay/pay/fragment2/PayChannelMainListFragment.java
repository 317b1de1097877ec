/*
 * Shows the first page of payment channels in a one- or two-column grid, plus a "show more"
 * control. newInstance stores the channels, selection and listeners. setHideMore must be called
 * before the view is built, because onCreateView and setupRecyclerView read it to decide whether
 * the button is hidden and whether a fling opens the full list. Both a debounced click and a fast
 * vertical fling call the ShowMoreListener. updateChannels replaces the list and selection, and
 * reaches the adapter once it exists.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PayChannelAdapter2;
import com.netease.mpay.pay.adapter.SimpleChannelAdapter;
import com.netease.mpay.pay.divider.GridItemDecoration;
import com.netease.mpay.pay.divider.LastRowSpacingDecoration;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.List;

public class PayChannelMainListFragment extends Fragment {
    private boolean isWide = true;
    /**
     * True when there is nothing more to show: the button is made invisible and no fling listener
     * is installed.
     */
    private boolean hideMore;
    private Context context;
    private Resources resources;
    private String channelType;
    private List<OrderInit.PayChannel> channels;
    private String selectedId;
    private PayChannelAdapter2.OnPayChannelSelectListener selectListener;

    interface ShowMoreListener {
        void onShowMore();
    }
    private ShowMoreListener showMoreListener;

    private SimpleChannelAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.resources = context.getResources();
        // Landscape gives two grid columns; setupRecyclerView reads this value later.
        isWide = ViewUtils.isLandscape(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_channel_main_list, container, false);

        RecyclerView listView = root.findViewById(R.id.netease_mpay__main_channel_list);
        setupRecyclerView(listView);
        // Kept in a field so updateChannels can push new data into the live list.
        adapter = new SimpleChannelAdapter(context, channelType, channels, selectedId, selectListener);
        listView.setAdapter(adapter);

        View showMoreButton = root.findViewById(R.id.netease_mpay__show_more_channel);
        if (hideMore) {
            // INVISIBLE keeps the button's space in the layout, so the list does not shift when
            // there is nothing more to show.
            showMoreButton.setVisibility(View.INVISIBLE);
        } else {
            ViewUtils.expandTouchAreaDefault(showMoreButton).setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        // Called without a null check, so a non-null ShowMoreListener is required
                        // whenever hideMore is false.
                        showMoreListener.onShowMore();
                    }
                }.build()
            );
        }
        return root;
    }

    private void setupRecyclerView(RecyclerView listView) {
        // 设置布局管理器
        listView.setLayoutManager(new GridLayoutManager(context, isWide ? 2 : 1));

        // 设置列表间距
        int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        int verticalSpacing = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        int column = isWide ? 2 : 1;
        RecyclerView.ItemDecoration itemDecoration;
        if (isWide) {
            itemDecoration = new GridItemDecoration(horizontalSpacing, horizontalSpacing, column);
        } else {
            itemDecoration = new LastRowSpacingDecoration(verticalSpacing);
        }
        listView.addItemDecoration(itemDecoration);

        // A fling whose vertical speed magnitude exceeds the space_20 dimension in pixels calls
        // onShowMore. For example, with a threshold of 60 pixels, a flick at velocityY -800 passes
        // because 800 > 60; horizontal speed is ignored.
        if (!hideMore) {
            int onFlingListenerThreshold = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            listView.setOnFlingListener(new RecyclerView.OnFlingListener() {

                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    if (Math.abs(velocityY) > onFlingListenerThreshold) {
                        showMoreListener.onShowMore();
                    }
                    // Returning false leaves the fling unconsumed, so RecyclerView still scrolls
                    // normally. Every qualifying fling calls the listener again.
                    return false;
                }
            });
        }
    }

    public static PayChannelMainListFragment newInstance(String channelType, List<OrderInit.PayChannel> channels, String selectedId, PayChannelAdapter2.OnPayChannelSelectListener listener, ShowMoreListener showMoreListener) {
        Logger2.d("PayChannelMainListFragment newInstance: " + selectedId);

        PayChannelMainListFragment fragment = new PayChannelMainListFragment();
        fragment.channelType = channelType;
        fragment.channels = channels;
        fragment.selectedId = selectedId;
        fragment.selectListener = listener;
        fragment.showMoreListener = showMoreListener;
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance. It has no effect on a view that already
     * exists.
     */
    public PayChannelMainListFragment setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
        return this;
    }

    /**
     * The fields are updated too, so a view recreated later starts from the new data. Before
     * onCreateView, only the fields change.
     */
    public void updateChannels(List<OrderInit.PayChannel> channels, String selectedId) {
        this.channels = channels;
        this.selectedId = selectedId;
        if (adapter != null) {
            adapter.setChannels(channels, selectedId);
        }
    }
}
