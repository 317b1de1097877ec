package com.netease.mobile.link;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mobile.link.relatelogin.CheckGuideCallback;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;

/**
 * The phone binding: links a phone to the game's account, shows its status, changes or verifies it, and guides the
 * user to it when the login asks (through the login SDK's related-login handler). Each flow runs in a
 * MobileLinkActivity, whose pages the server's answer picks.
 */
public final class MobileLink {
    private static final MobileLink INST = new MobileLink();

    public static MobileLink getInst() {
        return INST;
    }

    public void setDebug(boolean debug) {
        MobileLinkManager.getInstance().debug = debug;
    }

    /** Keeps the game's activity and ids; with one-pass login on, prefetches the device's number. */
    public void init(Activity activity, String gameId, String appChannel, String loginChannel) {
        final MobileLinkManager manager = MobileLinkManager.getInstance();
        manager.activity = activity;
        manager.gameId = gameId;
        manager.appChannel = appChannel;
        manager.loginChannel = loginChannel;
        manager.configStore = new LinkConfigStore(activity.getApplicationContext());
        if (!TextUtils.isEmpty(manager.onePassId)) {
            new YdAuthHelper(activity, null).start();
        }
    }

    public void setRelatedLoginHandler(RelatedLoginHandler handler) {
        MobileLinkManager.getInstance().relatedLoginHandler = handler;
    }

    /** The flow of the scene (a LoginScene ordinal) for the user. */
    public void linkMobile(int scene, UserData userData, final Callback callback) {
        start(LoginScene.of(scene), userInfo(userData), null, callback);
    }

    /** After the login: the guide that the login SDK gives, if any; the login goes on unless a force guide stays unfinished. */
    public void checkGuideInLogin(final UserData userData, final CheckGuideCallback callback) {
        RelatedLoginHandler handler = MobileLinkManager.getInstance().relatedLoginHandler;
        if (handler == null) {
            callback.onResult(true);
            return;
        }
        handler.checkGuideInLogin(new RelatedLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                start(LoginScene.GuideInLogin, userInfo(userData), (CheckGuideResp) result, new Callback() {
                    @Override
                    public void onFinish(int code, int bindStatus) {
                        callback.onResult(code != 1);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                MobileLinkLog.debug("MobileLink", "checkGuideInLogin: " + code + " " + message);
                callback.onResult(true);
            }
        });
    }

    /** The user centre's page of the phone, for the login SDK's user with its ticket. */
    public void showMobileLinkInUserCenter(String loginChannel, String ticket, boolean hasNickname, Callback callback,
                                           OnRelatedLoginDisabledCallback disabledCallback) {
        MobileLinkManager.getInstance().disabledCallback = disabledCallback;
        start(LoginScene.UserCenter, new UserInfo(new UserInfo.Credentials(loginChannel, ticket, "", ""), null), null, callback);
    }

    private static UserInfo userInfo(UserData data) {
        return new UserInfo(new UserInfo.Credentials(data.username, data.chlSdkJson, data.roleId, data.hostId),
                data.forceUpdateTicket);
    }

    private void start(LoginScene scene, UserInfo user, CheckGuideResp guide, final Callback callback) {
        final MobileLinkManager manager = MobileLinkManager.getInstance();
        if (manager.activity == null) {
            callback.onFinish(2, 0);
            return;
        }
        manager.startFlow(user, guide, new LoginListener() {
            @Override
            public void onFinish(int code) {
                callback.onFinish(code, manager.linkInfo.linkStatus);
            }
        });
        Intent intent = new Intent(manager.activity, MobileLinkActivity.class);
        intent.putExtra(MobileLinkActivity.EXTRA_SCENE, scene.ordinal());
        manager.activity.startActivity(intent);
    }

    public static void setSkin(String skin) {
        MobileLinkManager.getInstance().skin = skin;
    }

    public static void updateSkin(Activity activity, String skin) {
        setSkin(skin);
    }

    /** The one-pass login's business id; none turns the one-pass login off. */
    public static void enableOnePass(String onePassId) {
        MobileLinkManager.getInstance().onePassId = onePassId;
    }

    public static void setMobileLinkHost(String host) {
        MobileLinkManager.getInstance().environment = host;
    }

    public static void setMCountHost(String mCountHost, String httpDnsEntryHost, String anycastIp, String anycastHostName) {
        MobileLinkManager.getInstance().mCountHost = mCountHost;
    }

    public static void setLoadingUIVisible(boolean visible) {
        MobileLinkManager.getInstance().loadingVisible = visible;
    }
}
