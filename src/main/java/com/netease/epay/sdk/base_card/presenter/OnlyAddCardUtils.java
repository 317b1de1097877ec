package com.netease.epay.sdk.base_card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;

/**
 * Shared handling of the add-card pages.
 */
public class OnlyAddCardUtils {
    /**
     * An SMS that did not go out because no answer came (a client code "FC...") may be asked again: the dialog's
     * right button retries. Any answer of the server is left to the default handling.
     */
    public static boolean handlerSendSmsFailure(FragmentActivity activity, NewBaseResponse response, Runnable retry) {
        if (response.retcode == null || !response.retcode.startsWith("FC")) {
            return false;
        }
        TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return response.retdesc;
            }

            @Override
            public String getRight() {
                return "重试";
            }

            @Override
            public void leftClick() {
            }

            @Override
            public void rightClick() {
                retry.run();
            }
        }).show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
        return true;
    }
}
