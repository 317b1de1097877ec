/*
 * Builds the real-name self-verification page request, sending the game, device, user, token and
 * scene as pairs. resolveUrl checks the configured API prefix. If it contains qatest, the URL is
 * built from a fixed host plus the prefix's last segment; otherwise the parent resolves it.
 */
package com.netease.mpay.server.request.web;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.ServerAddress;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class RealnameVerifySelfRequest extends DeviceBaseRequest {
    private String gameId;
    private String deviceId;
    private String uid;
    private String token;
    private String scene;

    public RealnameVerifySelfRequest(String gameId, String deviceId, String uid, String token, String scene) {
        super("/page/assets/realname/verify_self/");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.uid = uid;
        this.token = token;
        this.scene = scene;
    }

    @Override
    public String resolveUrl(Activity activity, String prefix) {
        String apiPrefix = ServerAddress.getApiPrefix();
        if (apiPrefix.contains("qatest")) {
            // The last element of the split is used, for example c for a/b/c. A trailing slash
            // does not change this, because split drops trailing empty strings.
            String[] domains = apiPrefix.split("/");
            return "https://api.payhost.example/" + domains[domains.length - 1] + path;
        }
        return super.resolveUrl(activity, prefix);
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("game_id", gameId));
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("uid", uid));
        pairs.add(new NameValuePair("token", token));
        pairs.add(new NameValuePair("scene", scene));
        return pairs;
    }
}
