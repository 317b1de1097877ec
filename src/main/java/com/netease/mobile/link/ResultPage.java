/*
 * Last page of a link or a verification: its message shows the linked phone masked, and its
 * confirm button ends the flow with code 0.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.TextView;

/** The phone is linked (or verified): back to the game. */
public final class ResultPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__link_phone_success;
    }

    @Override
    public String getPageName() {
        return "bm_result";
    }

    @Override
    public void onBindView(View rootView) {
        ((TextView) rootView.findViewById(R.id.tv_mobile_link__msg)).setText(activity.getString(
                R.string.mobile_link__link_phone_success_tip, MobileUtil.maskMobile(pageInfo.result)));
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(0);
            }
        });
    }
}
