/*
 * Runs the aweme authorize step of GBCommonSDK, initialising the SDK first when needed. onCreate
 * calls startAuth, which either initialises GBCommonSDK and continues in its onSuccess, or goes
 * straight to authorize. authorize asks IAwemeService for a code and maps its response onto
 * finishWithCode or finishWithUnknownError. Both helpers call intentData.credentialsCallback
 * before activity.finish, so that callback is how the caller learns the outcome.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.intent.GetCredentialsIntent;

import java.util.HashMap;

/**
 * Gets a DouYin authorization code and hands it to credentialsCallback as {"code": code}; it does not log
 * in. Every outcome reports to credentialsCallback and finishes the activity.
 */
public class DouYinCredentialsActivity extends BaseLoginActivity2<GetCredentialsIntent> {

    public DouYinCredentialsActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected GetCredentialsIntent parseIntentData(Intent incomingIntent) {
        return new GetCredentialsIntent(incomingIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAuth();
    }

    private void startAuth() {
        // authorize waits for the init onSuccess callback; an init failure reports UNKNOWN_ERR
        // without trying to authorize.
        if (!GBCommonSDK.isInited()) {
            GBCommonSDK.init(activity, new InitCallback() {
                @Override
                public void onSuccess() {
                    authorize();
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    Logger2.d("DouYinGetCredentials2Activity: init failed, code: " + errorCode + ", msg: " + message);
                    finishWithUnknownError();
                    return;
                }
            });
        } else {
            authorize();
        }
    }

    private void authorize() {
            // sDouyinTrialWhitelist adds trial.whitelist to the user_info scope.
            String scope = ServerConfig.sDouyinTrialWhitelist ? "user_info,trial.whitelist" : "user_info";
            IAwemeService iAwemeService = GBCommonSDK.getService(IAwemeService.class);
            int ret = iAwemeService.authorize(activity, scope, new AwemeAuthCallback() {
                @Override
                public void onResponse(AuthResponse authResponse) {
                    Logger2.d("DouYinGetCredentials2Activity: authorize response: " + authResponse);

                    // A success whose authCode is empty falls through to the error branch, so
                    // finishWithCode is only reached with a non-empty code.
                    if (authResponse.isSuccess() && !TextUtils.isEmpty(authResponse.authCode)) {
                        Logger2.d("DouYinGetCredentials2Activity: authorize success");
                        finishWithCode(authResponse.authCode);

                    } else if (authResponse.isCancel()) {
                        Logger2.d("DouYinGetCredentials2Activity: authorize cancel");
                        // Cancel is reported with the same UNKNOWN_ERR as any other error, so the
                        // caller cannot tell the two apart.
                        finishWithUnknownError();

                    } else {
                        Logger2.d("DouYinGetCredentials2Activity: authorize error");
                        finishWithUnknownError();
                    }
                    return;
                }
            });

            // A return value of 1 from authorize is handled as a failed start and reported as
            // UNKNOWN_ERR right away.
            if (ret == 1){
                Logger2.d("DouYinGetCredentials2Activity: authorize failed" );
                finishWithUnknownError();
            }
    }

    private void finishWithUnknownError() {
        finishWithError(GetCredentialsErrCode.UNKNOWN_ERR);
    }
    /**
     * The callback is notified before finish is requested on the activity.
     */
    private void finishWithError(GetCredentialsErrCode code) {
        intentData.credentialsCallback.onFail(code);
        activity.finish();
    }
    private void finishWithCode(String code) {
        // Example: authCode "abc" reaches onSuccess as the map {code=abc}.
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        intentData.credentialsCallback.onSuccess(map);
        activity.finish();
    }
}
