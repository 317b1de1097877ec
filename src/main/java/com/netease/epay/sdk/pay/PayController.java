/*
 * Runs the pay flow. The constructor reads bindAccount and marks the current business as payment.
 * start registers the card-sync confirm presenter, fetches get_pay_home.htm and, on success,
 * stores the cashier data in PayData and opens PayingActivity. deal closes the flow. Other classes
 * reach the running instance through ControllerRouter under "pay", as addPasswordFreePayInfo does,
 * and quickPayId is returned to the caller in the result's data.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.ConfirmPresenterProvider;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.PaySyncOwnedCardsConfirmPresenter;

import org.json.JSONObject;

/**
 * The pay flow ("pay"): it loads the cashier of the order (get_pay_home.htm) and opens the verification page. Its
 * result is the payment's; its pages close with it.
 */
public class PayController extends BaseController {
    public String quickPayId;
    public boolean bindAccount;
    public boolean selectedOpenPasswordFreeButton;

    public PayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        bindAccount = json.optBoolean("bindAccount");
        // Setting CoreData.biz here is what makes JsonBuilder.addBizType put the pay business type
        // into later requests of this flow.
        CoreData.biz = BizType.BIZ_PAY;
    }

    public void setSelectedOpenPasswordFreeButton(boolean selected) {
        selectedOpenPasswordFreeButton = selected;
    }

    /** Asks to open password-free payment with this payment when the user chose it. */
    public static void addPasswordFreePayInfo(JSONObject params) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        // The flag is added only when the user chose password-free payment; otherwise the
        // parameters are left unchanged.
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            LogicUtil.jsonPut(params, "openPasswordFreePay", true);
        }
    }

    @Override
    public void start(Context context) {
        SyncOwnedCardsHelper.injectPresenterProvider(new ConfirmPresenterProvider(PaySyncOwnedCardsConfirmPresenter::new));
        // The request is given an activity only when the context is one.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("get_pay_home.htm", new JsonBuilder().addBizType().build(), false, activity, new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity ignored, HomeData home) {
                PayData.init(home);
                PayingActivity.startActivity(context);
            }

            @Override
            public void onUnhandledFail(FragmentActivity ignored, com.netease.epay.sdk.base.network.NewBaseResponse response) {
                // A failure to load the cashier ends the flow directly through deal, without
                // showing a message here.
                deal(new BaseEvent(response.retcode, response.retdesc, null));
            }
        });
    }

    @Override
    public void deal(BaseEvent event) {
        // With no caller callback, the SDK exits with the event. Otherwise the SDK's activities
        // are popped through popAndFinishAllActivityExceptOne(null), and then the caller gets the
        // event's code and message with quickPayId in data.
        if (callback == null) {
            exitSDK(event);
        } else {
            FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
            JSONObject data = new JSONObject();
            LogicUtil.jsonPut(data, "quickPayId", quickPayId);
            exitByCallBack(new ControllerResult(event.code, event.msg, data, null));
        }
    }
}
