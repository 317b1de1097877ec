/*
 * Callback for a picked sub-payment method; PLACEHOLDER only logs a warning and serves as a
 * non-null default.
 */
package com.netease.mpay.pay.listener;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.OrderInit.SubPayMethod;

public interface OnPayMethodSelectListener {
    void onPayMethodSelected(SubPayMethod item);
    OnPayMethodSelectListener PLACEHOLDER = new OnPayMethodSelectListener() {
        @Override
        public void onPayMethodSelected(SubPayMethod item) {
            Logger2.d("PLACE_HOLDER warning: OnSelectListener.onPayMethodSelected()");
        }
    };
}
