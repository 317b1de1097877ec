/*
 * Shows the mobile-number login screen for login type 7 and, when the carrier prefetch yields a
 * number, offers one-pass login on that screen. onCreate loads the game's stored account info and
 * the global config, then starts a PrefetchMobileTask; the screen is built only when that task
 * calls back into showContent. The fields set here are shared with MobileLoginViewListener and
 * OnePassFallbackCallback, which read storageManager, commonConfig, accountInfo and contentView
 * after onCreate. Leaving the screen through navigateToStart or goBack records the end of this
 * login type after the base class has handled navigation.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.PrefetchMobileTask;
import com.netease.mpay.view.content.MobileLoginView;
import com.netease.mpay.widget.ClientLogTracker;

public class DebugLog extends BaseLoginActivity2 {
    /**
     * Per-game storage, opened in onCreate with the intent's game id and later used by
     * MobileLoginViewListener to save the filter config.
     */
    StorageManager2 storageManager;
    AccountInfo accountInfo;
    CommonConfig commonConfig;
    /**
     * True when the launching intent carried a non-empty preferAccount; it then gates whether
     * one-pass is offered.
     */
    private boolean hasPreferAccount;
    private MobileLoginView.Builder contentBuilder;
    /**
     * Stays null until the prefetch callback reaches showContent, so OnePassFallbackCallback
     * relies on that first prefetch having finished.
     */
    MobileLoginView contentView;

    public DebugLog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void navigateToStart() {
        super.navigateToStart();
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    // Compares the first three and last four characters of two masked phone numbers.
    private static boolean isSameMaskedPhone(String p1, String p2) {
        if (TextUtils.isEmpty(p1) || TextUtils.isEmpty(p2)) {
            return false;
        }

        if (p1.length() < 7 || p2.length() < 7) {
            return false;
        }

        String p1Start = p1.substring(0, 3);
        String p2Start = p2.substring(0, 3);
        String p1End = p1.substring(p1.length() - 4);
        String p2End = p2.substring(p2.length() - 4);

        return TextUtils.equals(p1Start, p2Start) && TextUtils.equals(p1End, p2End);
    }


    @Override
    protected PreferAccountIntent parseIntentData(Intent intent) {
        return new PreferAccountIntent(intent);
    }

    private void showContent(String accountName, String protocolKey) {
        // Rebuilt on every call from the login options for type 7, with the preferred account and
        // reason taken from the intent.
        contentBuilder = new MobileLoginView.Builder(LoginConfigResponse.load(activity, ((PreferAccountIntent) intentData).getGameId())
                .getOptions(7)).setPreferAccount(((PreferAccountIntent) intentData).preferAccount).setReason(((PreferAccountIntent) intentData).reason);

        // One-pass is added only when the prefetch returned both a number and a protocol key that
        // the common config knows; otherwise the plain phone-entry form is shown.
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(protocolKey)) {
            CommonConfig.ProtocolInfo protocol = commonConfig.getOnePassProtocol(protocolKey);

            if (protocol != null) {
                // With a preferred account, a prefetched number that masks differently from it is
                // dropped, so one-pass cannot log into a different account than the one asked for.
                if (hasPreferAccount) {
                    boolean isSame = isSameMaskedPhone(accountName, ((PreferAccountIntent) intentData).preferAccount);
                    if (isSame) {
                        contentBuilder.setOnePass(accountName, protocol.title, protocol.url, accountInfo.onePassSetting);
                    }
                } else {
                    contentBuilder.setOnePass(accountName, protocol.title, protocol.url, accountInfo.onePassSetting);
                }
            }
        }

        contentView = new MobileLoginView(activity,
                contentBuilder,
                new MobileLoginViewListener(this),
                createBanner(accountInfo));
        contentView.show();

        // Marks type 7 as the last login type and starts the login-type trace that navigateToStart
        // and goBack later close.
        SdkContext.getInstance().setLastLoginType(7, false);
        ClientLogTracker.traceLoginSpecTypeStart();
    }

    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);

        this.storageManager = new StorageManager2(activity, ((PreferAccountIntent) intentData).getGameId());
        this.accountInfo = storageManager.getPrefStore().getAccountInfo();
        this.commonConfig = new GlobalConfigStore(activity).getCommonConfig();
        // Prefetch is skipped only when a preferred account is present and the stored account info
        // has skipPrefetch set.
        boolean shouldPrefetch = TextUtils.isEmpty(((PreferAccountIntent) intentData).preferAccount) || !accountInfo.skipPrefetch;
        hasPreferAccount = !TextUtils.isEmpty(((PreferAccountIntent) intentData).preferAccount);
        // Uses the one-pass manager's quick-pass timeout; the screen appears only through this
        // callback, so nothing is shown before the task reports back.
        new PrefetchMobileTask(activity, ((PreferAccountIntent) intentData).getGameId(),
                OnePassLoginMgr.getInstance().getQuickPassTimeout(),
                new PrefetchMobileTask.PrefetchCallback() {
                    @Override
                    public void onPrefetchResult(boolean result, String accountName, String protocolKey) {
                        // Reached on every prefetch outcome; showContent decides from accountName
                        // and protocolKey alone whether one-pass appears.
                        showContent(accountName, protocolKey);
                    }
                }).tryPrefetch(shouldPrefetch, true);
    }
}
