/*
 * Login page for a scanned code that the server has resolved into a login request: it reads a
 * QrScanResultData whose response carries the client and game names, a source tag and login flags.
 * When the base login page reports a user through onUserLoggedIn, it runs AccountLoginTask2 with
 * currentUser and the scanned response. On success it either shows a welcome-back dialog and
 * returns LoginResult2, or, when the server supplies a redirect URL, returns the result first and
 * opens the URL after a delay. Failures go through ServiceLocator; a logout error clears the token
 * and leads to a retry dialog or a finish with a reason. When the login flags enable it, a
 * remember-login checkbox is built and its state is sent with the login request.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.BasePluginActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.User;
import com.netease.mpay.deeplink.H5LoginState;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.QrScanResultData;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.response.AccountLoginResp;
import com.netease.mpay.server.response.QrPayResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.widget.AgreementCheckBox;
import com.netease.mpay.view.widget.WelcomeWindow;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.List;

public class ScanCodeOtherLoginPresenter extends BaseLoginActivity {
    /**
     * Row that holds the remember-login checkbox; set only by initRememberCheckbox.
     */
    private LinearLayout rememberContent;
    /**
     * Stays null unless remember login is enabled for the response; requestLogin treats null as
     * unchecked.
     */
    private AgreementCheckBox rememberCheckbox;
    /**
     * Makes the automatic tip appear at most once, even if onClickView builds the checkbox again.
     */
    private boolean firstRememberPending = true;

    public ScanCodeOtherLoginPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected ActionIntent.Action2 getRequestParams() {
        return ActionIntent.Action2.SCAN_CODE_OTHER_LOGIN;
    }

    @Override
    protected String getScene() {
        // The template takes the client name as its first argument and the game name as its
        // second, in that order.
        String titleTemplate = resources.getString(R.string.netease_mpay__scancode_title_game_template);
        return String.format(titleTemplate, ((QrScanResultData) intentData).response.clientName, ((QrScanResultData) intentData).response.gameName);
    }

    @Override
    public void retryLogin() {
        // Retrying does not run the login again here; it finishes the activity with a cancel
        // result.
        new CancelActivityResult().finishActivity(activity);
    }

    protected void showLoginErrorDialog(String reason) {
        // If the login flag config allows the response's source tag, the page finishes with the
        // no-user reason and shows no dialog; otherwise OK retries with currentUser and Cancel
        // finishes with a cancel intent.
        if (ChannelSupport.isLoginFlagAllowed(loginConfig.loginFlagConfig, ((QrScanResultData) intentData).response.sourceTag)) {
            new ReasonActivityResult(resources.getString(R.string.netease_mpay__scancode_err_login_no_user)).finishActivity(activity);
        } else {
            dialog.createDialog(reason, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retries with the same current user, whose token handleLoginError has cleared
                    // just before this dialog appears.
                    loginWithUser(currentUser);
                }
            }, resources.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new CancelIntent().finishActivity(activity);
                }
            }, false);
        }
    }

    @Override
    protected boolean supportsQuickLogin() {
        // Quick login is offered for every source tag except "game_auth"; a null tag also allows
        // it, because equals is called on the literal.
        return !"game_auth".equals(((QrScanResultData) intentData).response.sourceTag);
    }

    @Override
    protected List getExcludedUsers() {
        // Returns the shared static list from ServerConfig itself, not a copy.
        return ServerConfig.sScanCodeExcludedTypes;
    }

    /**
     * A checked state shows a toast built from the game name; an unchecked state cancels any toast
     * still showing.
     */
    private void showRememberTip(boolean isRememberChecked) {
        if (isRememberChecked) {
            String tip = PluginFacade.getFormattedText(activity,
                    R.string.netease_mpay__login_qrcode_remember_tip2, ((QrScanResultData) intentData).response.gameName);
            // In landscape the toast offset is the larger of the status bar height (0 is the
            // fallback passed in) and the 20 spacing dimension; in portrait it is the 50 spacing
            // dimension.
            int offsetTop = ViewUtils.isLandscape(activity)
                    ? Math.max(ViewUtils.getStatusBarHeightOr(activity, 0), resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_20))
                    : resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_50);
            ToastHelper.show(activity, tip, 0, offsetTop);
        } else {
            ToastHelper.cancel();
        }
    }

    @Override
    protected QrScanResultData parseIntentData(Intent intent) {
        return new QrScanResultData(intent);
    }

    /**
     * Searches the given view for the checkbox row, makes the row visible, and wires one debounced
     * listener to both the enlarged row and its label, so either tap flips the box.
     */
    private void initRememberCheckbox(View root) {
        rememberContent = root.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);
        rememberContent.setVisibility(View.VISIBLE);
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The box state is read through isShown, so a tap flips it and then shows or hides
                // the tip to match the new state.
                rememberCheckbox.setShown(!rememberCheckbox.isShown());
                showRememberTip(rememberCheckbox.isShown());
            }
        };
        ViewUtils.expandTouchAreaDefault(rememberContent).setOnClickListener(clickListener);
        TextView remember = rememberContent.findViewById(R.id.netease_mpay__remember_login_info);
        remember.setOnClickListener(clickListener);

        // The starting state comes from the response's login flags, not from an earlier choice by
        // the user.
        boolean isRememberChecked = LoginTypeUtil.rememberLogin.isDefaultChecked(((QrScanResultData) intentData).response.loginFlags);
        rememberCheckbox = new AgreementCheckBox(
                rememberContent.findViewById(R.id.netease_mpay__remember_selected),
                rememberContent.findViewById(R.id.netease_mpay__remember_unselected),
                isRememberChecked).setToggleListener(new AgreementCheckBox.OnToggleListener() {
            @Override
            public void onToggle(boolean isChecked) {
                showRememberTip(isChecked);
            }
        });

        // The tip is shown only on the first build, and only when the box starts out checked.
        if (firstRememberPending) {
            firstRememberPending = false;
            if (isRememberChecked) {
                showRememberTip(true);
            }
        }
    }

    /** The page's logins are tracked under this source. */
    private void setLoginSource(String source) {
        // Only a BasePluginActivity host accepts page properties; for any other host the source is
        // not recorded.
        if (activity instanceof BasePluginActivity) {
            java.util.Map<String, Object> properties = new java.util.HashMap<>();
            properties.put("source", source);
            ((BasePluginActivity) activity).setPageProperties(properties);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logins from a "game_auth" scan are tracked as "h5_auth_login"; supportsQuickLogin
        // singles out the same tag.
        if ("game_auth".equals(((QrScanResultData) intentData).response.sourceTag)) {
            setLoginSource("h5_auth_login");
        }
    }

    @Override
    protected void onClickView(View v) {
        // The checkbox is built only when the response's flags enable remember login; otherwise
        // rememberCheckbox stays null.
        if (LoginTypeUtil.rememberLogin.isEnabled(((QrScanResultData) intentData).response.loginFlags)) {
            initRememberCheckbox(v);
        }
    }

    @Override
    protected void onUserLoggedIn(User user) {
        // The user argument is not used: the login relies on the base class's currentUser and
        // finishes with the no-user reason when that is null.
        if (null == currentUser) {
            new ReasonActivityResult(resources.getString(R.string.netease_mpay__scancode_err_login_no_user)).finishActivity(activity);
        } else {
            // currentUser.userId goes into the task's userName parameter.
            requestLogin(currentUser.userId, ((QrScanResultData) intentData).response);
        }
    }

    /**
     * The page stays open until the user taps OK; only then is LoginResult2 returned with the
     * loaded account.
     */
    private void showWelcomeBack(final AccountRecord a) {
        final String message = PluginFacade.getFormattedText(activity,
                R.string.netease_mpay__login_scancode_login_success_welcome_back_template, ((QrScanResultData) intentData).response.gameName);
        WelcomeWindow welcomeWindow = new WelcomeWindow(
                activity, ((QrScanResultData) intentData).getGameId(), a.userId, a.userName, a.loginType, a.loginChannel, ((QrScanResultData) intentData).getUserType());
        // The account's welcomeStyle decides how the game-name message is wrapped into the welcome
        // text.
        String welcomeText = welcomeWindow.getWelcomeText(a.welcomeStyle, message);
        dialog.showMessage(welcomeText, PluginFacade.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new LoginResult2(a).finishActivity(activity);
            }
        });
    }

    private void requestLogin(String userName, QrPayResponse response) {
        // The remember flag is false whenever the checkbox was never built; the response's source
        // tag goes along as the extra parameter.
        new AccountLoginTask2(activity, ((QrScanResultData) intentData).getGameId(), ((QrScanResultData) intentData).getUserType(), userName, response, ((QrScanResultData) intentData).extraData,
                        null != rememberCheckbox && rememberCheckbox.isShown(), new AccountLoginTask2.AccountLoginCallback() {

            @Override
            public void onAccountLoaded(AccountRecord a, AccountLoginResp loginInfo) {
                // A non-empty redirectUrl sends the flow to handleGameAuthSuccess; a null or empty
                // one shows the welcome dialog.
                if (!TextUtils.isEmpty(loginInfo.redirectUrl)) {
                    handleGameAuthSuccess(a, loginInfo);
                } else {
                    showWelcomeBack(a);
                }
            }

            @Override
            public void onAccountLoadError(TaskCallback.TaskError err, final String reason) {
                handleLoginError(err, reason);
            }
        }).setExtraParam(response.sourceTag).execute();
    }

    /**
     * ServiceLocator handles the error first. ERR_LOGOUT then clears the current user's token
     * and goes to the error dialog path; other errors only show a toast and leave the screen open.
     */
    private void handleLoginError(final TaskCallback.TaskError err, final String reason) {
        // The branch below runs only once ServiceLocator calls onDone, after it has handled the
        // error with currentUser.
        ServiceLocator.getInstance().handleTaskError(activity, (QrScanResultData) intentData,
                err, currentUser, null, 6, new ServiceLocator.DoneCallback() {
            @Override
            public void onDone() {
                if (TaskCallback.TaskError.ERR_LOGOUT == err) {
                    clearCurrentUserToken();
                    showLoginErrorDialog(reason);
                } else {
                    dialog.showToast(reason);
                }
            }
        });
    }

    private void handleGameAuthSuccess(final AccountRecord a, final AccountLoginResp loginInfo) {
        // The pending state sets the delay below. H5 login is disabled (the held call made again) by the
        // scanner's login handler, once this result has reached the game.
        boolean taskPending = H5LoginState.getInstance().hasPendingCall();
        // The result is returned and the activity finished before the browser is opened; the
        // opening step runs later on the main looper.
        new LoginResult2(a).finishActivity(activity);

        Logger2.d("H5auth retGameAuthSuccess " + taskPending);
        // The delay is 1000 ms when a held H5 call exists and 500 ms when none does.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.d("H5auth redirectUrl " + loginInfo.redirectUrl);
                // The success event is tracked only when the delayed runnable actually runs, just
                // before the redirect URL is opened.
                StatsTracker.trackH5AuthFinish(activity, "success");
                ViewUtils.openUrlInBrowser(activity, loginInfo.redirectUrl);
            }
        }, taskPending ? 1000 : 500);
    }
}
