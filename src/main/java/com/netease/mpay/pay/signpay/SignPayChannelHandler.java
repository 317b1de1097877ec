/*
 * Takes one chosen pay channel for an existing order and either pays through it or shows why it
 * cannot. onCreate checks, in order, for a logged-in uid and a stored account record with params
 * and token, then an enabled channel, then WeChat or a QQ-family app when the method needs one; a
 * failed check shows a failure status with a message and stops. It then sends epay and ecard
 * through background tasks and other methods to a channel activity. Task callbacks and returned
 * activity results all end in handlePayResult, which chooses what the order's controller shows.
 */
package com.netease.mpay.pay.signpay;

import static com.netease.mpay.view.content.signpay.SignResultContent.SignResultState.SIGN_PAY_FAILURE;
import static com.netease.mpay.view.content.signpay.SignResultContent.SignResultState.SIGN_PAY_SUCCESS;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityLauncher.ActivityType;
import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PayChannels;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayChannelIntentData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.server.response.NameResp;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.EpayChannelTask;
import com.netease.mpay.task.pay.PayConfirmTask;

public class SignPayChannelHandler extends AbstractSignPayFlow<PayChannelIntentData> {
    public SignPayChannelHandler(FragmentActivity activity) {
        super(activity);
    }


    /**
     * Passes no sign method, only the order id; obtainController is called anew each time and
     * nothing is stored here.
     */
    private SignFlowController getResultPresenter() {
        return obtainController(null, intentData.orderId);
    }

    @Override
    protected PayChannelIntentData parseIntentData(Intent intent) {
        return new PayChannelIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayChannelIntentData channelData = intentData;

        // Account data is read per game id, and the user type picks which stored record supplies
        // the cert params and token used below.
        StorageManager2 sm = new StorageManager2(activity, channelData.getGameId());
        AccountInfo2 accountInfo = sm.getAccountInfoStore().getAccount();
        String payUid = accountInfo == null ? null : accountInfo.uid;
        AccountRecord record = sm.getAccountStore().getAccount(channelData.getUserType());

        // An empty uid, a missing record, or an empty params or token string all count as an
        // expired login.
        if (TextUtils.isEmpty(payUid)
                || record == null
                || TextUtils.isEmpty(record.params) || TextUtils.isEmpty(record.token)) {
            getResultPresenter().showStatus(new SignPayStatus(SIGN_PAY_FAILURE)
                    .withMessage(PluginFacade.getText(activity,
                            R.string.netease_mpay__err_login_expired_and_login_again)));
            return;
        }
        // A null channel is caught here, before the checks below read its payMethod.
        if (channelData.channel == null || !channelData.channel.isEnabled()) {
            getResultPresenter().showStatus(new SignPayStatus(SIGN_PAY_FAILURE)
                    .withMessage(PluginFacade.getText(activity,
                            R.string.netease_mpay__network_err_server)));
            return;
        }

        String channelBlockedMsg = null;
        // Only weixinpay and tenpay need an installed app; other methods leave channelBlockedMsg
        // null. For example, tenpay with no QQ-family app sets the QQ message, and the method
        // shows failure and returns before any order intent is built.
        if ("weixinpay".equals(channelData.channel.payMethod)) {
            if (!PackageUtils.isWeChatInstalled(activity)) {
                channelBlockedMsg = PluginFacade.getText(activity,
                        R.string.netease_mpay__sign_pay_weixin_not_install);
            }
        } else if ("tenpay".equals(channelData.channel.payMethod)) {
            if (!PackageUtils.isQqFamilyInstalled(activity)) {
                channelBlockedMsg = PluginFacade.getText(activity,
                        R.string.netease_mpay__sign_pay_qq_not_install);
            }
        }
        if (!TextUtils.isEmpty(channelBlockedMsg)) {
            getResultPresenter().showStatus(new SignPayStatus(SIGN_PAY_FAILURE)
                    .withMessage(channelBlockedMsg));
            return;
        }

        // One order intent serves every route below; the epay path later gives it a pay URL
        // through withPayUrl.
        final OrderPayIntent orderIntent = new OrderPayIntent(channelData.getCommonData(),
                record.token, channelData.orderId, channelData.channel, false);

        if (channelData.channel.payMethod.equals("epay")) {
            startEpayPay(record.params, orderIntent);
            return;
        }
        // An ecard channel with a balance shortfall skips the confirm task and falls through to
        // the generic activity lookup.
        if (channelData.channel.payMethod.equals("ecard")
                && !channelData.channel.isBalanceShortfall()) {
            startEcardPay(record.params, orderIntent);
            return;
        }

        //其他渠道
        ActivityType activityType = PayChannels.getChannelActivity(channelData.channel.payMethod, false);
        // A method with no mapped activity is only logged; nothing is launched and no status is
        // shown.
        if (activityType != null)
            ActivityLauncher.launch(activity, activityType, orderIntent, null, 4);
        else
            Logger2.d("Unknown channel: " + channelData.channel.payMethod);
    }

