/*
 * Builds and binds the pay-channel RecyclerView for either a short main list or a full list of
 * channels, and drives programmatic scrolling within it. bindAdapter is the entry point. On the
 * first bind for a list mode it installs the grid layout, the spacing decoration and an optional
 * scroll listener. On every call it trims the channels through ChannelSubset and
 * countVisibleChannels, installs a fresh PayChannelAdapter2 and keeps it, so updateChannels and
 * getSelectedChannel only work after a bind. smoothScrollToItem and the scroll listener share a
 * pending target position through a RecyclerView tag, so an off-screen target is aligned to the
 * top once it scrolls into view.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.divider.GridItemDecoration;
import com.netease.mpay.pay.divider.LastRowSpacingDecoration;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelListManager {

	/**
	 * Decided once from the landscape check; it picks two grid columns, grid spacing and a
	 * main-list capacity of 4 instead of 3.
	 */
	private final boolean isTablet;
	/**
	 * List modes that already got a layout manager, decoration and scroll listener, so a repeat
	 * bind with the same mode does not stack another decoration and listener.
	 */
	private final ArrayList<ChannelListMode> addedModes = new ArrayList<>();
	/**
	 * Cap on the main list, read by countVisibleChannels; zero or negative means no extra cap.
	 */
	private int maxChannelCount;
	private PayChannelAdapter2 channelAdapter = null;
	/**
	 * Mode of the last bind, reused by updateChannels.
	 */
	private ChannelListMode listMode = ChannelListMode.MAIN_PAY_CHANNEL;

	public PayChannelListManager(Context context) {
		isTablet = ViewUtils.isLandscape(context);
	}

	/**
	 * Rebuilds the visible subset in the last bound mode with no selected or default method and
	 * hands it to the current adapter. It does nothing before bindAdapter has run or when channels
	 * is null.
	 */
	public void updateChannels(List<OrderInit.PayChannel> channels) {
		if (channelAdapter == null || listMode == null || channels == null) {
			return;
		}
		ChannelSubset subset = new ChannelSubset(channels, listMode, null, null);
		channelAdapter.setChannels(subset.channels);
	}

	/**
	 * Returns the new adapter, which also becomes the one used by updateChannels and
	 * getSelectedChannel.
	 */
	public PayChannelAdapter2 bindAdapter(Context host, String hostName, ChannelListMode listMode, RecyclerView recyclerView, List<OrderInit.PayChannel> channels, String selectedPayMethod, String defaultPayMethod, int maxChannelCount, PayChannelAdapter2.OnPayChannelSelectListener listener, OnFlingThresholdListener flingThresholdListener, OnBottomStateListener bottomStateListener) {
		Resources res = host.getResources();
		boolean isFirstAdd = !addedModes.contains(listMode);
		if (isFirstAdd) {
			GridLayoutManager layoutManager = new GridLayoutManager(host, isTablet ? 2 : 1);
			recyclerView.setLayoutManager(layoutManager);

			int verticalSpacing = res.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
			int bottomSpacing = res.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
			RecyclerView.ItemDecoration itemDecoration;
			if (isTablet) {
				itemDecoration = new GridItemDecoration(verticalSpacing,
					verticalSpacing, 2);
			} else {
				itemDecoration = new LastRowSpacingDecoration(bottomSpacing);
			}
			recyclerView.addItemDecoration(itemDecoration);

			// The scroll listener is installed only when a bottom-state listener is given, so the
			// pending-target alignment below depends on it too.
			if (bottomStateListener != null) {
				recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						Logger2.d("newState = "+ newState);
					}

					@Override
					public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						Logger2.d("dx = "+ dx +", dy = "+ dy);
						Logger2.d("isInBottom = " + ViewUtils.isRecyclerAtBottom(recyclerView) + "\n" +
							layoutManager.findFirstCompletelyVisibleItemPosition() + " " + layoutManager.findFirstVisibleItemPosition() + "\n" +
							layoutManager.findLastCompletelyVisibleItemPosition() + " " + layoutManager.findLastVisibleItemPosition());

						// Reports the at-bottom state on every scroll event, not only when it
						// changes.
						bottomStateListener.onBottomStateChanged(ViewUtils.isRecyclerAtBottom(recyclerView));
						// the tag holds a pending target position set by smoothScrollToItem
						Object smoothScrollToTag = recyclerView.getTag(-61526);
						if (smoothScrollToTag instanceof Integer) {
							int smoothScrollTo = (int) smoothScrollToTag;
							// Resets the pending target to -1 before using it, so the alignment
							// runs once; later events compute a negative index and skip it.
							recyclerView.setTag(-61526, -1);
							// Maps the adapter position to a child index. For example, target 8
							// with first visible 6 gives child 2, whose top offset is scrolled
							// away so the item sits at the top.
							int visibleOrderIndex = smoothScrollTo - layoutManager.findFirstVisibleItemPosition();
							if (0 <= visibleOrderIndex && visibleOrderIndex < recyclerView.getChildCount()) {
								recyclerView.smoothScrollBy(0, recyclerView.getChildAt(visibleOrderIndex).getTop());
							}
						}
					}
				});
			}
			addedModes.add(listMode);
		}
		// Both fields are set before the subset is built because countVisibleChannels reads
		// maxChannelCount.
		this.listMode = listMode;
		this.maxChannelCount = maxChannelCount;
		ChannelSubset subset = new ChannelSubset(channels, listMode, selectedPayMethod, defaultPayMethod);
		if (flingThresholdListener != null) {
			// Main-list count minus full count, negative when the main list hides channels. For
			// example, a phone with 5 channels and no cap gives 3 - 5 = -2, so the fling hook is
			// added.
			int additionalChannelsCount = countVisibleChannels(channels, ChannelListMode.MAIN_PAY_CHANNEL) - countVisibleChannels(channels, ChannelListMode.ALL_PAY_CHANNEL);
			if (additionalChannelsCount < 0) {
				int flingThreshold = host.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_30);
				recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
					@Override
					public boolean onFling(int velocityX, int velocityY) {
						// A downward fling faster than the space_30 dimension in pixels notifies
						// the listener; returning false leaves RecyclerView to perform the normal
						// fling.
						if (velocityY > flingThreshold) {
							flingThresholdListener.onFlingThreshold();
						}
						return false;
					}
				});
			}
		}
		RecyclerView.Adapter channelAdapter = new PayChannelAdapter2(host, hostName, recyclerView, subset.channels, subset.selectedId, isTablet, listener);
		recyclerView.setAdapter(channelAdapter);
		this.channelAdapter = (PayChannelAdapter2) channelAdapter;
		return this.channelAdapter;
	}

	/**
	 * Targets the item right after the last fully visible one, so a partly visible item becomes
	 * the new top.
	 */
	public static void scrollToNextPage(RecyclerView recyclerView) {
		if (recyclerView == null) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			int lastCompleteVisibleChannelIndex = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
			smoothScrollToItem(recyclerView, lastCompleteVisibleChannelIndex + 1);
		}
	}

	public static void smoothScrollToItem(RecyclerView recyclerView, int position) {
		if (recyclerView == null) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			int firstVisibleChannelIndex = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
			int lastVisibleChannelIndex = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

			// 滚动到完全不可见的位置，直接使用 smoothScrollToPosition，需要在滚动监听中就行
			// 滚动到完全可见或者部分可见的位置，使用 smoothScrollBy 或者可以用 scrollToPositionWithOffset
			if (position <= firstVisibleChannelIndex) {
				// A target at or above the first visible item is handled by smoothScrollToPosition
				// alone, with no pending target recorded.
				recyclerView.smoothScrollToPosition(position);
			} else if (position <= lastVisibleChannelIndex) {
				// The child index is the offset from the first visible position. For example,
				// first 2 and position 4 give child 2, and scrolling by its top moves it to the
				// top edge.
				int visibleOrderIndex = position - firstVisibleChannelIndex;
				recyclerView.smoothScrollBy(0, recyclerView.getChildAt(visibleOrderIndex).getTop());
			} else {
				recyclerView.smoothScrollToPosition(position);
				// Records the target for the scroll listener in bindAdapter, which aligns it to
				// the top once it is among the children.
				recyclerView.setTag(-61526, position);
			}
		}
	}

	/**
	 * Null until bindAdapter has created an adapter.
	 */
	public OrderInit.PayChannel getSelectedChannel() {
		return channelAdapter != null ? channelAdapter.getSelectedChannel() : null;
	}

	/**
	 * Number of leading channels shown in a mode. Main mode allows 4 on tablet and 3 otherwise,
	 * clamped to the list size and then to a positive maxChannelCount: a tablet with 6 channels
	 * and cap 2 gives 2, a phone with 2 channels and no cap gives 2. Full mode returns the whole
	 * size.
	 */
	private int countVisibleChannels(List<OrderInit.PayChannel> channels, ChannelListMode listMode) {
		int capacity;
		switch (listMode) {
			case MAIN_PAY_CHANNEL:
				capacity = isTablet ? 4 : 3;
				if (capacity > channels.size()) {
					capacity = channels.size();
				}
				if (maxChannelCount > 0) {
					capacity = Math.min(capacity, maxChannelCount);
				}
				break;
			case ALL_PAY_CHANNEL:
			default:
				capacity = channels.size();
				break;
		}
		return capacity;
	}

	/**
	 * Notified when a downward fling exceeds the threshold while the main list hides channels.
	 */
	public interface OnFlingThresholdListener {

		void onFlingThreshold();

	}

	/**
	 * Receives whether the list is scrolled to the bottom, on each scroll event.
	 */
	public interface OnBottomStateListener {

		void onBottomStateChanged(boolean isInBottom);

	}

	public enum ChannelListMode {

		MAIN_PAY_CHANNEL,
		ALL_PAY_CHANNEL

	}

	/**
	 * Takes the first countVisibleChannels entries in order and picks the selected id among them.
	 */
	private class ChannelSubset {

		List<OrderInit.PayChannel> channels;
		String selectedId;

		ChannelSubset(List<OrderInit.PayChannel> channels, ChannelListMode listMode, String selectedPayMethod, String defaultPayMethod) {
			this.channels = new ArrayList<>();
			int capacity = countVisibleChannels(channels, listMode);
			for (int i = 0; i < capacity; i++) {
				OrderInit.PayChannel channel = channels.get(i);
				this.channels.add(channel);
				// The selected method counts only if a channel within the trimmed subset carries
				// it; a match beyond the capacity is ignored.
				if (selectedPayMethod != null) {
					if (selectedPayMethod.equals(channel.payMethod)) {
						this.selectedId = selectedPayMethod;
					}
				}
			}
			// Falls back to the default method when no match was found; the default is not checked
			// against the subset.
			if (TextUtils.isEmpty(this.selectedId)) {
				this.selectedId = defaultPayMethod;
			}
		}

	}

}
