/*
 * Receives the events of the type-7 mobile login view shown by DebugLog and turns them into tasks,
 * links and stored settings. A typed number goes through QueryAccountTask to a
 * MobileSubmitCallback. A one-pass token goes to OnePassLoginTask, and a prefetch retry reports
 * back through OnePassFallbackCallback. Agreement changes are written to the game's stored filter
 * config. Several handlers read controller fields set in DebugLog.onCreate, so they depend on that
 * having run.
 */
package com.netease.mpay.login.activity;

import android.widget.ImageView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.module.FilterConfig;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.PrefetchMobileTask;
import com.netease.mpay.task.QueryAccountTask;
import com.netease.mpay.view.content.MobileLoginView;
import com.netease.mpay.view.widget.PhoneInputController;
import com.netease.mpay.widget.StatsTracker;

class MobileLoginViewListener implements MobileLoginView.Callback {
    final DebugLog controller;

    MobileLoginViewListener(DebugLog controller) {
        this.controller = controller;
    }

    @Override
    public void onBack() {
        controller.navigateToStart();
    }

    @Override
    public void onMobileSubmit(String phone) {
        // An empty number is answered with a prompt to enter a mobile number, and no query is
        // sent.
        if (PhoneInputController.isPhoneEmpty(phone)) {
            controller.toast(PluginFacade.getText(controller.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            new QueryAccountTask(controller.activity,
                    ((PreferAccountIntent) controller.intentData).getGameId(),
                    ((PreferAccountIntent) controller.intentData).getUserType(),
                    phone,
                    false,
                    new MobileSubmitCallback(this, phone))
                    .execute();
        }
    }

    @Override
    public boolean isPrefetchAvailable() {
        // Asks the prefetch task whether prefetch is available for this game, letting the view
        // decide whether to offer a retry.
        return PrefetchMobileTask.isPrefetchAvailable(controller.activity, ((PreferAccountIntent) controller.intentData).getGameId());
    }

    @Override
    public void showError(String errorMessage) {
        controller.toast(errorMessage);
    }

    @Override
    public void onPrefetchRetry() {
        SdkContext.getInstance().setLastLoginType(7, false);
        // Retries with a fixed timeout of 5 rather than the manager's quick-pass timeout used at
        // startup; the outcome goes to OnePassFallbackCallback, which updates the existing
        // contentView.
        new PrefetchMobileTask(controller.activity, ((PreferAccountIntent) controller.intentData).getGameId(),
                5,
                new OnePassFallbackCallback(MobileLoginViewListener.this)).tryPrefetch(false, false);
    }

    @Override
    public void goBack() {
        controller.goBack();
    }

    @Override
    public void onServiceRuleClick() {
        controller.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(controller.activity, "service_rule");
    }

    @Override
    public void onOnePassRequest(String token) {
        // Logs in with the one-pass token using a request built from the intent, a timeout of 5,
        // and MobileRelatedLoginCallback for the result.
        new OnePassLoginTask(controller.activity,
                ((PreferAccountIntent) controller.intentData).getGameId(),
                ((PreferAccountIntent) controller.intentData).getUserType(),
                ((PreferAccountIntent) controller.intentData).createRequest(),
                false,
                token,
                5,
                new MobileRelatedLoginCallback(this))
                .execute();
    }

    @Override
    public void onPrivacyRuleClick() {
        controller.openLink(ActionType2.ActionKind.GLOBAL_PRIVACY_RULE);
        StatsTracker.getInstance().trackClick(controller.activity, "privacy_rule");
    }

    @Override
    public void onOtherRuleClick(String key) {
        // The key is handed to openWebLink as it stands and is tracked under "other_rule".
        controller.openWebLink(key);
        StatsTracker.getInstance().trackClick(controller.activity, "other_rule");

    }

    @Override
    public void loadAvatar(ImageView view) {
        // Reloads the type-7 options for the avatar instead of using the builder kept in DebugLog.
        LoginConfigResponse.load(controller.activity, ((PreferAccountIntent) controller.intentData).getGameId())
                .getOptions(7)
                .loadAvatar(controller.activity, ((PreferAccountIntent) controller.intentData).getGameId(), view);
    }

    @Override
    public void onAgreementChanged(boolean agree) {
        // Reads, changes and saves the whole filter config, so other fields in it are kept;
        // agreeing gives level 1 and disagreeing gives level 2.
        FilterConfig filterConfig = controller.storageManager.getPrefStore().getFilterConfig();
        filterConfig.level = agree ? 1 : 2;
        controller.storageManager.getPrefStore().saveFilterConfig(filterConfig);
        StatsTracker.getInstance().trackClick(controller.activity, agree ? "agree" : "disagree");
    }
}
