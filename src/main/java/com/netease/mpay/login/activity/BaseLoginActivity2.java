/*
 * Shared base for login pages that wrap a FragmentActivity, where most members cast intentData to
 * AuthIntent and end the flow through its finishAuth. Sub-pages and ServiceLocator calls are
 * started with request codes, and their results come back through onActivityResult, which passes
 * codes 1 to 13 to dispatchResult. dispatchResult either finishes auth or shows a toast. An
 * optional age-tips banner is also managed here: showBanner records its view id, and
 * onFocusChanged later shows or hides that view as the window gains or loses focus.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BasePage;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.UserProtocolCallback;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.FromIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AgeTips;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;

public abstract class BaseLoginActivity2<T extends IntentData> extends BasePage<T> {
    /**
     * Id of the banner ImageView, or -1 while no banner is shown. Only showBanner sets it, and
     * only when it makes the banner visible, so onFocusChanged leaves hidden or absent banners
     * alone.
     */
    private int imageViewId = -1;

    public BaseLoginActivity2(FragmentActivity activity){
        super(activity);

        ChannelSupport.applyLoginTheme(activity);
    }

    /**
     * With a callback attached, back goes through navigateToStart and finishes with a
     * CancelIntent. Without one, it finishes with a CancelActivityResult. It always returns true.
     */
    @Override
    public boolean handleBackPressed() {
        AuthIntent authIntent = ((AuthIntent)intentData);
        if (authIntent.callback != null) {
            navigateToStart();
        } else {
            authIntent.finishAuth(activity, new CancelActivityResult());
        }
        return true;
    }

    /**
     * Finishes auth with a CancelIntent whether or not a callback is attached; handleBackPressed
     * uses it only when one is.
     */
    public void navigateToStart() {
        ((AuthIntent)intentData).finishAuth(activity, new CancelIntent());
    }

    /**
     * Routes through the host activity's own back handling instead of calling handleBackPressed
     * directly.
     */
    public void goBack() {
        activity.onBackPressed();
    }

    /**
     * Launches with the intent data from withoutCallback() and request code 13, so the result
     * reaches dispatchResult through onActivityResult.
     */
    protected void openSelectPlatform() {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectPlatformActivity, ((AuthIntent)intentData).withoutCallback(), null, 13);
    }

    /**
     * Changes only the first child of the android.R.id.content frame, which holds the page's root
     * view. If the decor view, the content frame or that child is missing, it returns without
     * doing anything.
     */
    protected void setContentVisibility(int visibility) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        ViewGroup content = decorView.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0 || content.getChildAt(0) == null) {
            return;
        }

        content.getChildAt(0).setVisibility(visibility);
    }

    protected void openAppealPage(int appealType) {
        // The appeal type travels inside FromIntentData, and request code 5 routes the appeal
        // page's result to dispatchResult.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.AppealActivity, new FromIntentData(((AuthIntent)intentData).withoutCallback(), appealType), null, 5);
    }

    protected void handleServerResponse(LoginResp resp) {
        // The callback forwards ServiceLocator's result into this page's onActivityResult, so
        // request code 4 ends in dispatchResult like a launched sub-page.
        ServiceLocator.getInstance().handleLoginResponse(activity, ((AuthIntent)intentData).withoutCallback(), resp, null, 4, new ServiceLocator.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
                onActivityResult(requestCode,resultCode, data, activityResult);
            }
        });
    }

    protected void openWebLink(String link) {
        // Null or empty links are ignored. The page is launched with no request code.
        if (!TextUtils.isEmpty(link)) {
            WebLinkIntentData linkData = new WebLinkIntentData(((AuthIntent)intentData).getCommonData(), ActionType2.ActionKind.LINK_URL).setUrl(link);
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, linkData, null, null);
        }
    }

    protected void handleTaskError(TaskCallback.TaskError error, final String message, final String uid) {
        // A stored account record is looked up only for a non-empty uid; otherwise null is passed
        // to ServiceLocator.
        AccountRecord accountRecord = null;
        if (!TextUtils.isEmpty(uid)) {
            accountRecord = new StorageManager2(activity, ((AuthIntent)intentData).getGameId()).getAccountStore().getAccount(uid);
        }
        ServiceLocator.getInstance().handleTaskError(activity, ((AuthIntent)intentData).withoutCallback(), error, accountRecord, null, 4, new ServiceLocator.DoneCallback() {
            @Override
            public void onDone() {
                if (TaskCallback.TaskError.ERR_LOGOUT == error) {
                    if (((AuthIntent)intentData).callback != null) {
                        // Hides the current page so it does not show while the new login flow with
                        // the DEFAULT action starts, reusing the same message and callback.
                        setContentVisibility(View.INVISIBLE);
                        ServiceLocator.getInstance().startLoginWithAction(activity, ((AuthIntent)intentData).getCommonData(), ActionIntent.Action2.DEFAULT, message, null, ((AuthIntent)intentData).callback, 0);
                    } else {
                        ((AuthIntent)intentData).finishAuth(activity, new ReasonActivityResult(message, true));
                    }
                } else {
                    toast(message);
                }
            }
        });
    }

    /**
     * The privacy rule is the only kind that can be handled outside the web page. That happens
     * when the channel has demo or protocol support and a configured UserProtocolCallback returns
     * true from showProtocol. In every other case, including a null callback or a false return,
     * the web-link page opens for kind.
     */
    protected void openLink(ActionType2.ActionKind kind) {

        if (ActionType2.ActionKind.GLOBAL_PRIVACY_RULE == kind && ChannelSupport.hasDemoOrProtocol()) {
            UserProtocolCallback callback = MpayConfig.getUserProtocolCallback();
            Activity showActivity = ChannelSupport.unwrapActivity(activity);
            if (callback != null && callback.showProtocol(showActivity, true)) {
                return;
            }
        }

        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(((AuthIntent)intentData).getCommonData(), kind), null, null);
    }
    /**
     * Reads account info from the preference store for this game id and builds the banner config
     * from it. If the view is not found, nothing changes. If the banner is disabled or has no
     * mediaUrl, the view is hidden. Otherwise it is shown and its id is recorded for focus
     * handling.
     */
    protected void showBanner(int viewId) {
        if (activity == null) {
            return;
        }

        AccountInfo accountInfo = new StorageManager2(activity, ((AuthIntent)intentData).getGameId()).getPrefStore().getAccountInfo();
        final AgeTips.AgeTipsConfig config = createBanner(accountInfo);
        ImageView imageView = activity.findViewById(viewId);
        if (null != imageView) {
            if (!config.enabled || (config.mediaUrl == null)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageViewId = viewId;
                // A click calls the config's listener onDismiss, which, with the config from
                // createBanner, opens the age-tips link.
                imageView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        AgeTips.AgeTipsListener listener = config.callback;
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }.build());
                AgeTips.show(activity, imageView, config);
            }
        }
    }

    /**
     * Once a banner has been shown, focus decides its visibility: for example, losing focus sets
     * the view to GONE and regaining it sets it back to VISIBLE.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (imageViewId != -1) {
            ImageView imageView = activity.findViewById(imageViewId);
            if (imageView != null) {
                imageView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Subclasses can override this to supply a different config. The listener opens ageTipsLink
     * only when it is non-empty, so a click on a banner without a link does nothing.
     */
    protected AgeTips.AgeTipsConfig createBanner(AccountInfo accountInfo) {
        final String onClickLink = accountInfo.ageTipsLink;
        return new AgeTips.AgeTipsConfig(accountInfo.ageTipsEnabled, accountInfo.ageTipsImage,
                accountInfo.ageTipsText, onClickLink, new AgeTips.AgeTipsListener() {
            @Override
            public void onDismiss() {
                if (!TextUtils.isEmpty(onClickLink)) {
                    openWebLink(onClickLink);
                }
            }
        });
    }

    /**
     * LoginResult2 and CancelIntent always finish auth with the result. A ReasonActivityResult
     * finishes auth only when reLogin is set and no callback is attached; otherwise its reason is
     * shown as a toast. Any other type, or null, is ignored.
     */
    protected void dispatchResult(ActivityResult2 activityResult) {
        if (activityResult instanceof LoginResult2) {
            ((AuthIntent)intentData).finishAuth(activity, activityResult);
        } else if (activityResult instanceof CancelIntent) {
            ((AuthIntent)intentData).finishAuth(activity, activityResult);
        } else if (activityResult instanceof ReasonActivityResult) {
            ReasonActivityResult reasonActivityResult = (ReasonActivityResult)activityResult;
            if (reasonActivityResult.reLogin && ((AuthIntent)intentData).callback == null) {
                ((AuthIntent)intentData).finishAuth(activity, activityResult);
            } else {
                toast(reasonActivityResult.reason);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
        // Base handling runs first for every request code, and this page's routing is added after
        // it.
        super.onActivityResult(requestCode,resultCode, data, activityResult);

        // Example: a result with request code 13, returned from openSelectPlatform, goes to
        // dispatchResult. Code 8 also records a register-finish event, "success" when the result
        // is a LoginResult2 and "fail" otherwise.
        if (1 == requestCode || 2 == requestCode || 3 == requestCode || 4 == requestCode || 5 == requestCode
                || 6 == requestCode || 7 == requestCode || 8 == requestCode || 9 == requestCode || 10 == requestCode
                || 11 == requestCode || 12 == requestCode || 13 == requestCode) {
            dispatchResult(activityResult);
            if (8 == requestCode) {
                if (activityResult instanceof LoginResult2) {
                    StatsTracker.trackRegisterFinish(activity, "success");
                } else {
                    StatsTracker.trackRegisterFinish(activity, "fail");
                }
            }
        } else if (0 == requestCode) {
            activityResult.finishActivity(activity);
        }
    }

}
