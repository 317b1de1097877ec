package com.netease.mpay;

import android.text.TextUtils;

import com.netease.mpay.bridge.BridgeParser;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.bridge.bean.GameInfoBean;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.widget.StatsTracker;

import org.json.JSONObject;

class CloudLoginResultCallback implements Callback {
    final MpayApi.CloudLoginFlow loginFlow;
    final Integer requestCode;

    CloudLoginResultCallback(MpayApi.CloudLoginFlow cloudLoginFlow, Integer requestCode) {
        loginFlow = cloudLoginFlow;
        this.requestCode = requestCode;
    }

    @Override
    public void invoke(int i, String s) {
        Logger2.log("mpay-cloud,loginUserWithExecutor,i:"+i+";s:"+s);
        GameInfoBean gameInfo = BridgeParser.parseSessionInfo(s);
        // A payload that cannot be parsed, or i == -1, is tracked as a parameter error, and i == 1
        // as the user refusing. Both fall back to normal login, and any other i goes on.
        if (gameInfo == null || i == -1 || i == 1) {
            if (gameInfo == null || i == -1) {
                StatsTracker.trackCloudgameLoginFinish(loginFlow.api.activity, "fail", "cloudgame params error");
            }
            if (i == 1) {
                StatsTracker.trackCloudgameLoginFinish(loginFlow.api.activity, "fail", "cloudgame_user_refuse");
            }
            Logger2.log("mpay-cloud,loginUserWithExecutor,"+"解析出bean为空，走原有登录流程");
            loginFlow.proceedNormalLogin(requestCode);
            return;
        }
        
        // GameInfoBean fields are reused here as BridgeParser fills them: order id carries the URS
        // cookie, product id the client IP, role id the signed account, and extra a JSON string.
        final String ursCookie = gameInfo.getOrderId();
        final String clientIp = gameInfo.getProductId();
        final String account = gameInfo.getRoleId();
        final String captcha = gameInfo.getExtra();
        String ursName = "";
        // A missing or non-JSON extra leaves ursName empty, and login still goes on with it.
        try {
            JSONObject json = new JSONObject(captcha);
            ursName = json.optString("ursname");
        } catch (Exception e) {
        }

        // ursName and captcha may be empty. Only cookie, IP, account, activity and game id are
        // required.
        if (TextUtils.isEmpty(ursCookie)
                || TextUtils.isEmpty(clientIp)
                || TextUtils.isEmpty(account)
                || loginFlow.api.activity == null
                || loginFlow.api.gameId.isEmpty()) {
            Logger2.log("mpay-cloud,loginUserWithExecutor,签名，cookie，ip，activity或者游戏id为空，走原有登录流程");
            StatsTracker.trackCloudgameLoginFinish(loginFlow.api.activity, "fail", "cloudgame params error");
            loginFlow.proceedNormalLogin(requestCode);
            return;
        }
        
        // Passing this lets CloudLoginCallback reach loginFlow and requestCode for the fallback.
        // in the order the URS cookie login sends them: salt, signature, cookie, client IP, extra
        MPayBridge.getInstance().loginWithParams(ursName, account,
                ursCookie,
                clientIp,
                captcha,
                loginFlow.api.activity,
                loginFlow.api.gameId,
                loginFlow.api.userName,
                loginFlow.api.mpayConfig, new CloudLoginCallback(this));
    }
}
