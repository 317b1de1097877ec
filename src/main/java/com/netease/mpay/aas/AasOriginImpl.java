/*
 * Adapts the SDK's anti-addiction calls onto the AntiAddiction singleton. init wires two
 * directions at once. Engine requests for extra work (third-party login, opening a link) are
 * served through ThirdPartyLoginTask and ActivityLauncher. Engine events (left time, timeout,
 * check results) are relayed to whatever AuthenticationCallback MpayApi holds when they fire.
 * Afterwards, most methods log and pass their arguments through. roleEnter first checks the caller
 * against the stored login account and attaches that account's realname flags. init must come
 * first, because roleEnter reads the activity and client version that init stores.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.AasCallback;
import com.netease.mpay.aas.origin.AdInfo;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.OnAASHandleExtraDataListener;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagColorFactory;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.ThirdPartyLoginTask;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.task.core.TaskCallback;

import java.util.Map;

/**
 * Forwards each AasOrigin call to the AntiAddiction singleton, logging it first. The activity and
 * appId fields are set only by init, and roleEnter reports errors against that activity, so init
 * should run before the other calls.
 */
public class AasOriginImpl implements AasOrigin {

    /**
     * Set only by init; roleEnter logs its errors against it, so it is null before init.
     */
    private Activity activity;
    private String appId;
    /**
     * Holds the clientVersion given to init; roleEnter uses it as the name under which the
     * logged-in account is looked up.
     */
    private String userType;

    public AasOriginImpl() {}

