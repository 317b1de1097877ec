/*
 * Adapts the AasOrigin interface to the AntiAddiction SDK singleton, mostly by passing calls
 * straight through with some arguments dropped. init registers a listener through which the SDK
 * asks the host for work: event 1 runs a ThirdPartyLoginTask and returns its token or an error
 * type, and event 2 opens an external URL in WebLinksActivity. A few methods do nothing on the SDK
 * side (updateRealnameStatus, setUnRealNameText), and applyNtSdkTags uses the local tag parser
 * rather than the SDK.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.wigdet.TagColorFactory;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.ThirdPartyLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.OnAASHandleExtraDataListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

import java.util.Map;

public class AntiAddictionSdkImpl implements AasOrigin {

    @Override
    public void roleEnter(String clientLoginSn, int aid, String sdkUid, String roleId,
                           int hostId, String platform, String username) {
        Logger2.d("AasNewImpl: roleEnter");
        AntiAddiction.getInstance().roleEnter(clientLoginSn, aid, sdkUid, roleId, hostId,
                platform, username);
    }

    @Override
    public void updateAasClientLoginSn(String aasClientLoginAreaSn) {
        Logger2.d("AasNewImpl: updateAasClientLoginSn");
        AntiAddiction.getInstance().updateAasClientLoginSn(aasClientLoginAreaSn);
    }

    @Override
    public void init(Activity activity, String gameId, String userType, MpayConfig config) {
        Logger2.d("AasNewImpl: initMpayAAS");
        // The listener captures the activity, game id, user type and config given here, so later
        // SDK events launch their tasks and screens with them.
        AntiAddiction.getInstance().setOnAASHandleExtraDataListener(new OnAASHandleExtraDataListener() {
            @Override
            public void onHandleExtraDataAsync(int eventId, Map eventData, NtSdkTagParser.OnHandleExtraDataCallback callback) {
                // Event 1 asks for a third-party login token for the given "scene"; without a
                // callback nothing could receive the result, so no task runs.
                if (eventId == 1) {
                    if (callback == null) {
                        return;
                    }

                    String scene = (String) eventData.get("scene");
                    new ThirdPartyLoginTask(activity, gameId, userType, scene, new TaskCallback() {

                        public void onTokenResult(TokenResp tokenResp) {
                            // Only the token field of the response goes back to the SDK.
                            callback.onSuccess(tokenResp.token);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onTokenResult((TokenResp) result);
                        }

                        @Override
                        public void onError(TaskError taskError, String message) {
                            int errorType;
                            // Error types passed to the SDK: ERR_LOGOUT becomes 1, ERR_RETRY
                            // becomes 2 and every other error becomes 3.
                            switch (taskError) {
                                case ERR_LOGOUT:
                                    errorType = 1;
                                    break;
                                case ERR_RETRY:
                                    errorType = 2;
                                    break;
                                default:
                                    errorType = 3;
                            }
                            callback.onFailure(errorType, message);
                        }
                    }).execute();

                } else if (eventId == 2) {
                    // 外链
                    String url = (String) eventData.get("url");
                    // An empty or missing url is ignored; any other url opens WebLinksActivity
                    // with the OUT_LINK target, handled by WebLinksHandler.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity,
                            new WebLinkIntentData(new IntentData.CommonData(gameId, userType, config), ActionType2.ActionKind.OUT_LINK).setUrl(url), null, null);
                }
            }
        });
    }

    @Override
    public synchronized void showAasTimeoutAlert() {
        Logger2.d("AasNewImpl: showAasTimeoutAlert");
        // Maps the proxy's timeout alert to the SDK's no-time-left dialog.
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public void roleQuit(final int type) {
        Logger2.d("AasNewImpl: roleQuit");
        AntiAddiction.getInstance().roleQuit(type);
    }

    @Override
    public void setLoginChannel(String channel) {
        Logger2.d("AasNewImpl: setLoginChannel");
        AntiAddiction.getInstance().setLoginChannel(channel);
    }

    @Override
    public void setAASStatus(int guestStatus, int guestAge, boolean phoneBound, String gameId,
                              String userType, boolean logoutAfterChapter) {
        Logger2.d("AasNewImpl: setAASStatus");
        // Only guestStatus reaches the SDK; the age, phone-bound, game, user type and logout flag
        // arguments are dropped.
        AntiAddiction.getInstance().setAASStatus(guestStatus);
    }

    @Override
    public void checkRealnameStatus(String realnameLogin, String realnameBind, String gameId) {
        Logger2.d("AasNewImpl: checkRealnameStatus");
        AntiAddiction.getInstance().checkRealnameStatus(realnameLogin, realnameBind, gameId);
    }

    @Override
    public void updateRealnameStatus(String realnameLogin, String realnameAuth, String realnameBind,
                                      boolean bRealnameLogin, boolean bRealnameAuth, boolean bRealnameBind,
                                      boolean bBindPhoneNumber, int bindPhoneAge, int realnameAge) {
        // Deliberately a no-op apart from the log line, so real-name updates sent through the
        // proxy do not reach the SDK while it is active.
        Logger2.d("AasNewImpl: updateRealnameStatus, ignore for it's from inner mpay");
    }

    @Override
    public void syncGameRoleStatusOnBind(String gameId, boolean isMatrix, int guestStatus,
                                          String realnameAuth, String realnameBind, boolean realnameAuthAf,
                                          int realNameBindAf) {
        Logger2.d("AasNewImpl: syncGameRoleStatusOnBind");
        // realnameAuthAf and realNameBindAf are not passed on to the SDK.
        AntiAddiction.getInstance().syncGameRoleStatusOnBind(gameId, isMatrix, guestStatus,
                realnameAuth, realnameBind);
    }

    @Override
    public String queryAASLeftTime() {
        Logger2.d("AasNewImpl: queryAASLeftTime");
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public boolean showAASDialog(String dialogTitle, String dialogMessage,
                                  final com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.OnSpanClickListener listener,
                                  String positiveButton, DialogInterface.OnClickListener onPositiveClick,
                                  String negativeButton, DialogInterface.OnClickListener onNegativeClick) {
        Logger2.d("AasNewImpl: showAASDialog");
        // Without a listener no dialog is shown and false is returned.
        if (listener == null) {
            return false;
        }
        // The SDK expects its own NtSdkTagParser.OnSpanClickListener type, so each span click is
        // passed through to the local listener given by the caller.
        return AntiAddiction.getInstance().showAASDialog(dialogTitle, dialogMessage, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onFFRulesClicked(String url) {
                Logger2.d("AasNewImpl: OnSpanClickListener: onFFRulesClicked");
                listener.onFFRulesClicked(url);
            }

            @Override
            public void onRealnameClicked() {
                Logger2.d("AasNewImpl: OnSpanClickListener: onRealnameClicked");
                listener.onRealnameClicked();
            }

            @Override
            public void onUrsRealnameClicked(String realNameUrl) {
                Logger2.d("AasNewImpl: OnSpanClickListener: onUrsRealnameClicked");
                listener.onUrsRealnameClicked(realNameUrl);
            }
        }, positiveButton, onPositiveClick, negativeButton, onNegativeClick);
    }

    @Override
    public void checkRealnameWithSn(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId,
                                     String platform, String username) {
        Logger2.d("AasNewImpl: checkRealnameWithSn");
        AntiAddiction.getInstance().checkRealnameWithSn(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
    }

    @Override
    public void setUnRealNameText(String uNRealnameChooseText, String uNRealnameChooseParseTag) {
        // intentionally empty
    }

    @Override
    public void applyNtSdkTags(Activity activity, TextView tv, String text) {
        // Parses the text with the local NtSdkTagParser and renders it into the TextView using
        // colours from the activity's skin.
        com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.renderToView(com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.parse(text),
                TagColorFactory.createSkinParser(activity), tv);
    }

    public static void onApplicationCreate(Application mApplication) {
        AntiAddiction.onApplicationCreate(mApplication);
    }

    @Override
    public void updateAasMainHost(String host) {
        Logger2.d("AasNewImpl: updateAasMainHost");
        AntiAddiction.getInstance().updateMainHost(host);
    }

    @Override
    public void updateAasCountdownPosition(int xGravity, int yGravity, int x, int y) {
        Logger2.d("AasNewImpl: updateAasCountdownPosition");
        AntiAddiction.getInstance().updateAasCountdownPosition(xGravity, yGravity, x, y);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.d("AasNewImpl: disableAutoTimeoutAlert");
        // The SDK takes the opposite flag, so disable=true turns automatic timeout alerts off.
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disable);
    }
}
