/*
 * Gets a share id by one of two paths: with ignoreAuth it goes straight to the server request;
 * otherwise it attaches a one-shot auth callback to ListenerManager and starts Douyin's
 * authorization, and that callback either sends the auth code to the server or passes the failure
 * on. The request is queued on the HTTPQueue and its answer parsed in an HTTPCallbackExt. When
 * authorization cannot start, the failure goes through ListenerManager.onAuth, so the waiting
 * callback still fires.
 */
package com.netease.ntunisdk.douyinapi;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import org.json.JSONObject;

/**
 * The share id, by which the game server follows what its players share to Douyin: the player signs in to Douyin
 * (unless the game skips it), then the game server (UNISDK_JF_GAS3_URL, POST /douyin/share_id {gameid, ext,
 * auth_code}) gives the id ({"share_id"}).
 */
public class AuthApi {
    private static final AuthApi INSTANCE = new AuthApi();
    private Activity activity;

    public static AuthApi getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** The callback, on the main thread, gets the id, or "" with the failure's code. */
    public void getShareId(Activity activity, final String ext, boolean ignoreAuth, final Callback<String> callback) {
        // The activity is remembered before either path is taken.
        init(activity);
        if (ignoreAuth) {
            requestShareId(ext, null, callback);
            return;
        }
        // The callback is attached before authorize is called, so an answer that comes at once
        // finds it; ListenerManager removes it after its one call.
        ListenerManager.getInstance().attachAuthCallback((key, authCode, code, msg) -> {
            if (code == 0) {
                requestShareId(ext, authCode, callback);
            } else {
                callback.onFinish("shareId", "", code, msg);
            }
        });
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // When authorize returns false, onAuth fails every waiting auth callback with -1, this one
        // included.
        if (!DouYinOpenApiFactory.create(activity).authorize(request)) {
            ListenerManager.getInstance().onAuth(null, -1, "Douyin is not installed");
        }
    }

    private void requestShareId(String ext, String authCode, final Callback<String> callback) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL", "") + "/douyin/share_id";
        try {
            // With ignoreAuth authCode is null, and JSONObject.put with a null value removes the
            // key, so auth_code is left out of the body.
            item.setBody(new JSONObject().put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"))
                    .put("ext", ext).put("auth_code", authCode).toString());
        } catch (Exception e) {
            // A JSON failure reports -1 without sending anything.
            callback.onFinish("shareId", "", -1, String.valueOf(e));
            return;
        }
        item.callback = new HTTPCallbackExt() {
            @Override
            public boolean processResult(String result, String transParam) {
                String shareId = "";
                try {
                    // A body that is not JSON, or that has no share_id, leaves shareId empty.
                    shareId = new JSONObject(result).optString("share_id");
                } catch (Exception e) {
                    // no answer
                }
                if (TextUtils.isEmpty(shareId)) {
                    // A failure never reports code 0: when responseCode is 0 it becomes -1, while
                    // a 500 answer reports 500 with the body as its message.
                    callback.onFinish("shareId", "", responseCode == 0 ? -1 : responseCode, String.valueOf(result));
                } else {
                    callback.onFinish("shareId", shareId, 0, "");
                }
                return false;
            }
        };
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }
}
