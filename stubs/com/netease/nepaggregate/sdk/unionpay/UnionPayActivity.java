package com.netease.nepaggregate.sdk.unionpay;

import android.app.Activity;

/**
 * Stand-in for the aggregate pay SDK's UnionPay screen (billing, not rebuilt). The app only checks that the SDK has
 * it (ChannelSupport.hasUnionPayActivity); payments go through NEPAggregatePay, which answers unpaid.
 */
public class UnionPayActivity extends Activity {
}
