package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

/**
 * A way to pay the cashier offers: a card, the balance, ...
 */
public interface IPayChooser {
    String getTitle();

    String getIconUrl();

    int getIconDefaultRes();

    String getCouponInfo();

    void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> policies);
}
