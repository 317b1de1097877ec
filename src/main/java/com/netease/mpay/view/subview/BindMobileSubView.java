/*
 * Drives the bind-with-mobile panel by wrapping the phone editor in a PhoneInputController
 * subclass, wiring a debounced submit button, and showing an other-channel entry only when
 * alternatives exist. The controller's hooks read the zone list from the params and forward its
 * events to the BindMobileCallback. initView casts both data and listener, so the view must be
 * built with BindMobileParams and a BindMobileCallback. show marks the input as changed before the
 * base show, and hide clears it before the base hide, so each visit starts from a reset
 * controller.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.PhoneInputController;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;

public class BindMobileSubView extends SubView {

    public static class BindMobileParams extends LoginViewParams {
        /**
         * Alternative binding channels; a null or empty list hides the other-channel entry in
         * initView.
         */
        ArrayList otherChannels;

        public BindMobileParams(ArrayList accounts, ArrayList otherChannels) {
            super(accounts);
            this.otherChannels = otherChannels;
        }
    }

    public interface BindMobileCallback extends NoneUserLoginSubview.MobileLoginCallback {
        void onOtherChannel();
    }

    /**
     * Null until initView runs, which is why show and hide check it before use.
     */
    protected PhoneInputController mobileInputView;

    public BindMobileSubView(Activity activity, BindMobileParams params, BindMobileCallback bindMobileCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__bind_with_mobile), params, bindMobileCallback);
    }

    @Override
    public void hide() {
        if (mobileInputView != null) {
            mobileInputView.clear();
        }
        super.hide();
    }

    @Override
    void initView() {
        // The controller's zone list is the accounts list inherited from LoginViewParams. Its
        // validity check is whatever the callback's isMobileValid returns when the controller is
        // created.
        mobileInputView = new PhoneInputController(
                activity,
                rootView.findViewById(R.id.netease_mpay__editor_mobile),
                null, ((BindMobileCallback) listener).isMobileValid()) {
            @Override
            public void setZoneListShown(boolean show) {
                // The bind content container follows the flag directly: it is visible when show is
                // true and gone otherwise. A missing container is ignored.
                View content = BindMobileSubView.this.rootView.findViewById(R.id.netease_mpay__bind_content);
                if (content != null) {
                    content.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public ArrayList getZoneList() {
                return ((BindMobileParams) BindMobileSubView.this.data).accounts;
            }

            @Override
            public String getInitialPhone() {
                return PluginFacade.getText(BindMobileSubView.this.activity, R.string.netease_mpay__bind_mobile_input_hint);
            }

            @Override
            public void onOneKeyClick() {
                ((BindMobileCallback) BindMobileSubView.this.listener).onLoginClick();
            }

            @Override
            public void setAreaCode(String areaCode) {
                ((BindMobileCallback) BindMobileSubView.this.listener).onMobileSubmit(areaCode);
            }
        };

        View loginButton = rootView.findViewById(R.id.netease_mpay__login_login);
        // The submit button sends the number typed in the controller through onMobileSubmit; the
        // result of build, not the raw listener, is what gets attached.
        DebouncedClickListener loginClickListener = new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ((BindMobileCallback) listener).onMobileSubmit(mobileInputView.getPhoneNumber());
            }
        };
        loginButton.setOnClickListener(loginClickListener.build());

        ArrayList otherChannels = ((BindMobileParams)data).otherChannels;
        View otherChannel = rootView.findViewById(R.id.netease_mpay__other_bind_channel);
        // Example: a null list or zero channels hides the entry; one or more channels show it and
        // route its clicks to onOtherChannel.
        if (otherChannels == null || otherChannels.size() < 1) {
            otherChannel.setVisibility(View.GONE);
        } else {
            otherChannel.setVisibility(View.VISIBLE);
            DebouncedClickListener otherChannelClickListener = new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    ((BindMobileCallback) listener).onOtherChannel();
                }
            };
            otherChannel.setOnClickListener(otherChannelClickListener.build());
        }
    }

    @Override
    public void show() {
        if (mobileInputView != null) {
            mobileInputView.markChanged();
        }
        super.show();
    }
}
