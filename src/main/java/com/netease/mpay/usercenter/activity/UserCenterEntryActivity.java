/*
 * Opens one web entry page for a logged-in account, chosen by the key in the launch intent, and
 * reports the outcome through the intent's entry callback. onCreate validates the intent and the
 * stored account, then either opens the page at once or first runs LoadLinksTask, whose onSuccess
 * and onError come back to this class. When the web page returns, onActivityResult either reports
 * closure or, for the real-name key, reports a real-name status taken from the stored record, a
 * background status task or a proxy check. Each callback notification comes right after the host
 * activity is finished.
 */
package com.netease.mpay.usercenter.activity;

import com.netease.mpay.storage.consts.ChannelType;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.OpenUcEntryIntentData;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.server.response.StorageResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountStore;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.LoadLinksTask;
import com.netease.mpay.task.RealnameStatusTask;
import com.netease.mpay.task.core.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：登录后直接打开游戏配置的某个网址
 */
public class UserCenterEntryActivity extends BasePage implements TaskCallback {

    /**
     * Stored record for the intent's user type, loaded in onCreate; the real-name check later
     * reads its cached status, user id and login type.
     */
    private AccountRecord accountInfo;
    /**
     * Account info from the pref store; only its forum URL is read, when the entry key is "forum".
     */
    private AccountInfo gameConfig;

    /**
     * Keys refused in onCreate with failure code 5 before storage is touched, e.g. an entryKey of
     * "logout" fails at once even with a valid callback.
     */
    private static final List SKIP_ACTIONS = new ArrayList() {{
        add("deposit");
        add("guest_bind");
        add("mail");
        add("feedback");
        add("logout");
    }};

    public UserCenterEntryActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected OpenUcEntryIntentData parseIntentData(Intent intent) {
        // The returned object becomes intentData, which every method casts back to
        // OpenUcEntryIntentData.
        return new OpenUcEntryIntentData(intent);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // All four conditions must hold (a game id, a non-empty key, a callback, a key outside
        // SKIP_ACTIONS); any miss reports code 5. Passing this guard is what lets later methods
        // call entryCallback without a null check.
        if (((OpenUcEntryIntentData) intentData).getGameId() == null ||
                TextUtils.isEmpty(((OpenUcEntryIntentData) intentData).entryKey) ||
                ((OpenUcEntryIntentData) intentData).entryCallback == null ||
                SKIP_ACTIONS.contains(((OpenUcEntryIntentData) intentData).entryKey)) {
            finishWithFailure(5);
            return;
        }
        // Storage is scoped to the game id; the same manager supplies both the account record and
        // the pref store.
        StorageManager2 passportStorageManager2 = new StorageManager2(activity, ((OpenUcEntryIntentData) intentData).getGameId());
        accountInfo = passportStorageManager2.getAccountStore().getAccount(((OpenUcEntryIntentData) intentData).getUserType());
        // A missing record or one not logged in ends with code 2 before any network call.
        if (accountInfo == null || !accountInfo.loggedIn || !accountInfo.loggedIn) {
            finishWithFailure(2);
            return;
        }
        gameConfig = passportStorageManager2.getPrefStore().getAccountInfo();
        // With this flag the key goes straight to openWebLink, so it is opened even if the server
        // list would not contain it.
        if (((OpenUcEntryIntentData) intentData).noCheckServerList) {
            // 不要检查服务器链接列表，直接打开给定网址
            openWebLink(((OpenUcEntryIntentData) intentData).entryKey);
            return;
        }
        // Nothing is opened until LoadLinksTask calls back into onSuccess or onError on this
        // object.
        new LoadLinksTask(activity, ((OpenUcEntryIntentData) intentData).getGameId(), ((OpenUcEntryIntentData) intentData).getUserType(), this).execute();
    }

    /**
     * Finishes first, then reports the code; a null callback is tolerated here because onCreate's
     * guard can reach this before the callback is known to exist.
     */
    private void finishWithFailure(int error) {
        activity.finish();
        if (((OpenUcEntryIntentData) intentData).entryCallback == null) {
            return;
        }
        ((OpenUcEntryIntentData) intentData).entryCallback.onFailure(error);
    }

    @Override
    public void onSuccess(Object o) {
        // The task result is cast to StorageResp and matched against the entry key.
        openMatchingLink((StorageResp) o);
    }

