/*
 * Adds a pay channel, order id, game name and product name to the polling values of
 * PollingIntentData. writeToBundle lets the parent write the polling keys first, then adds
 * CHANNEL, ORDER_ID, GAME_NAME and PRODUCT_NAME. The Intent constructor reads the polling values
 * through super and the rest from the same keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.OrderInit;

public class PayChannelIntentData extends PollingIntentData {

    public OrderInit.PayChannel channel;

    public String orderId;

    public String gameName;

    public String productName;

    public PayChannelIntentData(CommonData commonData, long pollingInterval, long pollingTimeout, OrderInit.PayChannel channel, String orderId, String gameName, String productName) {
        super(commonData, pollingInterval, pollingTimeout);
        this.channel = channel;
        this.orderId = orderId;
        this.gameName = gameName;
        this.productName = productName;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        putParcelable(bundle, IntentKey.CHANNEL, channel);
        putString(bundle, IntentKey.ORDER_ID, orderId);
        putString(bundle, IntentKey.GAME_NAME, gameName);
        putString(bundle, IntentKey.PRODUCT_NAME, productName);
    }

    public PayChannelIntentData(Intent intent) {
        super(intent);

        // The parcelable comes back untyped and is cast to OrderInit.PayChannel, so the CHANNEL
        // extra must hold that type.
        channel = (OrderInit.PayChannel) getParcelable(intent, IntentKey.CHANNEL);
        orderId = getString(intent, IntentKey.ORDER_ID);
        gameName = getString(intent, IntentKey.GAME_NAME);
        productName = getString(intent, IntentKey.PRODUCT_NAME);
    }
}
