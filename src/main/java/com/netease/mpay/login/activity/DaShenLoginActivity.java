/*
 * Sends an access token from the incoming AccessTokenIntent to another app over a custom-scheme
 * deep link, then logs in with DeviceLoginTask when handleAuthCode is called. isAuthRequestSent
 * reads the game id from the manifest and the token from intentData, and stores the token in
 * authCode. It builds the link with buildAuthIntent and starts it only if some activity resolves
 * it. handleAuthCode passes that stored authCode to DeviceLoginTask, so isAuthRequestSent must
 * have run first. getAuthAction and getAuthTag give the base class the broadcast action and stats
 * code for this login.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.intent.AccessTokenIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.DeviceLoginTask;
import com.netease.mpay.deeplink.DeeplinkUtils;
import com.netease.mpay.widget.StatsTracker;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

public class DaShenLoginActivity extends ApiAuthActivity<AccessTokenIntent> {

    /**
     * Token captured by isAuthRequestSent; buildAuthIntent puts it in the link and handleAuthCode
     * passes it to DeviceLoginTask.
     */
    private String authCode;

    public DaShenLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AccessTokenIntent parseIntentData(Intent incomingIntent) {
        return new AccessTokenIntent(incomingIntent);
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.DaShenAuthBroadCast";
    }

    @Override
    public String getAuthTag() {
        return StatsTracker.EventCodes.CODE_24;
    }

    @Override
    public boolean isAuthRequestSent() {
        String gameId = DeeplinkUtils.getGameIdFromManifest((Context) activity);
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        try {
            // The instanceof test is also false when intentData is null, so a missing intent falls
            // through to return false.
            if (intentData instanceof AccessTokenIntent) {
                AccessTokenIntent dsIntent = intentData;
                authCode = dsIntent.accessToken;
                if (TextUtils.isEmpty(authCode)) {
                    return false;
                }
                Intent loginIntent = buildAuthIntent(gameId);
                // resolveActivity returns null when no installed app handles the link, so this
                // returns false instead of failing inside startActivity.
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(loginIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo == null) {
                    return false;
                }
                HookManager.startActivity((Context) activity, loginIntent);
                return true;
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return false;
    }

    @Override
    public void handleAuthCode(String code, BaseLoginTask.LoginResultCallback callback) {
        new DeviceLoginTask(activity, intentData.getGameId(), intentData.getUserType(), intentData.createRequest(), authCode, callback).execute();
    }

    private Intent buildAuthIntent(String gameId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String scheme = "neteaseglauthlogin";
        String authority = "applinks";
        intent.setData(new Uri.Builder()
                .scheme(scheme)
                .authority(authority)
                .appendQueryParameter("action", "authlogin")
                .appendQueryParameter("code", authCode)
                .appendQueryParameter("from", gameId)
                .build());
        return intent;
    }
}
