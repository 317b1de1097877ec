/*
 * Shows the landscape epay card: a header built from payInfo.channel (icon, name, label, discount
 * line) above a list of that channel's sub pay methods. Picking a sub method highlights the card
 * and is forwarded to payInfo.listener. A touch on the card outside the list selects the first sub
 * method when none is selected. selectChannel lets the parent select by code and turns "epay" into
 * the first sub method's key.
 */
package com.netease.mpay.pay.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.EpayMethodAdapter;
import com.netease.mpay.pay.fragment3.data.PayMethodState;
import com.netease.mpay.pay.fragment3.util.PayViewUtils;
import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

/**
 * 横版聚合支付
 */
public class LandEpaySelectorFragment extends Fragment {
    private Context context;
    private View rootView;
    private EpayMethodAdapter adapter;

    /**
     * Set by newInstance before the view is built; the default is a placeholder state.
     */
    private PayMethodState payInfo = PayMethodState.DEFAULT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View root = inflater.inflate(R.layout.netease_mpay__pay_v3_land_epay, container, false);
        rootView = root;

        // 根据是否有优惠信息选择背景
        boolean hasDiscount = !TextUtils.isEmpty(payInfo.channel.getDiscountDescFromTags());
        int bgResId = hasDiscount ? R.drawable.netease_mpay__img_pay_v3_card_epay2_selector : R.drawable.netease_mpay__img_pay_v3_card_epay_selector;
        ViewUtils.setBackgroundCompat(rootView, bgResId);

        // 头部：图标、名称、标签、优惠信息
        bindChannelView(root);

        // 展开的二级列表
        RecyclerView recyclerView = root.findViewById(R.id.netease_mpay__pay_rv_epay_list);
        setupRecyclerView(recyclerView);

        // The adapter gets a copy whose listener is replaced, so payInfo.listener still points at
        // the parent's callback that the wrapper forwards to.
        PayMethodState methodState = payInfo.copy();
        methodState.listener = new OnPayMethodSelectListener() {
            @Override
            public void onPayMethodSelected(OrderInit.SubPayMethod payMethod) {
                root.setSelected(true); // 外层也高亮
                payInfo.listener.onPayMethodSelected(payMethod);
            }
        };
        adapter = new EpayMethodAdapter(context, methodState);
        recyclerView.setAdapter(adapter);

        // 当点击被列表外部事件触发时，特殊选中处理（如果没有选中，默认选中）
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches inside the list are left to its rows (returns false); an ACTION_DOWN
                // elsewhere on the card is consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !ViewUtils.isTouchInsideView(recyclerView, event)) {
                    Logger2.d("LandSelectorV3Fragment: 触摸事件不在recyclerView内部");
                    selectDefaultIfNone();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    public static LandEpaySelectorFragment newInstance(PayMethodState payInfo) {
        LandEpaySelectorFragment fragment = new LandEpaySelectorFragment();
        fragment.payInfo = payInfo;
        return fragment;
    }

    private void selectDefaultIfNone() {
        // Does nothing if a sub method is already selected, or if the channel has no first item
        // with a non-empty key.
        if (adapter.getSelectedItem() == null) {
            String defaultPayMethod = getEpayCode();
            if (!TextUtils.isEmpty(defaultPayMethod)) {
                selectChannel(defaultPayMethod);
            }
        }
    }

    private String getEpayCode() {
        // Null when payInfo has no first item; callers treat an empty or null key as having no
        // default.
        OrderInit.SubPayMethod defaultItem = payInfo.getFirstItem();
        return defaultItem == null ? null : defaultItem.key;
    }

    private void bindChannelView(View root) {
        ImageView plain_icon = root.findViewById(R.id.netease_mpay__channel_icon);
        TextView name_tv = root.findViewById(R.id.netease_mpay__channel_name);

        // The icon is requested at twice the ic_22 dimension in pixels.
        int size = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        OrderInit.PayChannel channel = payInfo.channel;
        ImageRequest.load(plain_icon, channel.iconUrl, size, channel.getIconResId());
        name_tv.setText(payInfo.channel.name);

        TextView hot1 = root.findViewById(R.id.netease_mpay__channel_hot1);
        PayViewUtils.setChannelLabel(payInfo.channel, hot1);

        TextView subtitle = root.findViewById(R.id.netease_mpay__epay_channel_discount_info); // epay的subtitle用来显示优惠信息，占位高度1行
        subtitle.setMaxLines(1);
        PayViewUtils.setChannelSubtitle(payInfo.channel, subtitle);
    }

    private void setupRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        // 禁用RecyclerView的默认Item动画
        rv.setItemAnimator(null);
    }

    public void selectChannel(String payMethod) {
        // Ignored until onCreateView has created the adapter.
        if (rootView == null || adapter == null) {
            return;
        }
        // "epay" names the whole channel while the adapter is keyed by sub method, so it is mapped
        // to the first sub method's key, which may be null.
        if ("epay".equals(payMethod)) {
            payMethod = getEpayCode();
        }
        OrderInit.SubPayMethod item = payInfo.channel.findSubPayMethod(payMethod);
        // The card is highlighted only when findSubPayMethod returns an item; the adapter is asked
        // to select the same code either way.
        rootView.setSelected(item != null);
        adapter.selectItem(payMethod);
    }

}
