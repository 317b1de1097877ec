package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * A discount offered with a card: REALTIME (instant), VOUCHER or HONGBAO (red packets).
 */
public class SupportCouponInfo {
    public String id;
    public String couponType;
    public String amountDesc;
    public List<String> couponIdList;
    public List<HongBaoInfo> hongBaoList;

    public static class HongBaoInfo {
        public String hongBaoId;
    }
}
