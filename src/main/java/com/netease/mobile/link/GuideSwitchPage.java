/*
 * Shows a switch and a confirm button. Confirming with the switch off ends the flow with code 0 at
 * once. With it on, the page asks relatedLoginHandler to turn related login on for the page's
 * scene, then ends with code 0 whether or not that works, showing the failure's message first.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.ToggleButton;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

/** The login's guide to the related login (logging in by the phone): turned on or not, the game goes on. */
public final class GuideSwitchPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__login_guide_related_login;
    }

    @Override
    public String getPageName() {
        return "bm_guide_switch";
    }

    @Override
    public void onBindView(View rootView) {
        final ToggleButton related = (ToggleButton) rootView.findViewById(R.id.tb_mobile_link__related_login_switch);
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Off means there is nothing to change on the server.
                if (!related.isChecked()) {
                    finish(0);
                    return;
                }
                // The request runs against this page's activity, and the callback decides when the
                // page finishes.
                MobileLinkManager.getInstance().relatedLoginHandler.updateRelatedLoginStatus(true, pageInfo.scene.key, activity,
                        new RelatedLoginCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                finish(0);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ErrorHandler.handle(activity, message);
                                // Finishes with 0 even on failure, so the game carries on and the
                                // user only sees the message.
                                finish(0);
                            }
                        });
            }
        });
    }
}
