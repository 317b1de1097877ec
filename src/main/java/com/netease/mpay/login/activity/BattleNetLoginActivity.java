/*
 * Signs a user in through the Blizzard MobileAuth SDK. The static initBattleNet configures the SDK
 * from a JSON config string and sets a flag that this page and BattleNetAccountActivity read. When
 * the flag is set, onCreate registers an authentication listener and starts the flow. A result
 * with a non-empty token and account id is exchanged through ValidatedLoginTask, with
 * LoginCallback handling the task's outcome. Every other outcome records stats and a client trace,
 * then finishes with a PlainAckIntent.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.MobileAuthConfig;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.environment.Environment;
import com.blizzard.mobile.auth.environment.EnvironmentType;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.task.ValidatedLoginTask;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleNetLoginActivity extends BaseLoginActivity2 {
    private CallbackManager callbackManager;
    /**
     * Written only by initBattleNet and read from pages; nothing in this code sets it back to
     * false.
     */
    private static volatile boolean initialized = false;

    public BattleNetLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Called only from onCreate, after the listener is registered. It starts the flow and then
     * records the start event and trace.
     */
    private void startAuthFlow() {
        Activity showActivity = ChannelSupport.unwrapActivity(activity);
        MobileAuth.getInstance().startAuthenticationFlow(showActivity);
        StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_18);
        ClientLogTracker.traceLoginSpecTypeStart();
    }

    /**
     * Each call builds a new LoginCallback that holds the token and account id, so a retry from
     * the error dialog can run the exchange again with the same values.
     */
    void exchangeToken(String authToken, String accountId) {
        new ValidatedLoginTask(activity, ((AuthIntent)intentData).getGameId(), ((AuthIntent)intentData).getUserType(),
                ((AuthIntent)intentData).createRequest(), authToken,
                new LoginCallback(this, authToken, accountId)).setAlias(accountId).execute();
    }


    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    /**
     * Returns quietly, leaving the flag unchanged, when platform 18 is not available. Parse
     * failures in the config, and runtime exceptions thrown while building or initializing, are
     * logged and also leave the flag unchanged.
     */
    public static void initBattleNet(Context context, String battleNetConfig) {
        if (!ChannelSupport.isPlatformAvailable(context, 18)) {
            Log.d("MpayDebug", "BattleNet: sdk not installed");
            return;
        }
        // A config of exactly "0" sets the flag without calling MobileAuth init.
        if ("0".equals(battleNetConfig)){
            Log.d("MpayDebug", "BattleNet: battleNetConfig equals \"0\", direct initialized");
            initialized = true;
            return;
        }
        try {
            JSONObject jNetConfig = new JSONObject(battleNetConfig);

            JSONArray regions = jNetConfig.getJSONArray("regions");
            // An empty regions array returns with the flag still false.
            if (regions.length() <= 0) {
                return;
            }
            // Only the first region is used; for example, in a config with two regions the second
            // is ignored. Missing required keys make getString throw, and the JSONException is
            // caught below.
            JSONObject region = regions.getJSONObject(0);
            Environment.Builder builder = new Environment.Builder();
            Environment environment = builder
                    .setLoginUrl(region.getString("tassadarURL"))
                    .setAccountCreationUrl(region.getString("accountCreationURL"))
                    .setEnvironmentType(EnvironmentType.fromString(region.getString("regionId")))
                    .build();
            MobileAuthConfig.Builder configBuilder = new MobileAuthConfig.Builder();
            configBuilder.setAppId(jNetConfig.getString("appID"))
                    .setEnvironment(environment)
                    .setCustomUrlScheme(jNetConfig.getString("urlScheme"));
            // optString returns an empty string for a missing key, so the build id is set only
            // when the config provides one.
            String buildId = region.optString("buildID");
            if (!TextUtils.isEmpty(buildId)) {
                configBuilder.setBuildId(buildId);
            }
            MobileAuth.getInstance().init(context, configBuilder.build());
            // Set only after init returns, so an exception from init leaves the page
            // uninitialized.
            initialized = true;
        } catch (JSONException je) {
            Log.d("MpayDebug", je.getMessage());
        } catch (RuntimeException re) {
            Log.d("MpayDebug", re.getMessage());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When not initialized, no listener is registered and callbackManager stays null.
        if (!initialized) {
            Logger2.d("[BattleNet] not initialized");
            new PlainAckIntent().finishActivity(activity);
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount account, String detail) {
                Logger2.d("[BattleNet] onSuccess: " + account.toString() + " " + detail);
                String authToken = account.getAuthToken();
                String accountId = account.getAccountId();
                // A non-empty token and account id lead to success stats and the exchange.
                // Otherwise the event is recorded with error code -999 and the page finishes.
                if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(accountId)) {
                    StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_18, "success");
                    ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                    exchangeToken(authToken, accountId);
                } else {
                    StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_18, "error", Integer.valueOf(-999), "authToken or accountId empty!");
                    ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                    new PlainAckIntent().finishActivity(activity);
                }
            }

            @Override
            public void onAuthenticationNewSoftAccountRequested(String detail) {
                Logger2.d("[BattleNet] onAuthenticationNewSoftAccountRequested " + detail);
                StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_18, "error", Integer.valueOf(-1000), "onAuthenticationNewSoftAccountRequested");
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                new PlainAckIntent().finishActivity(activity);
            }

            @Override
            public void onCancel(String detail) {
                Logger2.d("[BattleNet] onCancel " + detail);
                StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_18, "cancel");
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                new PlainAckIntent().finishActivity(activity);
            }

            @Override
            public void onError(BlzMobileAuthError error, String detail) {
                Logger2.d("[BattleNet] onError: " + error.getCode() + " "
                        + error.getMessage() + " " + detail);
                // The SDK's own error code and text are passed into the stats event.
                StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_18, "error", Integer.valueOf(error.getCode()), error.toString());
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                new PlainAckIntent().finishActivity(activity);
            }
        });
        startAuthFlow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
        // Results that the CallbackManager consumes stop there. The others go straight to
        // dispatchResult, skipping the base request-code routing.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.dispatchResult(activityResult);
        }
    }
}