    private void startEcardPay(String certParams, final OrderPayIntent orderIntent) {
        // Confirms the order with the stored cert params. onEmpty launches the ecard page instead
        // of reporting a status, while an error reports 2, the same as an unsuccessful response.
        PayConfirmTask task = new PayConfirmTask(activity, intentData.getGameId(),
                intentData.getUserType(),
                certParams, orderIntent.orderId, new PayConfirmTask.PayConfirmListener() {
            @Override
            public void onResult(OrderResponse resp) {
                // needsSign is tested before isSuccess, so a response flagged for signing goes
                // back to the sign page even if it is also successful.
                if (resp.needsSign()) {
                    handlePayResult(0);
                } else if (resp.isSuccess()) {
                    handlePayResult(1);
                } else {
                    handlePayResult(2);
                }
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                handlePayResult(2);
            }

            @Override
            public void onEmpty() {
                ActivityLauncher.launch(activity, ActivityType.EcardActivity, orderIntent, null, 4);
            }
        });
        task.execute();
    }

    private void startEpayPay(String certParams, final OrderPayIntent orderIntent) {
        // Asks the server for an epay name. With none, EpayPayHandler pays in place and reports
        // through handlePayResult; otherwise the name becomes the pay URL for the epay activity,
        // whose result comes back through onActivityResult.
        EpayChannelTask task = new EpayChannelTask(activity, intentData.getGameId(),
                intentData.getUserType(),
                certParams, orderIntent.orderId, new TaskCallback<NameResp>() {
            @Override
            public void onSuccess(NameResp data) {
                if (data.hasNoName()) {
                    EpayPayHandler epayPayHandler = new EpayPayHandler(activity, new EpayPayHandler.Listener() {
                        @Override
                        public void onSuccess() {
                            // Reports 1, so this path shows a success status.
                            handlePayResult(1);
                        }

                        @Override
                        public void onFailure() {
                            handlePayResult(2);
                        }
                    });
                    epayPayHandler.pay(data);
                } else {
                    ActivityLauncher.launch(activity, ActivityType.EpayActivity, orderIntent.withPayUrl(data.name), null, 4);
                }
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                handlePayResult(2);
            }
        });
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // Only a PayResultIntent carries a pay status; any other result, null included, returns to
        // the sign page.
        if (result instanceof PayResultIntent) {
            int payResultStatus = ((PayResultIntent) result).payStatus;
            handlePayResult(payResultStatus);
        } else {
            getResultPresenter().showSignPage();
        }
    }

    // Status 1 shows success, 2/4/5 show failure, anything else goes back to the sign page
    private void handlePayResult(int result) {
        // Status 0, which the ecard path above reports, lands in default.
        switch (result) {
            // Each branch builds a fresh status and fetches the controller again through
            // getResultPresenter.
            case 1:
                getResultPresenter().showStatus(new SignPayStatus(SIGN_PAY_SUCCESS));
                break;
            case 2:
            case 4:
            case 5:
                getResultPresenter().showStatus(new SignPayStatus(SIGN_PAY_FAILURE));
                break;
            default:
                getResultPresenter().showSignPage();
        }
    }
}
