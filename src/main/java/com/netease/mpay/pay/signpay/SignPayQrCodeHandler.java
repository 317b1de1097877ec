/*
 * Opens the QR-code sign page for an order, with the polling interval and timeout from the launch
 * intent. It then turns the returned SignResultIntent into what the sign-pay controller shows.
 * signOnly, set in onCreate, chooses between two views of success and of failure, while an unknown
 * outcome always shows the sign-only unknown status. Any other or missing result ends the page
 * through result.finishActivity or activity.finish.
 */
package com.netease.mpay.pay.signpay;

import static com.netease.mpay.view.content.signpay.SignResultContent.SignResultState.SIGN_ONLY_FAILURE;
import static com.netease.mpay.view.content.signpay.SignResultContent.SignResultState.SIGN_ONLY_SUCCESS;
import static com.netease.mpay.view.content.signpay.SignResultContent.SignResultState.SIGN_ONLY_UNKNOWN;
import static com.netease.mpay.view.content.signpay.SignResultContent.SignResultState.SIGN_PAY_FAILURE;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityLauncher.ActivityType;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.OrderSignIntentData;
import com.netease.mpay.intent.SignMethodPollingIntentData;
import com.netease.mpay.intent.SignResultIntent;

public class SignPayQrCodeHandler extends AbstractSignPayFlow<SignMethodPollingIntentData> {
    public SignPayQrCodeHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * True when the launch intent carries a non-empty order id; it is set once in onCreate and
     * read only in onActivityResult.
     */
    private boolean signOnly;

    @Override
    protected SignMethodPollingIntentData parseIntentData(Intent intent) {
        return new SignMethodPollingIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignMethodPollingIntentData pollingData = intentData;
        signOnly = !TextUtils.isEmpty(pollingData.orderId);
        //启动扫码页
        ActivityLauncher.launch(activity, ActivityType.SignPayQrCodeActivity,
                new OrderSignIntentData(pollingData.getCommonData(),
                        pollingData.orderId, pollingData.signMethod,
                        pollingData.pollingInterval, pollingData.pollingTimeout),
                null, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // A non-null result of another type closes through its own finishActivity; a null result
        // finishes the activity directly.
        if (result == null || !(result instanceof SignResultIntent)) {
            if (result != null) {
                result.finishActivity(activity);
            } else {
                activity.finish();
            }
            return;
        }
        SignMethodPollingIntentData pollingData = intentData;
        SignResultIntent ret = (SignResultIntent) result;
        switch (ret.signResult) {
            case SUCCESS:
                // With signOnly true, the controller gets the order id but no sign method and
                // returns to the sign page; otherwise it gets the method but no order id and shows
                // sign-only success.
                if (signOnly) {
                    obtainController(null, pollingData.orderId).showSignPage();
                } else {
                    obtainController(pollingData.signMethod, null).showStatus(new SignPayStatus(SIGN_ONLY_SUCCESS));
                }
                break;
            case FAILURE:
                // Both failure branches pass the method and the order id; only the status differs,
                // pay failure when signOnly is true and sign-only failure when it is false.
                if (signOnly) {
                    obtainController(pollingData.signMethod, pollingData.orderId).showStatus(new SignPayStatus(SIGN_PAY_FAILURE));
                } else {
                    obtainController(pollingData.signMethod, pollingData.orderId).showStatus(new SignPayStatus(SIGN_ONLY_FAILURE));
                }
                break;
            case UNKNOWN:
                obtainController(pollingData.signMethod, pollingData.orderId).showStatus(new SignPayStatus(SIGN_ONLY_UNKNOWN));
                break;
            // Any other signResult value is ignored here.
            default:
                break;
        }
    }
}
