/*
 * Shows the masked linked phone, with buttons to change it or to end the flow. In the user centre
 * scene, and only when the login SDK has registered a handler, a switch also turns the related
 * login on or off through that handler. The stored linkInfo.relatedLogin follows the switch only
 * after the handler succeeds. On failure the switch is put back without firing its own listener
 * again.
 */
package com.netease.mobile.link;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;

/** The linked phone: change it, or back to the game; in the user centre, the related login's switch too. */
public final class StatusPage extends BasePage {
    @Override
    public int getLayoutId() {
        return R.layout.mobile_link__current_phone;
    }

    @Override
    public String getPageName() {
        return "bm_status";
    }

    @Override
    public void onBindView(View rootView) {
        final MobileLinkManager manager = MobileLinkManager.getInstance();
        ((TextView) rootView.findViewById(R.id.tv_mobile_link__current_phone)).setText(activity.getString(
                R.string.mobile_link__current_linked_phone_is, MobileUtil.maskMobile(manager.linkInfo.phone)));
        rootView.findViewById(R.id.btn_mobile_link__link_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this page's own name, scene and listener to the factory.
                navigator.navigate(PageFactory.createNamedPage(pageInfo.scene, getPageName(), pageInfo.listener));
            }
        });
        rootView.findViewById(R.id.btn_mobile_link__confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the flow with code 0, the same code used when turning the related login off
                // closes the flow.
                finish(0);
            }
        });
        final RelatedLoginHandler handler = manager.relatedLoginHandler;
        // Without a handler, or outside the user centre, the whole related-login block is hidden
        // and no listener is attached.
        if (handler == null || pageInfo.scene != LoginScene.UserCenter) {
            rootView.findViewById(R.id.ll_mobile_link__related_login).setVisibility(View.GONE);
            return;
        }
        final ToggleButton related = (ToggleButton) rootView.findViewById(R.id.tb_mobile_link__related_login_switch);
        // The switch's initial state is set before the listener is attached, so showing it sends
        // no update.
        related.setChecked(manager.linkInfo.relatedLogin);
        related.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
                // Kept so onFailure can reattach this same listener after reverting the switch.
                final CompoundButton.OnCheckedChangeListener self = this;
                handler.updateRelatedLoginStatus(isChecked, LoginScene.UserCenter.key, activity, new RelatedLoginCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The stored state changes only on success, so it is the value onFailure
                        // reverts to.
                        manager.linkInfo.relatedLogin = isChecked;
                        OnRelatedLoginDisabledCallback disabled = manager.disabledCallback;
                        // The flow closes only when the login was switched off, a disabled
                        // callback is registered and that callback returns true.
                        if (!isChecked && disabled != null && disabled.onRelatedLoginDisabled()) {
                            finish(0);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The listener is detached while the switch is reverted, because
                        // setChecked would otherwise fire onCheckedChanged and send another update
                        // with the old value.
                        related.setOnCheckedChangeListener(null);
                        related.setChecked(manager.linkInfo.relatedLogin);
                        related.setOnCheckedChangeListener(self);
                        ErrorHandler.handle(activity, message);
                    }
                });
            }
        });
    }
}
