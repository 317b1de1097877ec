/*
 * Binds a channel row that always shows an expanded, vertical list of sub-methods beneath the
 * channel header. On the first bind it builds a PortEpayItemListAdapter over a copy of the item's
 * PayMethodState. The copy's listener sends some sub-method picks up as a channel wrapped in
 * OrderInit.MockedEpayChannel and forwards the rest to the original state's listener. The row's
 * selected flag then decides whether the sub-list keeps, picks or clears its selected entry. An
 * optional "change other" row offers the default item, and a debounced tap on it takes the same
 * wrapping path.
 */
package com.netease.mpay.pay.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.adapter.PortEpayItemListAdapter;
import com.netease.mpay.pay.divider.RightSpacingDecoration;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;
import com.netease.mpay.pay.fragment3.data.PayMethodState;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.ImageRequest;

public class EpayViewHolder extends ChannelViewHolder {

    private TextView hotTag;
    private TextView discountInfo;
    private View expandedLayout;
    private RecyclerView subMethodList;
    private View changeOtherView;
    private TextView changeOtherText;
    private PortEpayItemListAdapter subAdapter;
    /**
     * Set on every bind and read later from click handlers, so taps use the callbacks of the most
     * recent bind.
     */
    public PortCommonListFragment.PortListConfig callbacks;

    public EpayViewHolder(View view) {
        super(view);
        // The shared check box is hidden here, but updateSelectedSubMethod still writes the
        // selected state into it.
        selectedBox.setVisibility(View.GONE);
        hotTag = view.findViewById(R.id.netease_mpay__channel_hot1);
        discountInfo = view.findViewById(R.id.netease_mpay__epay_channel_discount_info);
        expandedLayout = view.findViewById(R.id.netease_mpay__ll_epay_selected_expanded);
        subMethodList = view.findViewById(R.id.netease_mpay__pay_rv_epay_sub_methods);

        changeOtherView = view.findViewById(R.id.netease_mpay__ll_epay_change_other);
        changeOtherText = changeOtherView.findViewById(R.id.netease_mpay__tv_epay_change_other);
    }

    @Override
    public void bind(PortCommonListAdapter.PortCommonItem item, FragmentManager fragmentManager, PortCommonListFragment.PortListConfig callbacks, View.OnClickListener listener) {
        // Rows whose data is not a PayChannel are left untouched, including any listeners set by
        // an earlier bind.
        if (item == null || !(item.data instanceof OrderInit.PayChannel)) return;
        Logger2.d("EpayViewHolder.onBindViewHolder: " + hashCode() + " " + item.selected);
        this.callbacks = callbacks;
        OrderInit.PayChannel payChannel = (OrderInit.PayChannel) item.data;
        bindChannel(payChannel);

        expandedLayout.setVisibility(View.VISIBLE);
        // setupSubMethods must run before updateSelectedSubMethod, because the latter calls
        // subAdapter and would throw on a null adapter.
        setupSubMethods(payChannel, item.config);
        updateSelectedSubMethod(payChannel, item.config, item.selected);

        itemView.setOnClickListener(listener);
        StatsTracker.getInstance().trackViewClicked(itemView, payChannel.payMethod);

        // 切到其他支付方式的子项
        final OrderInit.SubPayMethod subMethod = item.config.findDefaultItem();
        // When the state has no default item, the row is hidden, so a view recycled from an
        // earlier bind does not show a stale entry.
        if (subMethod != null) {
            changeOtherView.setVisibility(View.VISIBLE);
            changeOtherText.setText(subMethod.name);
            StatsTracker.getInstance().trackViewClicked(changeOtherView, subMethod.getEpayChannelKey());
            // The debounced wrapper keeps a quick double tap from selecting the channel twice.
            changeOtherView.setOnClickListener(new DebouncedClickListener(){
                @Override
                protected void onDebouncedClick(View v) {
                    selectMockedChannel(subMethod);
                }
            }.build());
        } else {
            changeOtherView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the sub-method in a MockedEpayChannel and reports it as a whole channel selection. It
     * does nothing before the first bind has stored callbacks, or when the sub-method is null.
     */
    private void selectMockedChannel(OrderInit.SubPayMethod subMethod) {
        // 创建一个关联到 epay 的 channel 并选中
        PortCommonListFragment.PortListConfig callbacks = this.callbacks;
        if (callbacks == null) {
            return;
        }
        if (subMethod == null) {
            return;
        }

        callbacks.channelListener.onPayChannelSelected(new OrderInit.MockedEpayChannel(subMethod));
    }

    private void bindChannel(OrderInit.PayChannel payChannel) {
        // The size is twice the resource value. If that dimension resolves to 44 px, the image
        // request asks for 88 px.
        int iconSize = 2 * context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
        ImageRequest.load(icon, payChannel.discountText, iconSize, payChannel.getIconResId());
        name.setText(payChannel.name);
        PayViewUtils.setChannelLabel(payChannel, hotTag);
        PayViewUtils.setChannelSubtitle(payChannel, discountInfo);
    }

    /**
     * When the row is not selected, the sub-list selection is cleared. When it is selected, an
     * existing choice is kept; otherwise the state's first item is chosen and the list scrolls so
     * it sits at the top with offset 0. If the state has no first item, null is passed and nothing
     * is chosen.
     */
    private void updateSelectedSubMethod(OrderInit.PayChannel payChannel, final PayMethodState methodState, boolean isSelected) {
        selectedBox.setChecked(isSelected);
        if (!isSelected) {
            subAdapter.selectByChannelId(null);
            return;
        }

        if (subAdapter.getSelectedItem() == null) {
            OrderInit.SubPayMethod subPayMethod = methodState.getFirstItem();
            subAdapter.selectByChannelId(subPayMethod != null ? subPayMethod.key : null);
            PayViewUtils.scrollToPositionWithOffset(subMethodList, subAdapter.getSelectedIndex(), 0);
        }
    }

    private void setupSubMethods(OrderInit.PayChannel payChannel, final PayMethodState methodState) {
        // The adapter is built only on the first bind of this holder. Later binds, even for
        // another item, keep the adapter and the state copy made from the first item.
        if (subAdapter != null) return;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        subMethodList.setLayoutManager(layoutManager);
        int spaceSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_8);
        // This check stops repeated setup on the same RecyclerView from stacking extra spacing
        // decorations.
        if (subMethodList.getItemDecorationCount() == 0) {
            subMethodList.addItemDecoration(new RightSpacingDecoration(spaceSize));
        }

        // The wrapper listener is set on the copy. methodState.listener is read only when a click
        // happens and serves as the forwarding target.
        final PayMethodState state = methodState.copy();
        state.listener = new OnPayMethodSelectListener() {
            @Override
            public void onPayMethodSelected(OrderInit.SubPayMethod subMethod) {
                // Sub-methods of this type skip the original listener and are reported as a
                // standalone mocked channel.
                if (subMethod.isTypeTwo()) {
                    selectMockedChannel(subMethod);
                    return;
                }

                // forward to the original state's listener
                methodState.listener.onPayMethodSelected(subMethod);
            }
        };
        subAdapter = new PortEpayItemListAdapter(context, subMethodList, state);
        subMethodList.setAdapter(subAdapter);
    }


}
