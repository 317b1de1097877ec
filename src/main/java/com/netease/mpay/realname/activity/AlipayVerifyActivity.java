/*
 * Obtains an authorization code from the Alipay SDK's OpenAuthTask and returns it through the
 * credentials intent. onCreate reads the app id channel parameter and cancels at once if it is
 * empty. Otherwise startAuth launches the SDK with an OAuth URL and a return deeplink built from
 * the game id, then moves state to APPLY_AUTH. The SDK result arrives in authCallback, which
 * finishes with either a CredentialsActivityResult or a CancelIntent. The user can come back to
 * this window with no callback at all, so onFocusChanged arms a two-second timer on regaining
 * focus that cancels the flow if state is still APPLY_AUTH.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.deeplink.DeeplinkUtils;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.CredentialsActivityResult;
import com.netease.mpay.intent.GetCredentialsIntent;
import com.netease.mpay.login.activity.BaseLoginActivity2;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlipayVerifyActivity extends BaseLoginActivity2<GetCredentialsIntent> {

    /**
     * Kept from onCreate for use by startAuth; it stays empty unless onCreate finds a non-empty
     * channel value.
     */
    private String appId = "";
    private Timer checkTimer;

    /**
     * Sets AUTH_DONE first, so a pending focus timeout sees the flow as finished and does not
     * finish it a second time. Credentials come back only when status is 9000 and the bundle is
     * non-null and holds a non-empty auth_code; every other outcome reports a cancel.
     */
    private final OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultStatus, String resultMsg, Bundle result) {
            state = AuthState.AUTH_DONE;
            Logger2.d("AlipayVerify2: " + String.format("结果码: %s\n结果信息: %s\n结果数据: %s",
                    resultStatus, resultMsg, bundleToString(result)));
            if (9000 == resultStatus) {
                if (null == result) {
                    intentData.finishAuth(activity, new CancelIntent());
                    return;
                }
                String authCode = result.getString("auth_code");
                if (TextUtils.isEmpty(authCode)) {
                    intentData.finishAuth(activity, new CancelIntent());
                    return;
                }

                intentData.finishAuth(activity, new CredentialsActivityResult(authCode));
            } else {
                intentData.finishAuth(activity, new CancelIntent());
            }
        }
    };

    /**
     * LOADING runs from onCreate until startAuth, APPLY_AUTH lasts while the SDK owns the flow,
     * and AUTH_DONE holds once a result or a timeout has been delivered.
     */
    private enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE
    }

    private AuthState state;

    public AlipayVerifyActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected GetCredentialsIntent parseIntentData(Intent intent) {
        return new GetCredentialsIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        String appId = ChannelSupport.getStringParam(activity, 20001);
        if (TextUtils.isEmpty(appId)) {
            intentData.finishAuth(activity, new CancelIntent());
            return;
        }

        state = AuthState.LOADING;
        this.appId = appId;

        startAuth();
    }

    public void startAuth() {
        Map<String, String> params = new HashMap<>();
        params.put("url", String.format("https://authweb.alipay.com/auth?auth_type=%s&app_id=%s&scope=%s&state=%s",
            "PURE_OAUTH_SDK", appId, "auth_user", "init"));
        // The deeplink path carries the game id read from the manifest, so the SDK can return to
        // this game.
        String scheme = String.format("neteasempay://alpverify/%s", DeeplinkUtils.getGameIdFromManifest(activity));
        Logger2.d("AlipayVerify2: scheme = "+scheme);
        new OpenAuthTask(activity).execute(scheme, OpenAuthTask.BizType.AccountAuth, params, authCallback, false);
        // Set after launching, so the focus handler arms its timeout only once the SDK has been
        // started.
        state = AuthState.APPLY_AUTH;
    }

    @Override
    public void onFocusChanged(boolean focus) {
        super.onFocusChanged(focus);
        Logger2.d("AlipayVerify2: onWindowFocusChanged : "+focus+" "+state);
        // Regaining focus while still waiting means the user came back from the SDK. If the
        // callback has not arrived within 2000 ms, the flow is treated as abandoned.
        if (focus && AuthState.APPLY_AUTH == state) {
            Logger2.d("AlipayVerify2: schedule for checking");
            // Any earlier pending timer is cancelled, so only the newest check can fire.
            if (null != checkTimer) {
                checkTimer.cancel();
            }
            final Timer timer = new Timer();
            checkTimer = timer;
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // The state check and the finish run on the main thread, which is where the
                    // callback and the focus handler also change state.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the field only if it still refers to this timer; a newer
                            // timer scheduled meanwhile must stay reachable for cancellation.
                            if (checkTimer == timer) {
                                checkTimer = null;
                            }
                            Logger2.d("AlipayVerify2: checking, waiting = "+state);
                            if (AuthState.APPLY_AUTH == state) {
                                Logger2.d("AlipayVerify2: onWindowFocusChanged : time out, return game fail callback");
                                state = AuthState.AUTH_DONE;
                                // 超时, 返回credentials为空的应答
                                intentData.finishAuth(activity, new CancelIntent());
                            }
                        }
                    });
                }
            }, 2000);
        } else {
            // Losing focus, or any state other than APPLY_AUTH, drops a pending check. The timeout
            // therefore counts only focused time after the SDK was launched.
            if (null != checkTimer) {
                Logger2.d("AlipayVerify2: scheduled checking cancelled");
                checkTimer.cancel();
                checkTimer = null;
            }
        }
    }

    /**
     * Formats a result bundle for logging as one key=>value line per key; a null bundle yields the
     * text null.
     */
    private static String bundleToString(Bundle b) {
        if (null == b) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : b.keySet()) {
            // the auth code is a credential and is kept out of the log
            Object value = "auth_code".equals(key) ? "***" : b.get(key);
            sb.append(key).append("=>").append(value).append("\n");
        }
        return sb.toString();
    }
}
