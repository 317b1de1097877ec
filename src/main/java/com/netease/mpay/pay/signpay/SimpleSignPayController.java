/*
 * Shows the sign methods passed in the intent as a picker, with no network load, and returns the
 * user's choice to the caller. onCreate hands the shared SignChannelContent a holder with an empty
 * signed-channel response and the intent's methods. Choosing a method finishes with a
 * SignMethodIntent, while cancel and back finish with cancellation results.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.SignMethodIntent;
import com.netease.mpay.intent.SignMethodsData;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.pay.SignMethodsTask;
import com.netease.mpay.view.content.signpay.SignChannelContent;
import com.netease.mpay.widget.media.ImageRequest;

public class SimpleSignPayController extends SignPayBaseActivity<SignMethodsData> {

    private SignChannelContent signView;

    public SimpleSignPayController(FragmentActivity activity) {

        super(activity);
    }

    @Override
    protected SignMethodsData parseIntentData(Intent intent) {

        return new SignMethodsData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (signView == null) {
            signView = new SignChannelContent(activity, new SimpleSignPayViewListener());
            signView.show();
        }

        // The holder is built locally. An empty ChannelListResponse means no signed channels are
        // listed, only the passed methods.
        SignMethodsTask.SignMethodsHolder payState = new SignMethodsTask.SignMethodsHolder();
        payState.signPayResp = new ChannelListResponse();
        payState.signMethodsResp = intentData.signMethods;

        signView.showChannels(payState);
    }

    private class SimpleSignPayViewListener implements SignChannelContent.SignChannelCallback {

        @Override
        public boolean isSignEnabled() {

            return true;
        }

        /**
         * Uses the same lookup and install checks as SignPayController.onSign. A valid method
         * finishes with a SignMethodIntent, which is the result that SignPayFlowController reads
         * under request code 3.
         */
        @Override
        public void onSign(int signMethodId) {

            SignMethodsResp.SignMethod signMethod = null;
            if (intentData.signMethods != null) {
                signMethod = intentData.signMethods.findByType(signMethodId);
            }
            if (signMethod == null) {
                toast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_server));
            } else if (!TextUtils.isEmpty(signMethod.packageName)
                    && !PackageUtils.checkPackageInstalled(activity, signMethod.packageName)) {
                toast(PluginFacade.getFormattedText(activity, R.string.netease_mpay__need_install_app, signMethod.name));
            } else {
                new SignMethodIntent(signMethod).finishActivity(activity);
            }
        }

        /**
         * Unsigning and setting priority do nothing on this screen.
         */
        @Override
        public void onUnsign(int signMethodId) {

        }

        @Override
        public void onCancel() {

            // Cancel finishes with a CancelIntent, while back below finishes with a
            // CancelActivityResult.
            new CancelIntent().finishActivity(activity);
        }

        @Override
        public void loadIcon(ImageView view, String url, int retryIcon, int size) {

            new ImageRequest(url, size, size).setErrorResId(retryIcon).display(activity, intentData.getGameId(), view);
        }

        @Override
        public void onSetPriority(int signMethodId) {

        }

        @Override
        public void onBack() {

            new CancelActivityResult().finishActivity(activity);
        }

    }
}
