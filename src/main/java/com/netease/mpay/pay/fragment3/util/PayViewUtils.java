/*
 * Static helpers the pay page uses to fill or hide channel text views, find a channel by method
 * name, decide whether a channel is shown, and scroll lists to an item. The text setters share one
 * rule: non-empty text is set and shown, while null or empty text hides the view with GONE and
 * leaves its old text in place. Both scroll helpers first check the position against the adapter's
 * item count and only log a position out of range.
 */
package com.netease.mpay.pay.fragment3.util;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannels;
import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit.PayChannel;
import com.netease.mpay.widget.ViewUtils;

import java.util.List;

/**
 * 支付页面公共UI帮助方法
 */
public abstract class PayViewUtils {
    public static void scrollToPositionWithOffset(RecyclerView itemView, int position, int offset){
        Logger2.d("CommonUtil: scrollToPositionWithOffset: " + position + " " + offset);
        RecyclerView.Adapter adapter = itemView.getAdapter();
        // With no adapter the count is 0, so every position is rejected.
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (position < 0 || position >= itemCount) {
            Logger2.d("CommonUtil: scrollToPositionWithOffset: Invalid item position: " + position);
        } else {
            RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
            // Any other layout manager type is ignored, so nothing scrolls.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    public static void setOptionalText(String text, TextView textView){
        if(!TextUtils.isEmpty(text)){
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void setChannelMessage(PayChannel channel, TextView textView) {
        String message = channel.getRecommendDesc();
        if(!TextUtils.isEmpty(message)){
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * A custom discount wins over the recommend description, and each gets its own background
     * drawable.
     */
    public static void setChannelLabel(PayChannel channel, TextView textView) {
        String customTip = channel.getCustomDiscount();
        String recommendDesc = channel.getRecommendDesc();
        if (!TextUtils.isEmpty(customTip)) {
            textView.setText(customTip);
            ViewUtils.setBackgroundCompat(textView, R.drawable.netease_mpay__img_pay_v3_label_game_custom_tag);
            textView.setVisibility(View.VISIBLE);
        } else if(!TextUtils.isEmpty(recommendDesc)){
            textView.setText(recommendDesc);
            ViewUtils.setBackgroundCompat(textView, R.drawable.netease_mpay__img_pay_v3_label_discount);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the outer NestedScrollView, not the RecyclerView, so that the item at position comes
     * to the top.
     */
    public static void scrollToItemInNestedScrollView(final NestedScrollView scrollView, final RecyclerView recyclerView,
                                                      final int position) {
        Logger2.d("CommonUtil: scrollToItemInNestedScrollView: " + position);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (position < 0 || position >= itemCount) {
            Logger2.d("CommonUtil: scrollToItemInNestedScrollView: Invalid item position: " + position);
            return;
        }
        // Waits 100 ms so the item has a chance to be laid out; if its view is still not found,
        // nothing scrolls.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int recyclerViewTop = recyclerView.getTop();
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager == null){
                    return;
                }
                View firstShown = layoutManager.findViewByPosition(position);
                if(firstShown != null){
                    // getTop of the RecyclerView is relative to its parent and the item's getTop
                    // is relative to the RecyclerView, so top 200 plus item top 340 scrolls to y
                    // 540.
                    int offset = recyclerViewTop + firstShown.getTop();
                    Logger2.d("CommonUtil: scrollToItemInNestedScrollView: "+
                            recyclerViewTop + " " + firstShown.getTop() + " " + scrollView.getPaddingTop());
                    scrollView.smoothScrollTo(0, offset);
                }
            }
        }, 100);
    }

    /**
     * 寻找支付渠道在列表里的索引
     */
    public static int indexOfChannel(List<PayChannel> channels, String payMethod){
        // A null or empty method returns -1 without scanning the list.
        if(TextUtils.isEmpty(payMethod)){
            return -1;
        }
        for (int index = 0; index < channels.size(); index++) {
            PayChannel channel = channels.get(index);
            // Null entries are skipped and the first match wins, so duplicates after it are never
            // found.
            if(channel != null && TextUtils.equals(payMethod, channel.payMethod)){
                return index;
            }
        }
        return -1;
    }

    public static void setChannelSubtitle(PayChannel channel, TextView textView) {
        // Uses the discount description built from the channel's tags.
        String message = channel.getDiscountDescFromTags();
        setTextOrHide(message, textView);
    }

    public static void setTextOrHide(String text, TextView textView){
        if(!TextUtils.isEmpty(text)){
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static boolean shouldShowChannel(PayChannel channel, boolean doAnonymousCheck){
        boolean hasSubtitle = !TextUtils.isEmpty(channel.subtitle);
        boolean shouldForceShow = PayChannels.isQrChannel(channel.payMethod) || channel.isSelected;
        // Returns false whenever doAnonymousCheck is false; otherwise true if the channel has a
        // subtitle, is a QR channel or is selected.
        return doAnonymousCheck && (hasSubtitle || shouldForceShow);
    }

    public static int spacesForWidth(int width, TextView textView){
        // Float division then ceiling: width 50 with a space 12 px wide gives 4.17, so 5 spaces.
        return (int) Math.ceil(width / textView.getPaint().measureText(" "));
    }

    public static void setIndentedText(int indentSpaceCount, String text, TextView textView) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < indentSpaceCount; i++) {
            spaces.append(" ");
        }
        // A count of 0 or less adds no spaces; a null text is appended as "null".
        SpannableString ss = new SpannableString(spaces + text);
        textView.setText(ss);
    }
}
