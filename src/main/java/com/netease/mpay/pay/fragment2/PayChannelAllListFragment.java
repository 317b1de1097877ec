/*
 * Shows every payment channel in a RecyclerView grid, with a "show less" control that hands
 * control back to the owner. newInstance stores the channel list, selected id and both listeners
 * in fields. onAttach then reads the context and orientation, and onCreateView builds the grid
 * from those fields, so newInstance must come before attachment. Selection changes from outside
 * reach the adapter through updateSelection.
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

public class PayChannelAllListFragment extends Fragment {
    /**
     * True in landscape. Set in onAttach and read by setupRecyclerView to choose two columns with
     * grid spacing instead of one column.
     */
    private boolean isWide = true;
    private Context context;
    private Resources resources;
    private String channelType;
    private List<OrderInit.PayChannel> channels;
    private String selectedId;
    private PayChannelAdapter2.OnPayChannelSelectListener selectListener;
    private ShowLessListener showLessListener;
    private SimpleChannelAdapter adapter;

    interface ShowLessListener {
        void onShowLess();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.resources = context.getResources();
        // Must run before onCreateView, since setupRecyclerView reads both isWide and resources.
        isWide = ViewUtils.isLandscape(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_channel_all_list, container, false);
        RecyclerView listView = root.findViewById(R.id.netease_mpay__all_channel_list);
        setupRecyclerView(listView);
        // Kept in a field so updateSelection can reach it; before this line runs, selection
        // updates are dropped.
        adapter = new SimpleChannelAdapter(context, channelType, channels, selectedId, selectListener, true);
        listView.setAdapter(adapter);

        View showLessButton = root.findViewById(R.id.netease_mpay__show_less_channel);
        // The click goes through a DebouncedClickListener. showLessListener is called without a
        // null check, so newInstance must receive a non-null one.
        ViewUtils.expandTouchAreaDefault(showLessButton).setOnClickListener(
            new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    showLessListener.onShowLess();
                }
            }.build()
        );

        return root;
    }

    /**
     * Two columns get GridItemDecoration with horizontalSpacing for both spacing arguments; one
     * column gets LastRowSpacingDecoration with verticalSpacing. It runs once per onCreateView on
     * a freshly inflated list, so decorations do not pile up.
     */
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
    }

    /**
     * Values are stored directly on the instance rather than in an arguments Bundle, and must be
     * set before the fragment is attached.
     */
    public static PayChannelAllListFragment newInstance(String channelType, List<OrderInit.PayChannel> channels, String selectedId, PayChannelAdapter2.OnPayChannelSelectListener listener, ShowLessListener showLessListener) {
        Logger2.d("PayChannelAllListFragment newInstance: " + selectedId);

        PayChannelAllListFragment fragment = new PayChannelAllListFragment();
        fragment.channelType = channelType;
        fragment.channels = channels;
        fragment.selectedId = selectedId;
        fragment.selectListener = listener;
        fragment.showLessListener = showLessListener;
        return fragment;
    }

    /**
     * Only forwards the id to the adapter and does nothing until onCreateView has created it. The
     * id is not stored, so a later onCreateView still builds from the original selectedId.
     */
    public void updateSelection(String id) {
        if (adapter != null) {
            adapter.selectChannel(id);
        }
    }
}
