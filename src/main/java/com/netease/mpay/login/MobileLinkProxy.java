/*
 * Connects the MobileLink related-login library to this SDK by installing a RelatedLoginHandler
 * whose callbacks run this SDK's tasks, screens and local storage. Whether the feature is on is
 * decided once, when the singleton is built, from ChannelSupport.hasRelatedLogin. When it is off,
 * init only stores its arguments and installs no handler, and the other public methods do nothing
 * or return 0. The handler and the helper methods use the activity, app id, user name and storage
 * set by init, so init must run first. Guide timestamps from the server are kept in the PrefStore
 * counter store, in separate slots depending on whether they belong to a guide switch.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UpdateRlStatusResp;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.server.response.IntegerResp;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.server.transfer.WebLinkTransfer;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.storage.module.CounterStore;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.MobileLinkTask;
import com.netease.mpay.task.MobileLinkTask2;
import com.netease.mpay.task.RealnameStatusTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;

import org.json.JSONObject;

public class MobileLinkProxy {
    private static volatile MobileLinkProxy instance;
    /**
     * Computed once in the constructor; ChannelSupport is never read again.
     */
    private final boolean enabled;
    private Activity activity;
    private StorageManager2 loginStorage;
    private String appId;
    private String userName;
    private MpayConfig mpayConfig;

    private MobileLinkProxy() {
        enabled = ChannelSupport.hasRelatedLogin();
    }

    /**
     * Same double-checked locking as LoginContext; the volatile field makes the built object
     * visible to other threads.
     */
    public static MobileLinkProxy getInstance() {
        if (instance == null) {
            synchronized (MobileLinkProxy.class) {
                if (instance == null) {
                    instance = new MobileLinkProxy();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The fields are stored even when disabled, so the guard below skips only the handler. The
     * handler closes over these init arguments, so calling init again installs a new handler with
     * the new values.
     */
    public void init(Activity activity, String appId, String userName, MpayConfig mpayConfig) {
        this.activity = activity;
        this.appId = appId;
        this.userName = userName;
        this.mpayConfig = mpayConfig;
        loginStorage = new StorageManager2(activity, appId);

        if (!enabled) {
            return;
        }

        MobileLink.getInst().setRelatedLoginHandler(new RelatedLoginHandler() {

            @Override
            public void checkGuideInLogin(final RelatedLoginCallback callback) {
                Logger2.d("MobileLinkProxy: Enter checkGuideInLogin");
                // Asks the server whether to show the related-login guide, and parses the JSON
                // body into a CheckGuideResp before passing it to the library.
                new MobileLinkTask2(activity, appId, userName, new TaskCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        Logger2.d("MobileLinkProxy: CheckGuideLink onSuccess: " + body);
                        CheckGuideResp resp = CheckGuideResp.parse(body);

                        // A non-forced guide stores its timestamp in the plain counter slot and a
                        // guide switch stores it in the other slot, both under resp.id. This
                        // happens before the library callback runs, so getGuideTimeStamp already
                        // returns the new value then. A response that is neither is passed on
                        // without storing anything.
                        if (resp.isNonForceGuide()) {
                            setGuideTimeStamp(resp.id, resp.guideTimeStamp, false);
                        } else if (resp.isGuideSwitch()) {
                            setGuideTimeStamp(resp.id, resp.guideTimeStamp, true);
                        }
                        callback.onSuccess(resp);
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        // Task errors are mapped to MpayApi error codes, so the library gets a
                        // numeric code along with the message.
                        int errorCode = MpayApi.ErrorCode.convertErrCode(error);
                        Logger2.d("MobileLinkProxy: CheckGuideLink onFailure: " + errorCode + " " + message);
                        callback.onFailure(errorCode, message);
                    }
                }).execute();
            }

            @Override
            public UserConfig getUserConfig() {
                Logger2.d("MobileLinkProxy: Enter getUserConfig");
                // Looks up the account saved under the init user name; with none, every flag of
                // the UserConfig is false.
                AccountRecord accountRecord = loginStorage.getAccountStore().getAccount(userName);
                if (accountRecord == null) {
                    return new UserConfig(false, false, false, false);
                }

                AccountInfo accountInfo = loginStorage.getPrefStore().getAccountInfo();

                // The options come from the server entrance matching the account's login type, and
                // the two bound flags from the locally stored AccountInfo.
                LoginOptions options = LoginConfigResponse.load(activity, appId).getOptions(accountRecord.loginType);

                UserConfig userConfig = new UserConfig(options.forceRefresh, accountInfo.firstBound, accountInfo.secondBound, accountRecord.realnameEnabled);
                Logger2.d("MobileLinkProxy: getUserConfig: " + userConfig);
                return userConfig;
            }

            @Override
            public void openMobileDisabledPage(String urlPath, final RelatedLoginCallback callback) {
                Logger2.d("MobileLinkProxy: Enter openMobileDisabledPage");
                // Opens the disabled-mobile verification page with the library's path as its
                // scene. Only onSuccess forwards the URL; closing the dialog and a link result
                // both report failure -1 with an empty message, so the library cannot tell them
                // apart.
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileDisabledActivity,
                        new WebLinkIntentData(new IntentData.CommonData(appId, userName, mpayConfig),
                                ActionType2.ActionKind.MOBILE_DISABLED_VERIFY)
                                .setScene(urlPath)
                                .setVerifyCallback(new WebLinkTransfer.WebLinkListener() {
                                    @Override
                                    public void onSuccess(String url) {
                                        callback.onSuccess(url);
                                    }

                                    @Override
                                    public void onDialogFinish() {
                                        callback.onFailure(-1, "");
                                    }

                                    @Override
                                    public void onLinkResult(String url) {
                                        callback.onFailure(-1, "");
                                    }
                                }), null, null);
            }

            @Override
            public void syncUserRelatedLoginInfo() {
                Logger2.d("MobileLinkProxy: Enter syncUserRelatedLoginInfo");
                // Delegates to syncRelatedLoginStatus, which reads the proxy's fields rather than
                // the init arguments captured here.
                syncRelatedLoginStatus();
            }

            @Override
            public void updateRelatedLoginStatus(boolean enable, String scene, Activity activity, RelatedLoginCallback callback) {
                Logger2.d("MobileLinkProxy: Enter updateRelatedLoginStatus: " + enable);
                // Only turning related login off from the scene "user_center" goes through the
                // checks below; enabling, and every other scene, updates the status directly.
                if (!enable && "user_center".equals(scene)) {
                    AccountRecord accountRecord = loginStorage.getAccountStore().getAccount(userName);
                    // A missing account for the user name ends the request as failure -1.
                    if (accountRecord == null) {
                        callback.onFailure(-1, "");
                        return;
                    }
                    // Ask for confirmation before turning off related login for a bound account.
                    if (AccountUtils.isRelatedLoginBound(accountRecord)) {
                        // The dialog is shown on the activity passed in by the library, while the
                        // button texts come from the init activity. OK sends the update and cancel
                        // reports failure -1, and the return below leaves the final outcome to the
                        // dialog.
                        new Alerter2(activity).createDialog(
                                PluginFacade.getFormattedText(activity, R.string.netease_mpay__related_login_close_warning_tips, accountRecord.nickname),
                                PluginFacade.getText(MobileLinkProxy.this.activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateStatus(enable, scene, callback);
                                    }
                                },
                                PluginFacade.getText(MobileLinkProxy.this.activity, R.string.netease_mpay__cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onFailure(-1, "");
                                    }
                                }, false);
                        return;
                    }
                }
                updateStatus(enable, scene, callback);
            }

            private void updateStatus(boolean enable, String scene, final RelatedLoginCallback callback) {
                // Sends the new status and scene to the server. The integer result is wrapped in
                // UpdateRlStatusResp for the library, and errors are mapped as in
                // checkGuideInLogin.
                new MobileLinkTask(activity, appId, userName, enable, scene, new TaskCallback<IntegerResp>() {
                    @Override
                    public void onSuccess(IntegerResp response) {
                        Logger2.d("MobileLinkProxy: UpdateRlStatusTask onSuccess: " + response);
                        callback.onSuccess(new UpdateRlStatusResp(response.value));
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        int errorCode = MpayApi.ErrorCode.convertErrCode(error);
                        Logger2.d("MobileLinkProxy: UpdateRlStatusTask onFailure: " + errorCode + " " + message);
                        callback.onFailure(errorCode, message);
                    }
                }).execute();
            }
        });
    }

    public void syncRelatedLoginStatus() {
        if (!enabled) {
            return;
        }

        // No callback is passed, so the caller learns nothing of the outcome here.
        new RealnameStatusTask(activity, appId, userName, RealnameStatusTask.TaskType.RELATED_LOGIN_STATUS, null).execute();
    }

    public void showUserCenterLink(final Activity activity, final Callback callback, OnRelatedLoginDisabledCallback disabledCallback) {
        // When disabled this returns without calling either callback.
        if (!enabled) {
            return;
        }

        // A user ticket is fetched first, and the saved account is looked up only once it arrives;
        // with no account nothing is shown and callback is never called.
        ServiceLocator.getInstance().loginWithUserTicket(activity, appId, userName, false, new UserTicketCallback() {
            @Override
            public void onSuccess(String ticket) {
                AccountRecord record = loginStorage.getAccountStore().getAccount(userName);
                if (record == null) {
                    return;
                }
                // Passes the account's login channel, the fresh ticket and whether a nickname is
                // set.
                MobileLink.getInst().showMobileLinkInUserCenter(record.loginChannel, ticket, !TextUtils.isEmpty(record.nickname), callback, disabledCallback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Error code 1 reaches the library callback as onFinish(2, 0); any other error is
                // shown as a toast and the callback is not called.
                if (errorCode == 1) {
                    callback.onFinish(2, 0);
                } else {
                    new Alerter2(activity).showToast(message);
                }
            }
        });
    }

    public long getGuideTimeStamp(String id, boolean isSwitch) {
        if (!enabled) {
            return 0;
        }

        // Reads the same slots that setGuideTimeStamp writes, keyed by id: the other slot for
        // guide switches and the plain slot otherwise.
        CounterStore counterStore = loginStorage.getPrefStore().getCounterStore();
        if (isSwitch) {
            return counterStore.getOtherLongValue(id);
        } else {
            return counterStore.getLongValue(id);
        }
    }

    public void setGuideTimeStamp(String id, long timeStamp, boolean isSwitch) {
        if (!enabled) {
            return;
        }

        CounterStore counterStore = loginStorage.getPrefStore().getCounterStore();
        if (isSwitch) {
            counterStore.putOtherLongValue(id, timeStamp);
        } else {
            counterStore.putLongValue(id, timeStamp);
        }
        // Writes the updated counter store back through PrefStore after the put.
        loginStorage.getPrefStore().saveCounterStore(counterStore);
    }
}
