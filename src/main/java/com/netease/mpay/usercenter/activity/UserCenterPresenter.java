/*
 * Runs a user-center screen for the account that is logged in: onCreate checks the intent, reads
 * the stored account record for the user type, builds the layout and then fills a grid of entry
 * tiles, either from entries cached in the pref store or from a LoadLinksTask whose result returns
 * through this class's own onSuccess and onError. Tile taps go through EntryClickHandler, which
 * launches other activities, tasks or proxies, and the results of launched activities come back in
 * onActivityResult, keyed by the request codes used at launch. Nearly every way out goes through
 * finishWith, which clears stored flags, may notify the callback and refresh real-name status, and
 * then finishes the activity. intentData is cast to AuthCallbackIntent throughout, the type
 * parseIntentData builds.
 */
package com.netease.mpay.usercenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.FeatureSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.User;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.PayOrderIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.PlainResultIntent;
import com.netease.mpay.intent.WebLinkIntentData;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.MobileLinkProxy;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.login.restore.ExLoginCallback;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.StorageResp;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountStore;
import com.netease.mpay.storage.module.DefaultInfo;
import com.netease.mpay.storage.module.SettingStore;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.storage.module.ChannelState;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.task.LoadLinksTask;
import com.netease.mpay.task.RealnameStatusTask;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.FetchMessagesTask;
import com.netease.mpay.task.SecurityStateTask;
import com.netease.mpay.usercenter.adapter.EntryAdapter;
import com.netease.mpay.view.widget.WelcomeWindow;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.LocalBroadcastHelper;
import com.netease.mpay.widget.ClipboardHelper;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.media.DelegatingBitmapTransform;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.mpay.task.core.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Most methods dereference account, userConfig, storage and the intent callback without null
 * checks, so they rely on onCreate having got past both of its early exits.
 */
public class UserCenterPresenter extends BaseTitleActivity implements TaskCallback<StorageResp> {
    /**
     * Null until onCreate reads it from the account store; if it is null or not logged in, the
     * screen finishes before any view is built.
     */
    private AccountRecord account;// 绑定游戏账户信息
    /**
     * Read after the account check and supplies singleSession, historyEnabled and forumUrl to the
     * logout, switch, history and forum paths.
     */
    private AccountInfo userConfig;
    private ImageView avatarView;
    private TextView usernameView;
    private Resources resources;
    /**
     * Set while the login-expired dialog is up so repeated expiry signals from tasks and results
     * raise only one dialog; it is cleared only in that dialog's button handler.
     */
    private boolean loginExpiredShowing = false;
    /**
     * Starts from the landscape check in onCreate and is flipped on each orientation change;
     * populateEntries uses it to pick 4 grid columns instead of 3.
     */
    private boolean isWideScreen;

    /**
     * Created before the intent checks in onCreate and used for every toast and dialog on this
     * screen.
     */
    private Alerter2 dialog;
    /**
     * Scoped to the game id from the intent, so every account, entry and flag lookup reads that
     * game's stored data.
     */
    private com.netease.mpay.storage.StorageManager2 storage;

    public UserCenterPresenter(FragmentActivity activity) {
        super(activity);
    }


