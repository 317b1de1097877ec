/*
 * Drives the mobile-number login panel. initView builds a PhoneInputController on the editor view,
 * prefilled with LoginViewParams.defaultMobile, and wires the login button to pass the entered
 * number to onLoginWithMobile. It then hides the other-channel block and shows params.message as a
 * toast when that message is not empty. show marks the input changed and hide clears it, in each
 * case only after initView has created the controller.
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

public class NoneUserLoginView extends SubView {
    public interface MobileLoginListener extends MessageListener {
        void onLoginWithMobile(String mobile);
    }

    /**
     * Null until initView runs, which is why show and hide check it first.
     */
    protected PhoneInputController mobileInput;

    public NoneUserLoginView(Activity activity, LoginViewParams params, MobileLoginListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_none_user), params, listener);
    }

    /**
     * When true, the two spacers are set to GONE and the other-channel block is shown. When false,
     * the spacers are set to INVISIBLE, keeping their room in the layout, and the block is set to
     * GONE.
     */
    protected void setOtherChannelVisible(boolean show) {
        if (show) {
            this.rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.INVISIBLE);
            this.rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.INVISIBLE);
            this.rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.GONE);
        }
    }

    @Override
    void initView() {
        this.mobileInput = new PhoneInputController(this.activity, this.rootView.findViewById(R.id.netease_mpay__editor_mobile), ((LoginViewParams) this.data).defaultMobile, false) {
            @Override
            public void setZoneListShown(boolean show) {
                rootView.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public ArrayList getZoneList() {
                // The controller's zone list is the accounts list from the params.
                return ((LoginViewParams) data).accounts;
            }

            @Override
            public String getInitialPhone() {
                // The phone field's initial value comes from the login_input_mobile string
                // resource.
                return PluginFacade.getText(activity, R.string.netease_mpay__login_input_mobile);
            }

            @Override
            public void setAreaCode(String newAreaCode) {
                ((MobileLoginListener) listener).onLoginWithMobile(newAreaCode);
            }

            @Override
            public void onOneKeyClick() {

            }
        };

        DebouncedClickListener loginClick = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((MobileLoginListener) listener).onLoginWithMobile(mobileInput.getPhoneNumber());
            }
        };
        this.rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(loginClick.build());

        // The other-channel block always starts hidden here.
        this.setOtherChannelVisible(false);
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(((LoginViewParams) this.data).message)) {
            ((MobileLoginListener) this.listener).showToast(((LoginViewParams) this.data).message);
        }

    }

    @Override
    public void show() {
        // show marks the input changed only after initView has created it, then lets SubView show
        // the view.
        if (this.mobileInput != null) {
            this.mobileInput.markChanged();
        }
        super.show();
    }

    @Override
    public void hide() {
        // The typed number is cleared before SubView hides the view, so the next show starts with
        // an empty input.
        if (this.mobileInput != null) {
            this.mobileInput.clear();
        }
        super.hide();
    }
}
