package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.model.EpayBiz;

/**
 * The business the SDK runs now.
 */
public class CoreData {
    public static EpayBiz biz;
}
