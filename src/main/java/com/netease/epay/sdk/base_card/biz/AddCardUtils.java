package com.netease.epay.sdk.base_card.biz;

import com.netease.epay.sdk.controller.ControllerRouter;

public class AddCardUtils {
    /** A card bound outside a payment has no order amount to show. */
    public static boolean cannotShowOrderAmount() {
        return ControllerRouter.getController("pay") == null;
    }
}
