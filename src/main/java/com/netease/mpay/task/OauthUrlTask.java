package com.netease.mpay.task;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.ServerAddress;

import java.util.Locale;

/**
 * Builds the URL of the NetEase account (URS) OAuth login page of the game: a login, or a guest
 * account's bind.
 */
public class OauthUrlTask {

    public enum OauthType {
        URS_OAUTH_LOGIN,
        GUEST_BIND_URS_OAUTH
    }

    private final Activity activity;
    private final String gameId;
    private final String userType;
    private final OauthType type;

    public OauthUrlTask(Activity activity, String gameId, String userType, OauthType type) {
        this.activity = activity;
        this.gameId = gameId;
        this.userType = userType;
        this.type = type;
    }

    /** The page's URL; after the login it goes to loginUrl, when given. */
    public String buildUrl(String loginUrl, String uid, boolean guestBind) {
        Uri.Builder builder = Uri.parse(ServerAddress.getApiPrefix() + "/games/" + gameId + "/oauth/urs").buildUpon()
                .appendQueryParameter("type", type.name().toLowerCase(Locale.US))
                .appendQueryParameter("user_type", userType)
                .appendQueryParameter("guest_bind", guestBind ? "1" : "0");
        if (uid != null) {
            builder.appendQueryParameter("uid", uid);
        }
        if (loginUrl != null) {
            builder.appendQueryParameter("redirect_url", loginUrl);
        }
        return builder.build().toString();
    }
}
