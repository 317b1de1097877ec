package com.netease.ntunisdk.h5payment.task.resp;

/**
 * The pay config of get_pay_config: the H5 cashier page to preload.
 */
public class PayConfigResp {
    public String mH5CashierPreloadUrl;
}
