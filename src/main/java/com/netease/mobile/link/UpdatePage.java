/*
 * Shows the masked phone from the manager's history, with a button that opens the phone entry page
 * for a new phone. A cancel button returns to the previous page, except in the ForceUpdate scene.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.TextView;

/** The linked phone, to change for another; a forced change cannot be put off. */
public final class UpdatePage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__current_phone_update;
    }

    @Override
    public String getPageName() {
        return "bm_update";
    }

    @Override
    public void onBindView(View rootView) {
        ((TextView) rootView.findViewById(R.id.tv_mobile_link__current_phone)).setText(activity.getString(
                R.string.mobile_link__current_linked_phone_is, MobileUtil.maskMobile(MobileLinkManager.getInstance().getHistoryMobile())));
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This page's name goes to the phone entry page, with the same scene and listener.
                navigator.navigate(PageFactory.createPhoneEntryPage(pageInfo.scene, getPageName(), pageInfo.listener));
            }
        });
        View cancel = rootView.findViewById(R.id.btn_mobile_link__cancel);
        // Gone in ForceUpdate, so the forced change cannot be dismissed from here even though the
        // listener below is still attached.
        cancel.setVisibility(pageInfo.scene == LoginScene.ForceUpdate ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }
}