    /**
     * Updates the stored record with a signature before opening deposit selection under request
     * code 11; onActivityResult checks that code for payStatus 3 and logs out when it sees it.
     */
    private void openDepositAmount() {
        AccountStore2 accountStore = storage.getAccountStore();
        accountStore.updateRecord(account.userId, account.loginType, account.getSignature(true));
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectDepositAmountActivity, new PayOrderIntent(((AuthCallbackIntent) intentData).getCommonData(), account.userId, 2, null, null, null), null, 11);
    }

    /**
     * The callback hears onLogout first. A fresh login flow starts unless a callback exists and
     * the session is single, e.g. callback set and singleSession true gives only onLogout and
     * leaves re-login to the host.
     */
    private void logout() {
        if (((AuthCallbackIntent) intentData).callback != null) {
            ((AuthCallbackIntent) intentData).callback.onLogout(account.userId, userConfig.singleSession);
        }

        if (((AuthCallbackIntent) intentData).callback == null || !userConfig.singleSession) {
            ServiceLocator.getInstance().startLoginWithAction(activity, ((AuthCallbackIntent) intentData).getCommonData(), ActionIntent.Action2.DEFAULT, null, null, ((AuthCallbackIntent) intentData).callback, 0);
            ClientLogTracker.traceLoginStart();
        }
        // Passing false means finishWith neither sends onDialogFinish nor starts the background
        // real-name refresh.
        reload(false);// 需要关闭个人中心
    }

    /**
     * Attaches hidden gestures to the header views: five avatar taps reveal the version label,
     * every fifth name tap toggles between user id and name, and a long press shows the full name.
     */
    private void bindHeaderListeners() {
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                // Never reset, so after the fifth tap each further tap rewrites the version label
                // again.
                private int clickCount = 0;
                private TextView versionView;

                @Override
                public void onClick(View v) {
                    // Looked up on the first tap and reused after that.
                    if (null == versionView) {
                        versionView = (TextView) activity.findViewById(R.id.netease_mpay__login_center_sdk_version);
                    }
                    ++clickCount;
                    if (clickCount >= 5) {
                        versionView.setVisibility(View.VISIBLE);
                        String logTag = LoginContext.getInstance().getConfig().debugTag;
                        if (TextUtils.isEmpty(logTag)) {
                            logTag = "0";
                        }
                        // Formats the fixed version string with the two server flags as 1 or 0 and
                        // the debug tag, e.g. flags true and false with an empty tag give
                        // "(1_0/0)" after the version.
                        String version = String.format("%s(%s_%s/%s)", "5.19.0", ServerConfig.sFlagCheckA ? "1" : "0", ServerConfig.sFlagCheckB ? "1" : "0", logTag);
                        versionView.setText(version);
                    }
                }
            });
        }
        if (usernameView != null) {
            usernameView.setOnClickListener(new View.OnClickListener() {

                private int clickCount = 0;

                @Override
                public void onClick(View v) {
                    clickCount++;
                    // Only taps that are a multiple of five act: tap 5 gives switchStat 1 (odd),
                    // which shows and copies the user id; tap 10 gives 2, which restores the name;
                    // tap 15 shows the id again.
                    int switchStat = clickCount / 5;
                    if (clickCount % 5 != 0)
                        return;

                    if (switchStat % 2 == 1) {
                        usernameView.setText(account.userId);

                        ClipboardHelper.copyText(activity, account.userId);
                        dialog.showToast(resources.getString(R.string.netease_mpay__save_to_clipboard_done));
                    } else {
                        usernameView.setText(account.userName);
                    }
                }
            });

            usernameView.setOnLongClickListener(new View.OnLongClickListener() {
                private View tipView;

                // The popup appears only when the measured text is wider than the view, that is,
                // when the visible name is cut off.
                private void showTip() {
                    try {
                        double totalWidth = usernameView.getWidth();
                        double textWidth = usernameView.getPaint().measureText(usernameView.getText().toString());
                        if (textWidth > totalWidth) {
                            // The tip layout is inflated once and reused, but a new PopupWindow
                            // wraps it on every long press.
                            if (tipView == null) {
                                tipView =
                                    activity.getLayoutInflater().inflate(R.layout.netease_mpay__uesrname_tip, null);
                            }
                            PopupWindow popup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView text = tipView.findViewById(R.id.netease_mpay__username_tip);
                            text.setText(usernameView.getText());
                            popup.setOutsideTouchable(true);
                            // Shifts the popup left by a quarter of the name width and up by the
                            // view height plus an icon dimension, minus a font size, plus a
                            // spacing value, so it sits above the name rather than below it.
                            popup.showAsDropDown(usernameView, -(int) (totalWidth / 4), -(usernameView.getHeight()
                                + activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37)
                                - activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__font_14)
                                + activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3)));
                        }
                    } catch (Exception e) {
                        // Any failure while measuring or showing is only logged, and the long
                        // press still counts as handled.
                        Logger2.logException(e);
                    }
                }

                @Override
                public boolean onLongClick(View v) {
                    showTip();
                    // Returning true consumes the long press, so the click listener does not also
                    // count it as a tap.
                    return true;
                }
            });
        }
    }


    /**
     * Receives the LoadLinksTask result started in loadContent; the parameter hides the storage
     * field inside this method.
     */
    @Override
    public void onSuccess(StorageResp storage) {
        bindUserInfo(storage);
    }

    /**
     * Finishes with no result, so finishWith falls through to a plain activity.finish.
     */
    private void reload(boolean isUserAction) {
        finishWith(null, isUserAction);
    }

    /**
     * reloadEntries true, as onCreate passes, fetches entries from the server even when a cached
     * store exists; false, as on rotation, reuses the cache and fetches only when none is stored.
     */
    private void loadContent(boolean reloadEntries) {
        if (account == null) {
            return;
        }

        if (isViewAlive()) {
            return;
        }

        // Rebuilds the content view and leaves the loading view showing until populateEntries
        // swaps to the loaded view.
        setupLayout();
        boolean needLoadEntry = false;
        AccountStore as = storage.getPrefStore().getEntries(account.userId);
        if (as != null && !reloadEntries) {// 存在account则直接加载account的相关信息
            populateEntries(as, storage.getPrefStore().getSettings(account.userId));
        } else {// 不存在account，或需要重新加载则需要向server请求缓存account的相关信息
            needLoadEntry = true;
        }
        if (needLoadEntry) {
            // Passes this as the callback, so the outcome lands in onSuccess or onError.
            new LoadLinksTask(activity, ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), this).execute();
        }

        usernameView.setText(account.userName);

        // 头像相关
        LoginConfigResponse.load(activity, ((AuthCallbackIntent) intentData).getGameId()).getOptions(account.loginType).loadIcon(activity, ((AuthCallbackIntent) intentData).getGameId(), avatarView);
        // The icon for the account's login type from the login config is set first as a default;
        // when avatarUrl is non-empty, it is replaced by an image request sized to a square of the
        // ic_50 dimension.
        if (!TextUtils.isEmpty(account.avatarUrl)) {
            int dimens = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageRequest(account.avatarUrl, dimens, dimens).setTransform(new DelegatingBitmapTransform()).display(activity, ((AuthCallbackIntent) intentData).getGameId(), avatarView);
        }
    }

    /**
     * Does nothing unless both the loading and loaded views exist in the current layout.
     */
    private void showLoadingState(boolean isDataLoaded) {
        View loadingView = activity.findViewById(R.id.netease_mpay__user_center_loading);
        View loadedView = activity.findViewById(R.id.netease_mpay__user_center_loaded);
        if (loadingView != null && loadedView != null) {
            loadingView.setVisibility(isDataLoaded ? View.GONE : View.VISIBLE);
            loadedView.setVisibility(isDataLoaded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on every finish: it clears the pending flag on the default info and the dirty flag on
     * the account's channel state, writing back only when a flag was actually set.
     */
    private void clearNewFlags() {
        // Guards the case where finishWith runs before onCreate created storage.
        if (storage == null) {
            return;
        }

        DefaultInfo info = storage.getPrefStore().getDefaultInfo();
        if (info != null && info.pending) {
            info.pending = false;
            storage.getPrefStore().saveInfo(info);
        }

        ChannelState state = null;
        if (null != account && null != account.userId) {
            state = storage.getPrefStore().getChannelState(account.userId);
        }
        if (state != null) {
            if (state.dirty) {
                state.dirty = false;
                storage.getPrefStore().saveChannelState(account.userId, state);
            }
        }
    }

    /**
     * Needs account and resources to be set already; it inflates the layout, wires the header,
     * copy and switch views, and shows the loading state.
     */
    private void setupLayout() {
        activity.setContentView(R.layout.netease_mpay__login_center2);
        showCloseButton(true);
        showBackButton(false);
        setTitleText(resources.getString(R.string.netease_mpay__set_user_center));

        avatarView = (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_avatar);

        usernameView = (TextView) activity.findViewById(R.id.netease_mpay__login_center_username);
        usernameView.setText(account.userName);

        final View copyView = activity.findViewById(R.id.netease_mpay__copy_username);
        // The copy button appears only for login type 1 with a non-empty name; all other accounts
        // hide it.
        if (1 == account.loginType
            && !TextUtils.isEmpty(account.userName)
            && !account.userName.contains("*")) {// 账号中包含*号，不能复制
            copyView.setVisibility(View.VISIBLE);
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardHelper.copyText(activity, usernameView.getText().toString());
                    dialog.showToast(resources.getString(R.string.netease_mpay__copy_success));
                }
            });

            // 用户名过长时需要截断
            copyView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after layout, when the parent width is known; the name's
                    // max width is the parent width minus the ic_20 dimension minus the copy
                    // view's left margin, e.g. 600 - 40 - 8 = 552 px.
                    ViewGroup parent = (ViewGroup) copyView.getParent();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) copyView.getLayoutParams();
                    int maxWidth = parent.getWidth() - resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_20) - lp.leftMargin;
                    usernameView.setMaxWidth(maxWidth);
                }
            });
        } else {
            copyView.setVisibility(View.GONE);
        }

        final Button switchAccountButton = (Button) activity.findViewById(R.id.netease_mpay__switch_account);
        if (switchAccountButton != null) {
            // Debounced so fast repeated taps do not start several account switches.
            switchAccountButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    switchAccount();
                }
            }.build());
        }

        View warnView = activity.findViewById(R.id.netease_mpay__user_center_guest_warn);

        String warnText = null;

        // Only login type 2 can show the warning, and only when its login options return non-empty
        // bind tips; otherwise the view is hidden.
        if (2 == account.loginType) {
            warnText = LoginConfigResponse.load(activity, ((AuthCallbackIntent) intentData).getGameId()).getOptions(2).getBindTips(activity);
        }

        if (!TextUtils.isEmpty(warnText)) {
            warnView.setVisibility(View.VISIBLE);
        } else {
            warnView.setVisibility(View.GONE);
        }

        bindHeaderListeners();

        showLoadingState(false);
    }

    /**
     * Unlike logout, this always starts a login flow, in switch-account mode, and logs the login
     * start only when the session is not single; it then closes without onDialogFinish.
     */
    private void switchAccount() {
        ServiceLocator.getInstance().startLoginWithAction(activity, ((AuthCallbackIntent) intentData).getCommonData(), ActionIntent.Action2.SWITCH_ACCOUNT, null, null, ((AuthCallbackIntent) intentData).callback, 0);
        if (!userConfig.singleSession) {
            ClientLogTracker.traceLoginStart();
        }
        reload(false);
    }

    /**
     * Shows a single confirm dialog; confirming removes the stored account for this user type,
     * runs logout, and re-arms the guard.
     */
    private void onLoginExpired() {
        if (loginExpiredShowing) {
            return;
        }
        loginExpiredShowing = true;

        dialog.showWithPositive(resources.getString(R.string.netease_mpay__err_login_expired_and_login_again), resources.getString(R.string.netease_mpay__login_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountStore2 accountStore = storage.getAccountStore();
                AccountRecord record = accountStore.getAccount(((AuthCallbackIntent) intentData).getUserType());
                if (record != null) {
                    accountStore.removeAccount(record.userId, record.loginChannel);
                }
                logout();
                loginExpiredShowing = false;
            }
        });
    }

    /**
     * Returns true after finishing so the back press is treated as handled; the result of the
     * super call is ignored.
     */
    @Override
    public boolean interceptBack() {
        super.interceptBack();
        reload(true);
        return true;
    }

    @Override
    protected void onCloseAction() {
        reload(true);
    }

    @Override
    protected void onBackAction() {
        reload(true);
    }

    /**
     * Builds the intent type that every intentData cast in this class expects.
     */
    @Override
    protected AuthCallbackIntent parseIntentData(Intent argument) {
        return new AuthCallbackIntent(argument);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new Alerter2(activity);
        resources = activity.getResources();

        // A missing game id or callback finishes at once, bypassing finishWith, so no flags are
        // cleared and no callback is made.
        if (((AuthCallbackIntent) intentData).getGameId() == null || ((AuthCallbackIntent) intentData).callback == null) {
            activity.finish();
            return;
        }
        // Records the starting orientation so onConfigurationChanged can detect a flip.
        isWideScreen = ViewUtils.isLandscape(activity);
        storage = new StorageManager2(activity, ((AuthCallbackIntent) intentData).getGameId());

        // 获取绑定游戏账户信息.
        account = storage.getAccountStore().getAccount(((AuthCallbackIntent) intentData).getUserType());

        if (account == null || !account.loggedIn || !account.loggedIn) {// 未绑定游戏账号或session已过期,都是需要重新登录的
            // Finishes with a cancel result and userAction true, so the callback still gets
            // onDialogFinish.
            finishWith(new CancelActivityResult(), true);
            return;
        }

        userConfig = storage.getPrefStore().getAccountInfo();
        // Forces a server fetch of the entries on first open.
        loadContent(true);
    }

    /**
     * A null response is ignored and leaves the loading view showing.
     */
    public void bindUserInfo(StorageResp storage) {
        if (storage == null) {
            return;
        }
        populateEntries(storage.accountStore, storage.settingStore);
    }

    /**
     * Removes entries from the store passed in, in place, then builds the grid and may prefetch
     * message history.
     */
    private void populateEntries(AccountStore as, SettingStore settingStore) {
        // Switches to the loaded view before the grid check, so the loading view goes away even
        // when the grid is missing.
        showLoadingState(true);

        GridView entrySelector = (GridView) activity.findViewById(R.id.netease_mpay__entry_selector_options);
        if (entrySelector == null) {
            return;
        }

        Iterator<AccountStore.Entry> iter = as.entries.iterator();

        while (iter.hasNext()) {
            AccountStore.Entry entry = iter.next();
            // Logout and feedback tiles are always dropped; the later key checks cannot remove the
            // same entry twice because the keys differ.
            if ("logout".equals(entry.key) ||
                "feedback".equals(entry.key)) {
                iter.remove();
            }

            if ("deposit".equals(entry.key)) {
                // A deposit tile survives when deposits are unrestricted, or when restricted but
                // both allowed and not blocked.
                if (account.depositRestricted && !account.depositAllowed) {
                    iter.remove();
                } else if (account.depositRestricted && account.isDepositBlocked()) {
                    iter.remove();
                }
            } else if ("qrcode".equals(entry.key) && !FeatureSupport.isSupportQRCodeScanner()) {
                Logger2.log("isSupportQRCodeScanner is false, remove qrcode");
                iter.remove();
            }
        }

        // 通过数据为0而导致控件为visible但是无内容的情况，则隐藏
        if (as.entries.size() > 0) {
            // 宽屏且entry数为多个时，列数加1
            final int columns = as.entries.size() > 1 && isWideScreen ? 4 : 3;
            // Four columns only in landscape with more than one entry, e.g. 5 entries in landscape
            // give 4, 1 entry in landscape gives 3, and portrait always gives 3; an empty list
            // hides the grid instead.
            entrySelector.setVisibility(View.VISIBLE);
            entrySelector.setNumColumns(columns);
            EntryAdapter adapter = new EntryAdapter(activity, ((AuthCallbackIntent) intentData).getGameId(), account.userId, as, settingStore, columns, new EntryClickHandler());
            entrySelector.setAdapter(adapter.create());
            // Keys are gathered in grid order so the stats tracker can map clicked positions to
            // entry keys.
            ArrayList<String> keys = new ArrayList<>();
            for (AccountStore.Entry entry : as.entries) {
                keys.add(entry.key);
            }
            StatsTracker.getInstance().trackAdapterViewClicked(entrySelector, keys);
        } else {
            entrySelector.setVisibility(View.GONE);
        }

        // History is prefetched only when history is enabled, the login type passes the non-guest
        // check and the channel state is dirty; a logout error from the task raises the expiry
        // dialog.
        if (userConfig.historyEnabled && ChannelType.isNonGuestSupported(account.loginType)) {
            ChannelState state = storage.getPrefStore().getChannelState(account.userId);
            if (state != null && state.isDirty()) {
                new FetchMessagesTask(activity, ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), FetchMessagesTask.FetchType.PREFETCH_HISTORY, new TaskCallback<ArrayList>() {
                    @Override
                    public void onSuccess(ArrayList result) {
                        handleList(result);
                    }

                    public void handleList(ArrayList result) {
                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String message) {
                        if (TaskError.ERR_LOGOUT == error) {
                            onLoginExpired();
                        }
                    }
                }).execute();
            }
        }
    }

    @Override
    public void onError(TaskError error, String message) {
        // Logout errors raise the expiry dialog; other errors fall back to any cached entries
        // before showing the error message.
        if (error.isLogout()) {
            onLoginExpired();
        } else {
            AccountStore store = storage.getPrefStore().getEntries(account.userId);
            if (store != null) {
                populateEntries(store, storage.getPrefStore().getSettings(account.userId));
            } else {// 若获取内容失败则需要显示提示框，禁用所有操作
                // Only the loading view is hidden here, so the loaded view stays hidden and no
                // entry is shown behind the message.
                activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.GONE);
                dialog.showWithPositive(message, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here dialog is the DialogInterface parameter, which hides the Alerter2
                        // field.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Request codes match their launches: 0 is the login flow, 1 the bind flow, 11 deposit, 8
        // the message center, and others such as 7 and 10 fall to default.
        switch (requestCode) {
            case 0:
            case 1: {
                // Login and bind results are passed on as this screen's own result, without
                // userAction.
                finishWith(result, false);// 直接终止，并且需要将intent的结果一并带上
            }
            break;
            case 11: {
                // Only a pay result with payStatus 3 acts, by logging out; other deposit outcomes
                // leave the screen open.
                if ((result instanceof PayResultIntent) && 3 == ((PayResultIntent) result).payStatus) {
                    logout();
                }
            }
            break;
            case 8: {
                // A cancel result closes the screen as a user action, a plain result means login
                // expiry, and anything else uploads message state in a FetchMessagesTask.
                if (result instanceof CancelIntent) {
                    reload(true);
                } else if (result instanceof PlainResultIntent) {
                    onLoginExpired();
                } else {
                    FetchMessagesTask task = new FetchMessagesTask(activity, ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), FetchMessagesTask.FetchType.UPLOAD_STATE, new TaskCallback<ArrayList>() {
                        @Override
                        public void onSuccess(ArrayList result) {
                            handleList(result);
                        }

                        public void handleList(ArrayList result) {
                        }

                        @Override
                        public void onError(TaskCallback.TaskError error, String message) {
                            if (TaskError.ERR_LOGOUT == error) {
                                onLoginExpired();
                            }
                        }
                    });
                    task.execute();
                }
            }
            break;
            default:
                // Codes with no case of their own only check for a plain result, which is treated
                // as login expiry.
                if (result instanceof PlainResultIntent) {
                    onLoginExpired();
                }
                break;
        }
    }

    private void openEntry(AccountStore.Entry entry) {
        // Opens the web links activity for the entry key by default; payment_manage opens the
        // payment management activity instead, both under request code 7.
        ActionType2.ActionKind kind = ActionType2.ActionKind.OUTGOING;
        ActivityLauncher.ActivityType activityType = ActivityLauncher.ActivityType.WebLinksActivity;
        if ("payment_manage".equals(entry.key)) {
            activityType = ActivityLauncher.ActivityType.PaymentManageActivity;
        }
        ActivityLauncher.launch(activity, activityType, new WebLinkIntentData(((AuthCallbackIntent) intentData).getCommonData(), kind).setOutgoing(entry.key).setLogoutCallback(new WebLinkIntentData.WebLinkCallback() {
            @Override
            public void onResult(int resultCode, String msg) {
                // Result code 1418 sets the deleted flag and 1419 the unregistered flag; either
                // one closes the screen and broadcasts both flags, with a null user id if account
                // is null.
                boolean isAccountDeleted = (resultCode == 1418);
                boolean isAccountUnregistered = resultCode == 1419;
                if (isAccountDeleted || isAccountUnregistered) {
                    reload(true);
                    LocalBroadcastHelper.notifyAccountDeleteStatusChanged(activity, account != null ? account.userId : null, isAccountDeleted, isAccountUnregistered);
                }
            }
        }), null, 7);
    }

    /**
     * 结束流程.
     *
     * @param result Activity结果信息
     */
    private void finishWith(ActivityResult2 result, boolean userAction) {
        // Order matters: flags are cleared first, then onDialogFinish is sent for user actions,
        // then a background real-name check may start, and only after that does the activity
        // finish.
        clearNewFlags();

        if (userAction) {
            if (((AuthCallbackIntent) intentData).callback != null) {
                ((AuthCallbackIntent) intentData).callback.onDialogFinish();
            }
        }

        // The status refresh runs only for user-initiated closes of accounts not yet real-name
        // verified.
        if (userAction && account != null && !account.realnameVerified) {
            RealnameStatusTask task = new RealnameStatusTask(activity, ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), RealnameStatusTask.TaskType.REALNAME_STATUS_IN_BACKGROUND, new RealnameStatusTask.StatusCallback() {
                @Override
                public void onStatusResult(AccountInfoResp loginResp) {
                    // vip is true only when present and true, realNameRequired defaults to true
                    // when null, and level defaults to 0 when null.
                    AASProxy.getInstance().updateRealnameStatus(account.userId, ChannelType.getChannelName(account.loginType), "", false, false, loginResp.vip != null && loginResp.vip, loginResp.realNameRequired == null || loginResp.realNameRequired, -1, loginResp.level == null ? 0 : loginResp.level);
                }

                @Override
                public void onStatusError(TaskError error, String message) {
                }
            });
            task.setBackground().execute();
        }

        // A non-null result finishes the activity through the result object; null finishes it
        // plainly.
        if (result != null) {
            result.finishActivity(activity);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout only when the orientation really flipped, reusing cached entries
        // through loadContent(false).
        if (ViewUtils.isOrientationChanged(isWideScreen, newConfig)) {
            isWideScreen = !isWideScreen;
            loadContent(false);
        }
    }

    /**
     * Sends each tapped tile to its action by entry key, and any key it does not match goes to
     * openEntry.
     */
    private class EntryClickHandler implements EntryAdapter.EntryListener {

        @Override
        public void onEntryClick(AccountStore.Entry entry) {
            if ("forum".equals(entry.key)) {
                // The forum opens the configured forum URL as a link under request code 10.
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntentData(((AuthCallbackIntent) intentData).getCommonData(), ActionType2.ActionKind.LINK_URL).setUrl(userConfig.forumUrl), null, 10);
            } else if ("deposit".equals(entry.key)) {
                // Login type 7 must pass the security state task before deposit selection opens; a
                // logout signal from that task logs out instead.
                if (7 == account.loginType) {
                    new SecurityStateTask(activity, ((AuthCallbackIntent) intentData).getMpayConfig(), ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), new SecurityStateTask.SecurityCallback() {
                        @Override
                        public void onVerified() {
                            openDepositAmount();
                        }

                        @Override
                        public void onLogout() {
                            UserCenterPresenter.this.logout();
                        }
                    }, account, 13).execute();
                } else {
                    openDepositAmount();
                }
            } else if ("guest_bind".equals(entry.key)) {
                final ServiceLocator processor = ServiceLocator.getInstance();

                // Bind availability errors are shown as toasts; when binding is possible, the bind
                // flow starts under request code 1 and the screen closes without onDialogFinish.
                final boolean result = processor.checkBindAvailable(activity, ((AuthCallbackIntent) intentData).getGameId(), ((AuthCallbackIntent) intentData).getUserType(), new ServiceLocator.ErrorCallback() {
                    @Override
                    public void onError(String errMessage) {
                        toast(errMessage);
                    }
                });
                // 可以绑定时，切换到绑定登录
                if (result) {
                    ServiceLocator.getInstance().startBind(activity, ((AuthCallbackIntent) intentData).getCommonData(), false, ((AuthCallbackIntent) intentData).callback, null, 1);
                    reload(false);
                }

            } else if ("mail".equals(entry.key)) {
                // The message center gets a new intent with a null callback and returns under
                // request code 8.
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.UserMessageCenter2Activity, new AuthCallbackIntent(((AuthCallbackIntent) intentData).getCommonData(), null), null, 8);
            } else if ("logout".equals(entry.key)) {
                switchAccount();

            } else if ("qrcode".equals(entry.key)) {
                // Closes the screen as a user action before broadcasting the scanner request with
                // two empty strings.
                reload(true);
                LocalBroadcastHelper.notifyOpenQRCodeScanner(activity, "", "");
            } else if ("bind_mobile".equals(entry.key)) {
                // When the mobile link proxy is enabled, result code 2 means login expiry, 0 and 1
                // pass silently, and any other code shows a retry toast.
                if (MobileLinkProxy.getInstance().isEnabled()) {
                    MobileLinkProxy.getInstance().showUserCenterLink(activity, new Callback() {
                        @Override
                        public void onFinish(int resultCode, int loginType) {
                            Logger2.d(String.format("showMobileLinkInUserCenter %s, %s", resultCode, loginType));
                            if (resultCode == 2) {
                                onLoginExpired();
                            } else if (resultCode != 0 && resultCode != 1) {
                                toast(resources.getString(R.string.netease_mpay__op_failure_and_try_later));
                            }
                        }
                    }, new OnRelatedLoginDisabledCallback() {
                        @Override
                        public boolean onRelatedLoginDisabled() {
                            // Returns true with no account, or after removing and logging out an
                            // account that has a mobile binding; it returns false for an account
                            // without one.
                            if (account == null) {
                                return true;
                            } else {
                                if (AccountUtils.isMobileBound(account)) {
                                    storage.getAccountStore().removeAccount(account.userId, account.loginChannel);
                                    logout();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    });
                } else {
                    // With the proxy disabled, mobile binding falls back to the generic web entry.
                    openEntry(entry);
                }
            } else if ("guest_recovery".equals(entry.key)) {
                // On success the old user is logged out with singleSession false, a welcome window
                // is shown for the new login, the callback gets the new user and the screen
                // closes.
                RestoreProxy.getInstance().guestRecovery(activity, new ExLoginCallback() {
                    @Override
                    public void onSuccess(LoginResp loginResp) {
                        ((AuthCallbackIntent) intentData).callback.onLogout(account.userId, false);
                        new WelcomeWindow(activity, ((AuthCallbackIntent) intentData).getGameId(), loginResp.uid, loginResp.tokenId, loginResp.type, loginResp.signKey, ((AuthCallbackIntent) intentData).getUserType()).showWelcome(loginResp.nickName, loginResp.avatarUrl);
                        ((AuthCallbackIntent) intentData).callback.onLoginSuccess(new User(loginResp));
                        reload(true);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger2.d(String.format("guestRecovery %s, %s", code, message));
                        // Codes -1 and -6 show fixed messages and -5 shows the returned message;
                        // any other failure is only logged.
                        if (code == -1) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_not_support));
                        } else if (code == -6) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_external_guest_not_found));
                        } else if (code == -5) {
                            toast(message);
                        }
                    }
                });
            } else {
                openEntry(entry);
            }
        }
    }
}
