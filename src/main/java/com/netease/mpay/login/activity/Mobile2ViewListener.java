/*
 * Receives the events of the type-14 mobile login view. Navigation and errors are passed to the
 * controller. A submitted number, if not empty, is checked by a CheckAccountTask whose result goes
 * to a Mobile2SubmitCallback.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.task.CheckAccountTask;
import com.netease.mpay.view.content.Mobile2LoginView;
import com.netease.mpay.view.widget.PhoneInputController;

class Mobile2ViewListener implements Mobile2LoginView.Callback {
    final Mobile2LoginController controller;

    Mobile2ViewListener(Mobile2LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onBack() {
        controller.navigateToStart();
    }

    @Override
    public void showError(String errorMessage) {
        controller.toast(errorMessage);
    }

    @Override
    public void goBack() {
        controller.goBack();
    }

    @Override
    public void onMobileSubmit(String phone) {
        // The last login type is set before validation, so it is recorded even when the number is
        // empty and only a toast follows.
        SdkContext.getInstance().setLastLoginType(14, false);
        if (PhoneInputController.isPhoneEmpty(phone)) {
            controller.toast(PluginFacade.getText(controller.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            // The final false is passed straight to the task; the callback keeps the phone so the
            // next screen receives the number as typed.
            new CheckAccountTask(controller.activity,
                    ((PreferAccountIntent) controller.intentData).getGameId(),
                    ((PreferAccountIntent) controller.intentData).getUserType(),
                    phone,
                    false,
                    new Mobile2SubmitCallback(this, phone)).execute();
        }
    }
}