    @Override
    public void init(final Activity activity, final String appId, final String clientVersion, final MpayConfig config) {
        Logger2.d("AasOriginImpl: initMpayAAS");
        this.activity = activity;
        this.appId = appId;
        this.userType = clientVersion;

        // The engine hands extra actions here. Action 1 runs a third-party login and returns its
        // token, and action 2 opens a URL in the web-links activity. Any other action number is
        // ignored.
        AntiAddiction.getInstance().setOnAASHandleExtraDataListener(new OnAASHandleExtraDataListener() {
            @Override
            public void onHandleExtraDataAsync(int action, Map extra, NtSdkTagParser.OnHandleExtraDataCallback callback) {
                switch (action) {
                    case 1:
                        // Without a callback the login result would have nowhere to go, so no task
                        // is started.
                        if (callback == null) {
                            return;
                        }
                        // The "scene" entry of extra becomes the login channel for the third-party
                        // login.
                        String loginChannel = (String) extra.get("scene");
                        new ThirdPartyLoginTask(activity, appId, clientVersion, loginChannel, new TaskCallback() {
                            public void onSuccessResponse(TokenResp tokenResp) {
                                // Only the token of the login response reaches the engine.
                                callback.onSuccess(tokenResp.token);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                onSuccessResponse((TokenResp) o);
                            }

                            @Override
                            public void onError(TaskError type, String msg) {
                                // Task errors collapse to three codes: ERR_LOGOUT gives 1,
                                // ERR_RETRY gives 2, and any other error gives 3.
                                int errorCode;
                                switch (type) {
                                    case ERR_LOGOUT:
                                        errorCode = 1;
                                        break;
                                    case ERR_RETRY:
                                        errorCode = 2;
                                        break;
                                    default:
                                        errorCode = 3;
                                }
                                callback.onFailure(errorCode, msg);
                            }
                        }).execute();
                        break;
                    case 2:
                        String url = (String) extra.get("url");
                        // A missing or empty url ends the action without opening any page.
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        // The page is opened as an outbound link, built from the same appId,
                        // clientVersion and config that init received.
                        WebLinkIntentData intentData = new WebLinkIntentData(new IntentData.CommonData(appId, clientVersion, config), ActionType2.ActionKind.OUT_LINK).setUrl(url);
                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, intentData, null, null);
                        break;
                }
            }
        });
        // The local engine signs with the game id as its key and reports to the game's login
        // callback; its host comes later through updateAasMainHost, its channel through
        // setLoginChannel.
        AntiAddiction.getInstance().init(activity, null, appId, null, null, null, null, new AasCallback() {
            @Override
            public void onAASLeftTime(boolean needAAS, long leftTime) {
                // The callback is looked up on each event, not cached, so one registered after
                // init still receives it; with none registered the event is dropped.
                AuthenticationCallback callback = MpayApi.getInst().getAuthenticationCallback();
                if (callback != null) {
                    callback.onAASLeftTime(needAAS, leftTime);
                }
            }

            @Override
            public void onTimeOut() {
                AuthenticationCallback callback = MpayApi.getInst().getAuthenticationCallback();
                if (callback != null) {
                    callback.onReachAASTimeout();
                }
            }

            @Override
            public void onLogout() {
                // An engine logout request ends the SDK login through MpayApi.
                MpayApi.getInst().logout();
            }

            @Override
            public void onError(int code, String cause) {
                // Engine errors are only logged here; the game's callback never receives them.
                Logger2.error("AasOriginImpl: onError " + code + " " + cause);
            }

            @Override
            public void onCheckResult(boolean needAAS, boolean needRealname) {
                AuthenticationCallback callback = MpayApi.getInst().getAuthenticationCallback();
                if (callback != null) {
                    callback.onCheckResult(needAAS, needRealname);
                }
            }

            @Override
            public void onRefreshRealname() {
                Logger2.d("AasOriginImpl: onRefreshRealname");
            }

            @Override
            public void onRefillRealname(boolean success, boolean forcedRealname) {
                // The success flag is ignored; every refill starts a new realname check, forced or
                // not according to forcedRealname.
                MpayApi.getInst().checkRealname(null, forcedRealname, null, null);
            }
        });
    }

    @Override
    public void roleEnter(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String username) {
        Logger2.d("AasOriginImpl: roleEnter");
        // Only the account logged in for this user type is checked. If there is none, the role
        // entry is logged as an error and dropped.
        AccountRecord record = LoginContext.getInstance().getUserByName(userType);
        if (record == null) {
            StatsTracker.logError(activity, "roleEnter ignore, loginInfo is null");
            return;
        }
        // The entry is forwarded only when sdkUid equals that account's uid. On a mismatch, clientLoginSn
        // and sdkUid are logged and nothing is sent.
        if (!TextUtils.equals(record.userId, sdkUid)) {
            StatsTracker.logError(activity, "roleEnter ignore, uid mismatch: " + clientLoginSn + " " + sdkUid);
            return;
        }
        // The realname flags come from the stored account record, not from the caller: whether its
        // real name is verified and its realname flag (3: limited), as updateRealnameStatus sets them.
        AdInfo adInfo = AdInfo.create(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username).withFlags(record.realnameVerified, record.realnameFlag);
        AntiAddiction.getInstance().roleEnter(adInfo);
    }

    @Override
    public void updateAasClientLoginSn(String clientLoginSn) {
        Logger2.d("AasOriginImpl: updateAasClientLoginSn");
        AntiAddiction.getInstance().updateAasClientLoginSn(clientLoginSn);
    }

    @Override
    public void roleQuit(int reason) {
        Logger2.d("AasOriginImpl: roleQuit");
        AntiAddiction.getInstance().roleQuit(reason);
    }

    @Override
    public void setAASStatus(int gameId, int serviceId, boolean bindFlag, String loginChannel, String clientLoginSn, boolean isFullScreen) {
        Logger2.d("AasOriginImpl: setAASStatus");
        AntiAddiction.getInstance().setAASMode(gameId, serviceId, bindFlag, loginChannel, clientLoginSn, isFullScreen);
    }

    @Override
    public void checkRealnameStatus(String sdkUid, String loginChannel, String clientLoginSn) {
        Logger2.d("AasOriginImpl: checkRealnameStatus");
        AntiAddiction.getInstance().checkRealnameStatus(sdkUid, loginChannel);
    }

    @Override
    public void updateRealnameStatus(String sdkUid, String res, String verifyStartDate, boolean isRealName, boolean isAdult, boolean supportFullVerify, boolean supportShortVerify, int verifySource, int bindExtra) {
        Logger2.d("AasOriginImpl: updateRealnameStatus");
        AntiAddiction.getInstance().updateRealnameStatus(sdkUid, res, verifyStartDate, isRealName, isAdult, supportShortVerify, supportFullVerify, bindExtra);
    }

    @Override
    public void syncGameRoleStatusOnBind(String gameId, boolean bindFlag, int serviceId, String placement, String tag, boolean needStartTimer, int remainSeconds) {
        Logger2.d("AasOriginImpl: syncGameRoleStatusOnBind");
        AntiAddiction.getInstance().syncRoleStatusOnBind(gameId, needStartTimer, remainSeconds, bindFlag, placement);
    }

    @Override
    public String queryAASLeftTime() {
        Logger2.d("AasOriginImpl: queryAASLeftTime");
        // Returns the engine's string as is; this layer does no formatting.
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public boolean showAASDialog(String title, String content, NtSdkTagParser.OnSpanClickListener spanClickListener, String btnLeft, DialogInterface.OnClickListener leftClickListener, String btnRight, DialogInterface.OnClickListener rightClickListener) {
        Logger2.d("AasOriginImpl: showAASDialog");
        return AntiAddiction.getInstance().showAASDialog(title, content, spanClickListener, btnLeft, leftClickListener, btnRight, rightClickListener);
    }

    /**
     * Static, so it can run from Application creation before any instance exists or init has been
     * called.
     */
    public static void onApplicationCreate(Application application) {
        AntiAddiction.onApplicationCreate(application);
    }

    @Override
    public void updateAasMainHost(String host) {
        Logger2.d("AasOriginImpl: updateAasMainHost");
        AntiAddiction.getInstance().updateMainHost(host);
    }

    @Override
    public void updateAasCountdownPosition(int xGravity, int yGravity, int x, int y) {
        Logger2.d("AasOriginImpl: updateAasCountdownPosition");
        AntiAddiction.getInstance().updateAasCountdownPosition(xGravity, yGravity, x, y);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.d("AasOriginImpl: disableAutoTimeoutAlert");
        // The engine takes an enable flag, so the value is inverted: disable true switches the
        // automatic alert off.
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disable);
    }


    @Override
    public void checkRealnameWithSn(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String username) {
        Logger2.d("AasOriginImpl: checkRealnameWithSn");
        AntiAddiction.getInstance().checkRealnameWithSn(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
    }

    @Override
    public void setUnRealNameText(String icon, String linkText) {
        AntiAddiction.getInstance().setUnRealNameText(icon, linkText);
    }

    @Override
    public void applyNtSdkTags(Activity activity, TextView t, String value) {
        // Builds the color parser from the activity passed here, not the one stored by init, then
        // renders the parsed tags into t.
        NtSdkTagParser.renderToView(NtSdkTagParser.parse(value), TagColorFactory.createSkinParser(activity), t);
    }

    @Override
    public synchronized void showAasTimeoutAlert() {
        Logger2.d("AasOriginImpl: showAasTimeoutAlert");
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public void setLoginChannel(String loginChannel) {
        Logger2.d("AasOriginImpl: setLoginChannel");
        AntiAddiction.getInstance().setLoginChannel(loginChannel);
    }
}