    /**
     * Linear scan for the first entry whose key equals entryKey, e.g. entries "forum",
     * "urs_realname" with key "urs_realname" match the second; no match reports code 3.
     * TextUtils.equals also counts two nulls as equal.
     */
    public void openMatchingLink(StorageResp linksResp) {
        AccountStore.Entry matched = null;
        for (Object item : linksResp.accountStore.entries) {
            AccountStore.Entry entry = (AccountStore.Entry) item;
            if (TextUtils.equals(((OpenUcEntryIntentData) intentData).entryKey, entry.key)) {
                matched = entry;
                break;
            }
        }
        if (matched == null) {
            finishWithFailure(3);
            return;
        }
        openWebLink(matched.key);
    }

    /**
     * "forum" opens the configured forum URL as a plain link with request code 10; any other key
     * is passed as an outgoing action with request code 7. onActivityResult routes both codes to
     * handleResult.
     */
    private void openWebLink(String actionName) {
        if ("forum".equals(actionName)) {
            // 论坛
            ActivityLauncher.launch(activity,
                    ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(((OpenUcEntryIntentData) intentData).getCommonData(), ActionType2.ActionKind.LINK_URL).setUrl(gameConfig.forumUrl), null, 10);
        } else {
            ActivityLauncher.launch(activity,
                    ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(((OpenUcEntryIntentData) intentData).getCommonData(), ActionType2.ActionKind.OUTGOING).setOutgoing(actionName), null, 7);
        }
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        // Every task error maps to code 1; the error kind and message are not passed on.
        finishWithFailure(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 parsedData) {
        super.onActivityResult(requestCode, resultCode, data, parsedData);
        // Only the two codes used by openWebLink lead to handleResult; any other request code
        // finishes with code 1000.
        switch (requestCode) {
            case 10:
            case 7:
                handleResult();
                break;
            default:
                finishWithFailure(1000);
        }
    }

    private void handleResult() {
        // Only "urs_realname" leads to a status report; every other key ends with onClose.
        if (TextUtils.equals(((OpenUcEntryIntentData) intentData).entryKey, "urs_realname")) {
            // 实名认证，返回实名认证结果给SDK使用者
            checkRealnameStatus();
        } else {
            // 非实名认证
            activity.finish();
            if (((OpenUcEntryIntentData) intentData).entryCallback != null) {
                ((OpenUcEntryIntentData) intentData).entryCallback.onClose();
            }
        }
    }

    /**
     * Three outcomes: a cached status on the record is reported immediately; otherwise, if the
     * intent's checking flag is off, a background status task is run; if it is on, nulls are
     * reported and the proxy is asked to check.
     */
    private void checkRealnameStatus() {
        if (accountInfo == null) {
            finishWithFailure(1000);
            return;
        }
        if (accountInfo.hasRealnameStatus()) {
            // 已有实名状态，不用再查询服务器
            activity.finish();
            ((OpenUcEntryIntentData) intentData).entryCallback.onRealnameStatus(accountInfo.realnameEnabled, accountInfo.realnameLevel);
            return;
        }
        if (!((OpenUcEntryIntentData) intentData).checking) {
            new RealnameStatusTask(activity,
                    ((OpenUcEntryIntentData) intentData).getGameId(),
                    ((OpenUcEntryIntentData) intentData).getUserType(),
                    RealnameStatusTask.TaskType.REALNAME_STATUS_IN_BACKGROUND,
                    new RealnameStatusTask.StatusCallback() {
                        @Override
                        public void onStatusResult(AccountInfoResp response) {
                            activity.finish();
                            ((OpenUcEntryIntentData) intentData).entryCallback.onRealnameStatus(response.realNameRequired, response.level);
                            // After the status is reported it is forwarded to the proxy with
                            // defaults for missing fields: vip false, realNameRequired true, level
                            // 0, e.g. a response with a null level sends 0.
                            AASProxy.getInstance().updateRealnameStatus(accountInfo.userId,
                                    ChannelType.getChannelName(accountInfo.loginType),
                                    "",
                                    false,
                                    false,
                                    response.vip != null ? response.vip : false,
                                    response.realNameRequired != null ? response.realNameRequired : true,
                                    -1,
                                    response.level != null ? response.level : 0);
                        }

                        @Override
                        public void onStatusError(TaskCallback.TaskError error, String message) {
                            // On a task error both status values are reported as null.
                            activity.finish();
                            ((OpenUcEntryIntentData) intentData).entryCallback.onRealnameStatus(null, null);
                        }
                    }).execute();
        } else {
            // Reports null status at once, then asks the proxy to check for this user and channel
            // with a null third argument.
            activity.finish();
            ((OpenUcEntryIntentData) intentData).entryCallback.onRealnameStatus(null, null);
            AASProxy.getInstance().checkRealnameStatus(accountInfo.userId,
                    ChannelType.getChannelName(accountInfo.loginType),
                    null);
        }
    }
}
