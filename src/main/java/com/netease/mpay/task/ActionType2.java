package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.net.NameValuePair;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the link of a web page of the SDK (a rule, a web login, an outgoing module,
 * a card payment, ...): the kind of page and what it needs travel as parameters, and the answer is
 * the page's URL (TokenResp.url), with the token the page logs in with.
 */
public class ActionType2 extends BaseTask {

    /** The kinds of web page; WebLinkIntentData keeps the ordinal. */
    public enum ActionKind {
        LINK_URL,
        OUT_LINK,
        OUTGOING,
        ONLINE_MODULE,
        ONLINE_ACCOUNT_INDEX,
        MOBILE_SERVICE_RULE,
        GLOBAL_PRIVACY_RULE,
        MOBILE_DISABLED_VERIFY,
        MOBILE_DISABLED_FACE_FAILED,
        WEB_LOGIN,
        APPLE_LOGIN,
        GUEST_BIND_APPLE,
        KK_LOGIN,
        GUEST_BIND_KK,
        WEIBO_LOGIN,
        GUEST_BIND_WEIBO,
        ECARD_PAY,
        ILLEGAL;

        /** The kind of an ordinal; ILLEGAL for one out of range. */
        public static ActionKind fromOrdinal(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : ILLEGAL;
        }
    }

    private final ActionKind kind;
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public ActionType2(Activity activity, String gameId, String userType, ActionKind kind) {
        super(activity, gameId, userType, null);
        this.kind = kind;
    }

    private ActionType2 put(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.add(new NameValuePair(name, value));
        }
        return this;
    }

    public ActionType2 setUrl(String url) {
        return put("url", url);
    }

    public ActionType2 setTarget(String target) {
        return put("target", target);
    }

    public ActionType2 setScene(String scene) {
        return put("scene", scene);
    }

    public ActionType2 setOutgoing(String outgoing) {
        return put("outgoing", outgoing);
    }

    public ActionType2 setModule(String module) {
        return put("module", module);
    }

    public ActionType2 withOrderId(String orderId) {
        return put("order_id", orderId);
    }

    /** A login page: where it goes after the login, the account it is for, and whether it binds a guest. */
    public ActionType2 setLoginParams(String loginUrl, String uid, boolean guestBind) {
        return put("login_url", loginUrl).put("uid", uid).put("guest_bind", guestBind ? "1" : "0");
    }

    public ActionType2 setCallback(TaskCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected TokenResp request(TaskContext context) throws ServerException {
        final ArrayList<NameValuePair> sent = new ArrayList<NameValuePair>(params);
        sent.add(new NameValuePair("kind", kind.name().toLowerCase(Locale.US)));
        sent.add(new NameValuePair("device_id", context.getProfile().deviceId));
        AccountRecord account = context.getLoginInfo();
        if (account != null) {
            sent.add(new NameValuePair("user_id", account.userId));
            sent.add(new NameValuePair("token", account.token));
        }
        return new ServerClient(activity, gameId, productId).execute(new ApiRequest(0, "/api/web_links") {
            @Override
            public ArrayList<NameValuePair> buildParams(Context context) {
                return sent;
            }

            @Override
            protected TokenResp parseResponse(Context context, JSONObject json) throws JSONException {
                TokenResp resp = new TokenResp(getString(json, "token", null));
                resp.url = getString(json, "url");
                return resp;
            }
        });
    }
}
