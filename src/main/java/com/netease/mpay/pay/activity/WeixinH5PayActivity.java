/*
 * Runs a WeChat payment for an order: it fetches the pay environment from the server, then either
 * hands an H5 pay URL to the cloud-game executor or launches WeChat on the device. loadPayPage
 * starts PayEnvTask, and its success callback picks the route. The cloud route goes to
 * handleH5Pay, used only when the bridge reports a cloud game with pay-executor support. Otherwise
 * handlePayResponse switches on respType. Type 2 shows a title/message page, and type 4 sends a
 * PayReq through the WeChat open SDK by way of a DelayedCallback.
 */
package com.netease.mpay.pay.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.server.response.ExtraInfoResp;
import com.netease.mpay.server.response.PairResp;
import com.netease.mpay.server.response.TypedResp;
import com.netease.mpay.server.response.WxPayResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayEnvTask;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeixinH5PayActivity extends ChannelLinkPayActivity {

    public WeixinH5PayActivity(FragmentActivity act) {
        super(act);
    }

    @Override
    void loadPayPage() {
        (new PayEnvTask(activity, ((OrderPayIntent) intentData).getGameId(), ((OrderPayIntent) intentData).getUserType(), payRecord.token, ((OrderPayIntent) intentData).orderId, new TaskCallback() {
            // Both bridge checks must pass to take the cloud executor route; a cloud game without
            // executor support still uses the local WeChat path.
            public void handleResult(TypedResp resp) {
                if (MPayBridge.getInstance().isCloudGame() && MPayBridge.getInstance().isPayExecutorSupported()) {
                    handleH5Pay(resp, ((OrderPayIntent) intentData).orderId);
                } else {
                    handlePayResponse(resp);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((TypedResp) o);
            }

            @Override
            public void onError(TaskError error, final String message) {
                // Task failures are handed to the parent's handleTaskResult with the task's error
                // and message.
                handleTaskResult(error, message);
            }
        })).execute();
    }

    @Override
    boolean isSessionValid() {
        // A cloud game counts as a valid session whether or not WeChat is installed on the device;
        // every other case needs a local WeChat install.
        if(MPayBridge.getInstance().isCloudGame()){
            return true;
        }
        return PackageUtils.isWeChatInstalled(activity);
    }

    protected void handlePayResponse(TypedResp resp) {
        // Only respType 2 and 4 are handled; any other type falls through the switch and reports
        // nothing.
        switch (resp.respType) {
            case 2:
                // Type 2 is cast to ExtraInfoResp, so a type-2 response of another class would
                // throw ClassCastException here.
                ExtraInfoResp infoResp = (ExtraInfoResp) resp;
                handlePayPage(new PairResp(infoResp.title, infoResp.message));
                break;
            case 4:
                // The callback is stored in urlCallback so that the parent can drive it after
                // start. start passes the response to shouldDelay, which sends the WeChat request
                // and returns whether sending worked.
                urlCallback = new ViewUtils.DelayedCallback() {
                    public boolean sendPayRequest(WxPayResp param) {
                        try {
                            // The app id is registered with WeixinHandlerActivity as well as the
                            // SDK, and onTriggered unregisters it again.
                            WeixinHandlerActivity.registerApp(param.appId);
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                            api.registerApp(param.appId);

                            PayReq request = new PayReq();
                            request.appId = param.appId;
                            request.partnerId = param.partnerId;
                            request.prepayId = param.prepayId;
                            request.packageValue = param.packageValue;
                            request.nonceStr = param.nonceStr;
                            request.timeStamp = param.timeStamp;
                            request.sign = param.sign;
                            api.sendReq(request);

                            return true;
                        } catch (Throwable e) {
                            Logger2.logException(e);
                            return false;
                        }
                    }

                    @Override
                    public boolean shouldDelay(Object obj) {
                        return sendPayRequest((WxPayResp) obj);
                    }

                    @Override
                    public void onTriggered() {
                        // The WeChat result is not read here, so the order is reported as unknown
                        // and the user is sent to the order result page.
                        WeixinHandlerActivity.unRegisterApp();

                        payController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                    }
                };
                urlCallback.start(resp);
                break;
        }
    }
    
    
    protected void handleH5Pay(TypedResp resp, String orderId) {
        Logger2.log("mpay-cloud,applyPayWithExecutor,start");
        StatsTracker.trackCloudgamePayStart(activity, "payH5", orderId);
        // Only ExtraInfoResp carries the pay URL, which it keeps in its title field, so any other
        // response class cannot use the cloud route.
        if (resp instanceof ExtraInfoResp) {
            ExtraInfoResp r = (ExtraInfoResp) resp;
            JSONObject payJson  = new JSONObject();
            try {
                payJson.put("m", "payH5");
                payJson.put("url", r.title);

            } catch (Exception e) {
                // A failed put is only logged, and payJson is still sent even if it lacks the url.
                Logger2.logException(e);
            }
            Logger2.log("mpay-cloud,applyPayWithExecutor,wxpay给云平台的数据:" + payJson);

            handleCloudPayPage(new PairResp(r.title, r.message), payJson, orderId);
        } else {
            Logger2.log("mpay-cloud,applyPayWithExecutor,resp不是WeixinH5PayResp的实例");
            // The cloud attempt is recorded as failed before the same response is retried on the
            // local WeChat path.
            StatsTracker.trackCloudgamePayFinish(activity, "payH5", orderId, "fail");
            handlePayResponse(resp);
        }
    }

}
