/*
 * Holds a way to pay in public fields that the IPayChooser getters return; HomeData's balance
 * entries extend it, and newInstance gives one with every field null.
 */
package com.netease.epay.sdk.base_pay.biz;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

/**
 * A way to pay as the server describes it; newInstance is the fallback with no data.
 */
public class PayChooserImpl implements IPayChooser {
    public String title;
    public String iconUrl;
    public String couponInfo;
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    public static PayChooserImpl newInstance() {
        return new PayChooserImpl();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int getIconDefaultRes() {
        // Every instance has the platform's gallery icon as its default, whatever its iconUrl.
        return android.R.drawable.ic_menu_gallery;
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> policies) {
        // The caller's list is stored by reference, so later changes to that list show here.
        baseVerifyPolicy = policies;
    }
}
