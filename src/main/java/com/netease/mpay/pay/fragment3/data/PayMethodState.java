/*
 * Holds the pay config, the current channel, the chosen method name and a selection listener, and
 * answers which sub-method of the channel is selected, first, default or other. Each lookup reads
 * channel.getSubPayInfo().subPayMethods again on every call, so a replaced channel is seen at
 * once. copy makes a shallow copy that shares the same config, channel and listener objects.
 */
package com.netease.mpay.pay.fragment3.data;

import androidx.annotation.NonNull;

import com.netease.mpay.pay.listener.OnPayMethodSelectListener;
import com.netease.mpay.server.response.OrderInit.PayChannel;
import com.netease.mpay.server.response.OrderInit.SubPayInfo;
import com.netease.mpay.server.response.OrderInit.SubPayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式（子支付方式）选中状态
 */
public class PayMethodState {
    public static final PayMethodState DEFAULT = new PayMethodState();
    public @NonNull PayConfig payConfig = PayConfig.DEFAULT;
    public @NonNull PayChannel channel = PayChannel.EMPTY;
    public @NonNull String payMethod = "";
    public @NonNull OnPayMethodSelectListener listener = OnPayMethodSelectListener.PLACEHOLDER;

    /**
     * 当前选中的子支付方式
     */
    public SubPayMethod getSelectedItem(){
        SubPayInfo subPayInfo = channel.getSubPayInfo();
        // Only "epay" has a selected sub-method; for any other method this returns null.
        if("epay".equals(payMethod)) {
            int state = subPayInfo.state;
            // The index is subPayInfo.state, so state -1, or state 3 with three items, falls
            // through to null.
            if(state >= 0 && state < subPayInfo.subPayMethods.size()){
                return (SubPayMethod) subPayInfo.subPayMethods.get(subPayInfo.state);
            }
        }
        return null;
    }

    /**
     * 列表的第一个子支付方式
     */
    public SubPayMethod getFirstItem(){
        List<SubPayMethod> items = channel.getSubPayInfo().subPayMethods;
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * 除去默认子支付方式以外的其它子支付方式列表
     */
    public List<SubPayMethod> getOtherItems(){
        // Works on a copy so that removing the default item leaves the channel's own list
        // unchanged.
        List<SubPayMethod> items = new ArrayList<>(channel.getSubPayInfo().subPayMethods);
        SubPayMethod defaultItem = findDefaultItem();
        if(defaultItem != null){
            // Removes only the first element equal to the default item.
            items.remove(defaultItem);
        }
        return items;
    }
    /**
     * 返回第一个 isTypeTwo() 为真的子支付方式，没有则返回 null
     */
    public SubPayMethod findDefaultItem(){
        for (SubPayMethod item : (List<SubPayMethod>) channel.getSubPayInfo().subPayMethods) {
            if (item.isTypeTwo()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Fields are copied by reference, not cloned.
     */
    public PayMethodState copy(){
        PayMethodState copy = new PayMethodState();
        copy.payConfig = payConfig;
        copy.channel = channel;
        copy.payMethod = payMethod;
        copy.listener = listener;
        return copy;
    }
}
