/*
 * Builds the mobile-number login form: a PhoneInputController bound to the editor view, a
 * debounced login button and a toggle for the other-channel area. initView wires the controller's
 * hooks to LoginViewParams and MobileLoginCallback: the zone list comes from accounts, the one-key
 * action calls onLoginClick and area codes go to onMobileSubmit. show and hide reset the editor's
 * state around the parent's show and hide, and they skip that reset before initView has created
 * the editor.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.PhoneInputController;
import com.netease.mpay.widget.DebouncedClickListener;

import java.util.ArrayList;

public class NoneUserLoginSubview extends SubView {
    public interface MobileLoginCallback extends MessageListener {
        void onMobileSubmit(String mobile);

        boolean isMobileValid();

        void onLoginClick();
    }

    protected PhoneInputController mobileEditor;

    public NoneUserLoginSubview(Activity activity, LoginViewParams data, MobileLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_none_user), data, callback);
    }

    /**
     * When the channel area is shown, the two spacers are set to GONE to give up their space. When
     * it is hidden, they become INVISIBLE so they still take up layout space.
     */
    protected void setOtherChannelVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.GONE);
        }
    }

    @Override
    void initView() {
        // The editor's initial valid state comes from the callback's isMobileValid at the moment
        // the view is initialised.
        mobileEditor = new PhoneInputController(activity, rootView.findViewById(R.id.netease_mpay__editor_mobile), ((LoginViewParams) data).defaultMobile,
                ((MobileLoginCallback) listener).isMobileValid()) {
            @Override
            public void setZoneListShown(boolean shown) {
                // The main content is shown or hidden together with the zone list.
                NoneUserLoginSubview.this.rootView.findViewById(R.id.netease_mpay__main_content).setVisibility(shown ? View.VISIBLE : View.GONE);
            }

            @Override
            public ArrayList getZoneList() {
                return ((LoginViewParams) NoneUserLoginSubview.this.data).accounts;
            }

            @Override
            public String getInitialPhone() {
                return PluginFacade.getText(NoneUserLoginSubview.this.activity, R.string.netease_mpay__login_input_mobile);
            }

            @Override
            public void onOneKeyClick() {
                ((MobileLoginCallback) NoneUserLoginSubview.this.listener).onLoginClick();
            }

            @Override
            public void setAreaCode(String areaCode) {
                ((MobileLoginCallback) NoneUserLoginSubview.this.listener).onMobileSubmit(areaCode);
            }
        };

        // The button submits whatever number the editor holds at click time, debounced against
        // repeated taps.
        View.OnClickListener mobileClickListener = new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                ((MobileLoginCallback) listener).onMobileSubmit(mobileEditor.getPhoneNumber());
            }
        }.build();
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(mobileClickListener);

        // The other-channel area starts hidden. Subclasses that need it call
        // setOtherChannelVisible(true) after this method returns.
        setOtherChannelVisible(false);

        // A toast is shown only when the params carry a non-empty message.
        if (!TextUtils.isEmpty(((LoginViewParams) data).message)) {
            ((MobileLoginCallback) listener).showToast(((LoginViewParams) data).message);
        }
    }

    @Override
    public void show() {
        // mobileEditor is null until initView runs, so show and hide guard against it.
        if (mobileEditor != null) {
            mobileEditor.markChanged();
        }
        super.show();
    }

    @Override
    public void hide() {
        if (mobileEditor != null) {
            mobileEditor.clear();
        }
        super.hide();
    }
}
