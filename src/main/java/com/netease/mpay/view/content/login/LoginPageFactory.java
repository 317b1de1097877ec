/*
 * Builds the login screen's pages for the SubViewManager it extends and gives some of them string
 * names. createPage turns an int index into a LoginType with LoginType.fromIndex and builds the
 * matching subview. It wires that subview's callbacks to the presenter and to the host
 * LoginContentView. The callbacks read the three fields only when they fire, so every page acts on
 * the host, presenter and params captured in the constructor. Many actions that log in or navigate
 * run at once when the host's privacy checkbox is shown; otherwise they are queued through
 * host.runAfterPrivacyAgreed. refreshVerify lets the host reload the SMS verify page while it is
 * on screen.
 */
package com.netease.mpay.view.content.login;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.activity.QrLoginActivity;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.subview.AbstractLoginSubview;
import com.netease.mpay.view.subview.ChannelModeOneSubview;
import com.netease.mpay.view.subview.ChannelModeTwoSubview;
import com.netease.mpay.view.subview.DouyinCloudLoginView;
import com.netease.mpay.view.subview.DouyinCloudMigrateView;
import com.netease.mpay.view.subview.DouyinLoginView;
import com.netease.mpay.view.subview.DouyinMigrateView;
import com.netease.mpay.view.subview.DouyinMiniLoginView;
import com.netease.mpay.view.subview.LoginViewParams;
import com.netease.mpay.view.subview.Mobile2SmsLoginView;
import com.netease.mpay.view.subview.MobileSmsLoginView;
import com.netease.mpay.view.subview.MoreChannelSubview;
import com.netease.mpay.view.subview.NoneUserLoginSubview;
import com.netease.mpay.view.subview.NoneUserLoginView;
import com.netease.mpay.view.subview.OnePassLoginView;
import com.netease.mpay.view.subview.QrCodeLoginView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.SubViewManager;
import com.netease.mpay.view.subview.UrsLoginSubView;
import com.netease.mpay.view.subview.UserListLoginSubview;
import com.netease.mpay.view.subview.UserLoginSubview;

import java.util.ArrayList;

/**
 * Overrides SubViewManager's page hooks: createPage builds a page and getPageName names it, and
 * both are keyed by the same int index that LoginType.fromIndex converts.
 */
class LoginPageFactory extends SubViewManager {
    /**
     * Listener of the host, cast to LoginCallback; most view events end up as calls on it.
     */
    private final LoginCallback presenter;
    /**
     * Params of the host, cast to LoginParams; supplies the channels, extra items, flags, one-pass
     * token and loginResponse that the pages are built from.
     */
    private final LoginParams data;
    /**
     * Host view; gives the activity, the privacy checkbox, the back button and the navigation
     * methods that the callbacks use.
     */
    private final LoginContentView host;

    /**
     * The casts throw ClassCastException if the host's data or listener is of another type; a null
     * value casts to null, so that fault only shows up when a callback first uses the field.
     */
    public LoginPageFactory(LoginContentView contentView) {
        this.host = contentView;
        this.data = (LoginParams) contentView.data;
        this.presenter = (LoginCallback) contentView.listener;
    }

    /**
     * Matches on the ordinal of the resolved LoginType, not on pageIndex itself, so reordering the
     * LoginType constants changes which page gets which name.
     */
    @Override
    protected String getPageName(int pageIndex) {
        // Page names are keyed by the LoginType ordinal
        switch (LoginType.fromIndex(pageIndex).ordinal()) {
            case 0:
                return "token_login";
            case 9:
            case 10:
                // Both ordinals share one pair of names; the token-login setting is read from
                // LoginContext on every call, so a change to it affects the next name asked for.
                return LoginContext.getInstance().isTokenLoginEnabled() ? "mobile_selfcheck_2" : "mobile_selfcheck";
            case 1:
            case 2:
                return "user_index";
            case 6:
            case 7:
                return "more_login";
            case 11:
                return "douyin";
            case 12:
                return "douyin_cloud";
            case 13:
                return "douyin_mini";
            case 14:
                return "douyin_transfer";
            case 15:
                return "douyin_transfer_choose";
            // Ordinals with no case (3, 4, 5, 8 and any above 15) get null, so callers must allow
            // for a page with no name.
            default:
                return null;
        }
    }


    /**
     * Acts only while the current page is the SMS verify view; any other page, or no page
     * (instanceof is false for null), makes this a no-op.
     */
    public void refreshVerify() {
        SubView subView = getCurrentPage();
        if (subView instanceof Mobile2SmsLoginView) {
            ((Mobile2SmsLoginView) subView).onLoad();
        }
    }

    /**
     * Every case assigns subView exactly once before break, which Java's definite-assignment rule
     * needs for the final return; any type with no case gets the first-page channel list from the
     * default branch.
     */
    @Override
    public SubView createPage(int pageIndex) {
        SubView subView;
        // Never reassigned, so the anonymous callbacks below can capture it and branch on it when
        // they fire.
        LoginType loginType = LoginType.fromIndex(pageIndex);
        switch (loginType) {
            case LOGIN_WITH_USER:

                // One delegate serves both user views, so avatar loading, account removal, account
                // selection and dialogs act the same whichever view is chosen.
                UserLoginSubview.UserLoginCallback userLoginSubviewDelegate = new UserLoginSubview.UserLoginCallback() {
                    @Override
                    public void loadAvatar(ImageView imageView, int pageIndex) {
                        presenter.setAvatarImage(imageView, pageIndex);
                    }

                    @Override
                    public void onUserDelete(AccountRecord account) {
                        presenter.onAccountRemoved(account);
                    }

                    @Override
                    public void onOtherLogin() {
                        // While presenter.isActive() is true, the switch to another login method
                        // is ignored; the migrate and Douyin pages use the same guard.
                        if (presenter.isActive()) {
                            return;
                        }
                        host.refreshLoginType();
                    }

                    @Override
                    public void onUserLogin(AccountRecord account) {
                        presenter.onAccountSelected(account);
                    }

                    @Override
                    public void showConfirm(String title, String msg,
                                            DialogInterface.OnClickListener handleOKListener,
                                            String okText,
                                            DialogInterface.OnClickListener handleCancelListener,
                                            boolean cancelable) {
                        presenter.showDialog(title, msg, handleOKListener, okText, handleCancelListener, cancelable);
                    }
                };
                // The login flag picks a list view of stored accounts over the single-account
                // view; both get the same params and delegate.
                if (LoginConfigResponse.LoginFlags.isEnabled(data.loginFlags)) {
                    subView = new UserListLoginSubview(host.activity, host.createSubViewParams(), userLoginSubviewDelegate);
                } else {
                    subView = new UserLoginSubview(host.activity, host.createSubViewParams(), userLoginSubviewDelegate);
                }
                break;
            case LOGIN_MOBILE_CHANNEL:
                // This page uses data.channels, while the MOBILE2 page uses data.extraItems.
                LoginViewParams loginViewParams = new LoginViewParams(data.channels);

                NoneUserLoginSubview.MobileLoginCallback mCallback =new NoneUserLoginSubview.MobileLoginCallback() {
                    @Override
                    public void onLoginClick() {
                        presenter.finishPage();
                    }

                    @Override
                    public boolean isMobileValid() {
                        // Returns the presenter's privacy state and never looks at the entered
                        // number.
                        return presenter.isPrivacyAgreed();
                    }

                    @Override
                    public void onMobileSubmit(String account) {
                        // Gating pattern used across this method: when the checkbox is on screen
                        // the action runs now; otherwise it goes to runAfterPrivacyAgreed, here
                        // with the true flag, and the lambda keeps the account string until it
                        // runs.
                        if (host.privacyCheckBox.isShown()) {
                            presenter.showMessage(account);
                        } else {
                            host.runAfterPrivacyAgreed(() -> presenter.showMessage(account), true);
                        }
                    }

                    @Override
                    public void showToast(String message) {
                        presenter.showToast(message);
                    }
                };

                subView = new NoneUserLoginSubview(host.activity, loginViewParams, mCallback);
                break;
            case LOGIN_MOBILE2_CHANNEL:
                // Builds its params from data.extraItems rather than data.channels.
                subView = new NoneUserLoginView(host.activity
                        , new LoginViewParams(data.extraItems)
                        , new NoneUserLoginView.MobileLoginListener() {
                    @Override
                    public void showToast(String message) {
                        presenter.showToast(message);
                    }

                    @Override
                    public void onLoginWithMobile(String account) {
                        if (host.privacyCheckBox.isShown()) {
                            presenter.showWarning(account);
                        } else {
                            host.runAfterPrivacyAgreed(() -> presenter.showWarning(account), true);
                        }
                    }
                });
                break;
            case LOGIN_PREFER_MOBILE2_FIRST_PAGE:
            case LOGIN_PREFER_MOBILE_FIRST_PAGE:
                // Both mode types share one callback, and the data differs only in its item list:
                // channels for MOBILE_FIRST, extraItems for MOBILE2, each with the server-type
                // flag and loginResponse.
                ChannelModeTwoSubview.ChannelModeTwoData cmTwoData;
                if (loginType == LoginType.LOGIN_PREFER_MOBILE_FIRST_PAGE) {
                    cmTwoData = new ChannelModeTwoSubview.ChannelModeTwoData(data.channels,
                            LoginConfigResponse.ServerTypes.isEnabled(data.serverType),
                            data.loginResponse);
                } else {
                    cmTwoData = new ChannelModeTwoSubview.ChannelModeTwoData(data.extraItems,
                            LoginConfigResponse.ServerTypes.isEnabled(data.serverType),
                            data.loginResponse);
                }

                ChannelModeTwoSubview.ChannelModeTwoCallback cmTwoCallback = new ChannelModeTwoSubview.ChannelModeTwoCallback() {
                    @Override
                    public void onLoginClick() {
                        // For MOBILE2 a login click does nothing.
                        if (loginType == LoginType.LOGIN_PREFER_MOBILE_FIRST_PAGE) {
                            presenter.finishPage();
                        }
                    }

                    @Override
                    public boolean isMobileValid() {
                        // For MOBILE2 this is always false, whatever the privacy state.
                        if (loginType == LoginType.LOGIN_PREFER_MOBILE2_FIRST_PAGE) {
                            return false;
                        }
                        return presenter.isPrivacyAgreed();
                    }

                    @Override
                    public void onMobileSubmit(String account) {
                        if (host.privacyCheckBox.isShown()) {
                            presenter.showMessage(account);
                        } else {
                            host.runAfterPrivacyAgreed(() -> presenter.showMessage(account), true);
                        }
                    }

                    @Override
                    public void onChannelIconBind(View v, LoginEntrance selectedEntrance) {
                        presenter.bindAccountItem(v, selectedEntrance);
                    }

                    @Override
                    public void onLoginWithMobile(String account) {
                        if (host.privacyCheckBox.isShown()) {
                            presenter.showWarning(account);
                        } else {
                            host.runAfterPrivacyAgreed(() -> presenter.showWarning(account), true);
                        }
                    }

                    @Override
                    public void showToast(String message) {
                        presenter.showToast(message);
                    }

                    @Override
                    public void onChannelItemBind(View v, TextView v2, LoginEntrance selectedEntrance) {
                        presenter.bindAccountRow(v, v2, selectedEntrance);
                    }

                    @Override
                    public void onChannelClick(final int pageIndex) {
                        // Index 10001 always switches at once; any other index, for example 5,
                        // switches at once only when the checkbox is shown and otherwise waits for
                        // privacy agreement.
                        if (10001 == pageIndex || host.privacyCheckBox.isShown()) {
                            presenter.setPageIndex(pageIndex);
                        } else {
                            // Uses the one-argument form of runAfterPrivacyAgreed, unlike the
                            // mobile submit handlers, which pass true.
                            host.runAfterPrivacyAgreed(() -> presenter.setPageIndex(pageIndex));
                        }
                    }
                };
                // MOBILE_FIRST gets the mode-two view and MOBILE2 the mode-one view; both take the
                // same data and callback types.
                if (loginType == LoginType.LOGIN_PREFER_MOBILE_FIRST_PAGE) {
                    subView = new ChannelModeTwoSubview(host.activity, cmTwoData, cmTwoCallback);
                } else {
                    subView = new ChannelModeOneSubview(host.activity, cmTwoData, cmTwoCallback);
                }
                break;
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                // Both one-pass types share this view, fed with data.oneKeyToken.
                subView = new OnePassLoginView(host.activity, data.oneKeyToken, new OnePassLoginView.OnePassCallback() {
                    @Override
                    public void onLogin(String account) {
                        presenter.openUrl(account);
                    }

                    @Override
                    public void showAccountIcon(ImageView imageView) {
                        // Passes the fixed index 7 to setAvatarImage instead of the page's own
                        // index.
                        presenter.setAvatarImage(imageView, 7);
                    }

                    @Override
                    public void onRuleChanged(boolean checked) {
                        presenter.setPrivacyChecked(checked);
                    }

                    @Override
                    public void onServiceClick() {
                        presenter.showPrivacyRule();
                    }

                    @Override
                    public void onPrivacyClick() {
                        presenter.navigateToRegister();
                    }

                    @Override
                    public void onBindChannel(String accountRecord) {
                        presenter.showAlertMessage(accountRecord);
                    }

                    @Override
                    public void showToast(String message) {
                        presenter.showToast(message);
                    }

                    @Override
                    public void onOtherChannel() {
                        host.switchMobileLogin();
                    }
                });
                break;
            // The braces scope this case's locals, so names such as callback and config can be
            // declared again in later cases without a clash.
            case LOGIN_MORE_CHANNEL_SECOND_PAGE: {
                LoginEntrance.PresentPages pages = data.loginResponse;
                // Stays null when loginResponse is null, and the null list is passed on into
                // EntranceData.
                ArrayList<LoginEntrance> entrances = null;
                if (pages != null) {
                    entrances = pages.getSecondPageEntrances();
                }
                MoreChannelSubview.EntranceData entranceData = new MoreChannelSubview.EntranceData(MoreChannelSubview.EntranceMode.LOGIN, entrances);
                MoreChannelSubview.MoreChannelCallback callback = new MoreChannelSubview.MoreChannelCallback() {
                    @Override
                    public void onItemBind(View itemView, TextView tvCount, LoginEntrance entrance) {
                        presenter.bindAccountView(itemView, tvCount, entrance);
                    }

                    @Override
                    public void onItemClick(final int index) {
                        // Same rule as the mode-two channel click: 10001 is never gated, and other
                        // indexes wait for privacy agreement while the checkbox is hidden.
                        if (10001 == index) {
                            presenter.setPageIndex(index);
                        } else if (host.privacyCheckBox.isShown()) {
                            presenter.setPageIndex(index);
                        } else {
                            host.runAfterPrivacyAgreed(() -> presenter.setPageIndex(index));
                        }
                    }
                };
                subView = new MoreChannelSubview(host.activity, entranceData, callback);
                break;
            }
            case LOGIN_URS_CHANNEL:
                // The params take true and the user hint from data; none of the callbacks below
                // are gated on privacy.
                subView = new UrsLoginSubView(host.activity,
                        new UrsLoginSubView.UrsLoginParams(true, data.userHint)
                        , new UrsLoginSubView.UrsLoginCallback() {
                    @Override
                    public void register() {
                        presenter.onLoginSuccess();
                    }

                    @Override
                    public void login(String email, String password, UrsLoginSubView.LoginFailureCallback loginFailureCallback) {
                        // Hands the credentials and the view's failure callback to the presenter
                        // in one call.
                        presenter.showDialogWithCallback(email, password, loginFailureCallback);
                    }

                    @Override
                    public void showToast(String message) {
                        presenter.showToast(message);
                    }

                    @Override
                    public void forgotPassword() {
                        presenter.clearAccounts();
                    }
                });
                break;
            case LOGIN_QRCODE_LOGIN:
                // Passes null as the second constructor argument.
                subView = new QrCodeLoginView(host.activity, null, new QrCodeLoginView.QrCodeLoginListener() {
                    @Override
                    public void setCallback(QrLoginActivity.QrLoginHandler handler) {
                        presenter.onLoginResult(handler);
                    }

                    @Override
                    public void onRetry() {
                        presenter.retryQrLogin();
                    }

                    @Override
                    public boolean canRetry() {
                        // Retry is offered only when the host has a back button and it is VISIBLE;
                        // a null button means no retry.
                        return host.backButton != null && host.backButton.getVisibility() == View.VISIBLE;
                    }

                    @Override
                    public void onCancel() {
                        // Reads loginResponse without a null check; a single-page response returns
                        // to the first channel page with both flags true, and any other response
                        // goes to mobile login.
                        if (data.loginResponse.singlePage) {
                            host.switchLoginType(LoginType.LOGIN_MORE_CHANNEL_FIRST_PAGE, true, true);
                        } else {
                            host.switchMobileLogin();
                        }
                    }
                });
                break;
            case LOGIN_MOBILE2_VERIFY: {
                // Built from the cloud login type in LoginContext and the host's account, with the
                // flags false and true.
                AbstractLoginSubview.SubviewConfig config = new AbstractLoginSubview.SubviewConfig(LoginContext.getInstance().getCloudLoginType(), host.account, false, true);
                AbstractLoginSubview.SubviewListener subviewListener = new AbstractLoginSubview.SubviewListener() {
                    @Override
                    public void onSelectItem(MobileSmsLoginView.SendCodeResultCallback callback) {
                        // Without a host account callback, verify results and send-code messages
                        // are dropped.
                        if (host.accountCallback != null) {
                            host.accountCallback.onVerifyResult(callback);
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        if (host.accountCallback != null) {
                            host.accountCallback.onSendCode(message);
                        }
                    }
                    @Override
                    public void onSelectIndex(int position) {

                    }

                    @Override
                    public void showToast(String text) {
                        presenter.showToast(text);
                    }
                };
                subView = new Mobile2SmsLoginView(host.activity, config, subviewListener);
                break;
            }
            case LOGIN_DOUYIN_MIGRATE: {
                ServerException.ChannelMigrateInfo channelMigrateInfo = LoginContext.getInstance().getChannelMigrationInfo();
                // The migration channel list is copied into an array; toArray with a zero-length
                // array allocates one of the list's size.
                DouyinMigrateView.AccountList accounts = new DouyinMigrateView.AccountList((ServerException.ChannelMigrateInfo.ChannelLoginItem[]) channelMigrateInfo.loginChannels.toArray(new ServerException.ChannelMigrateInfo.ChannelLoginItem[0]));
                DouyinMigrateView.DouyinMigrateLoginListener loginListener = new DouyinMigrateView.DouyinMigrateLoginListener() {
                    @Override
                    public void onPrivacyClick(String url) {
                        presenter.showAlertMessage(url);
                    }

                    @Override
                    public void onMigrateConfirm() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // With no migrate listener on the host, confirming does nothing.
                                if (host.migrateInfo != null) {
                                    // Always passes the literal "douyin", whereas the cloud
                                    // migrate page passes the selected item's channel.
                                    host.migrateInfo.onToken("douyin");
                                }
                            }
                        };
                        if (host.privacyCheckBox.isShown()) {
                            runnable.run();
                        } else {
                            host.runAfterPrivacyAgreed(runnable);
                        }
                    }

                    @Override
                    public void onOtherLogin() {
                        if (presenter.isActive()) {
                            return;
                        }
                        // Leaves via back navigation instead of refreshLoginType.
                        host.onBackPressed();
                    }

                    @Override
                    public void showToast(String message) {
                        presenter.showToast(message);
                    }
                };
                subView = new DouyinMigrateView(host.activity, accounts, loginListener);
                break;
            }
            case LOGIN_DOUYIN_CLOUD_MIGRATE: {
                ServerException.ChannelMigrateInfo channelMigrateInfo = LoginContext.getInstance().getChannelMigrationInfo();
                DouyinCloudMigrateView.AccountList accounts = new DouyinCloudMigrateView.AccountList((ServerException.ChannelMigrateInfo.ChannelLoginItem[]) channelMigrateInfo.loginChannels.toArray(new ServerException.ChannelMigrateInfo.ChannelLoginItem[0]));
                DouyinCloudMigrateView.DouyinMigrateListener loginListener = new DouyinCloudMigrateView.DouyinMigrateListener() {
                    @Override
                    public void onAccountSelected(ServerException.ChannelMigrateInfo.ChannelLoginItem item) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (host.migrateInfo != null) {
                                    // The selected item is captured, so its channel is read only
                                    // when the deferred action runs.
                                    host.migrateInfo.onToken(item.loginChannel);
                                }
                            }
                        };
                        if (host.privacyCheckBox.isShown()) {
                            runnable.run();
                        } else {
                            // The only migrate action that passes true to runAfterPrivacyAgreed.
                            host.runAfterPrivacyAgreed(runnable, true);
                        }
                    }

                    @Override
                    public void onPrivacyClick(String url) {
                        presenter.showAlertMessage(url);
                    }

                    @Override
                    public void onOtherLogin() {
                        if (presenter.isActive()) {
                            return;
                        }
                        host.onBackPressed();
                    }

                    @Override
                    public void showToast(String message) {
                        presenter.showToast(message);
                    }
                };
                subView = new DouyinCloudMigrateView(host.activity, accounts, loginListener);
                break;
            }
            case LOGIN_DOUYIN: {
                // Worked cases: auth disabled gives show=true, highlight=false; auth enabled with
                // noneEnabled true gives both true; auth enabled with noneEnabled false gives both
                // false. Highlight can only be true when show is true.
                boolean showMobileLogin = !data.isAuthEnabled() || data.loginResponse.special.noneEnabled();
                boolean highlightPhoneLogin = data.isAuthEnabled() && data.loginResponse.special.noneEnabled();
                DouyinLoginView.LoginConfig config = new DouyinLoginView.LoginConfig(showMobileLogin, highlightPhoneLogin);
                DouyinLoginView.LoginListener callback = new DouyinLoginView.LoginListener() {
                    @Override
                    public void onLogin() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Goes to the fixed page index 21, gated on privacy like the other
                                // actions.
                                presenter.setPageIndex(21);
                            }
                        };
                        if (host.privacyCheckBox.isShown()) {
                            runnable.run();
                        } else {
                            host.runAfterPrivacyAgreed(runnable);
                        }
                    }

                    @Override
                    public void onMobileLogin() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The mobile-login action calls presenter.onLoginFailed, gated the
                                // same way.
                                presenter.onLoginFailed();
                            }
                        };
                        if (host.privacyCheckBox.isShown()) {
                            runnable.run();
                        } else {
                            host.runAfterPrivacyAgreed(runnable);
                        }
                    }

                    @Override
                    public void onOtherLogin() {
                        if (presenter.isActive()) {
                            return;
                        }
                        // Uses showDefaultLoginPage, while the cloud and mini pages use
                        // showResolvedDefaultLogin.
                        host.showDefaultLoginPage();
                    }
                };
                subView = new DouyinLoginView(host.activity, config, callback);
                break;
            }
            case LOGIN_DOUYIN_CLOUD: {
                // The config flag is the inverse of data.isAuthEnabled().
                DouyinCloudLoginView.CloudLoginConfig config = new DouyinCloudLoginView.CloudLoginConfig(!data.isAuthEnabled());
                DouyinCloudLoginView.CloudLoginListener callback = new DouyinCloudLoginView.CloudLoginListener() {
                    @Override
                    public void onLogin() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The login action calls presenter.onLoginFailed once the privacy
                                // gate passes.
                                presenter.onLoginFailed();
                            }
                        };
                        if (host.privacyCheckBox.isShown()) {
                            runnable.run();
                        } else {
                            host.runAfterPrivacyAgreed(runnable);
                        }
                    }

                    @Override
                    public void onOtherLogin() {
                        if (presenter.isActive()) {
                            return;
                        }
                        host.showResolvedDefaultLogin();
                    }
                };
                subView = new DouyinCloudLoginView(host.activity, config, callback);
                break;
            }
            case LOGIN_DOUYIN_MINI: {
                DouyinMiniLoginView.MiniLoginConfig loginConfig = new DouyinMiniLoginView.MiniLoginConfig(!data.isAuthEnabled());
                DouyinMiniLoginView.MiniLoginListener callback = new DouyinMiniLoginView.MiniLoginListener() {
                    @Override
                    public void onLogin() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Login here calls presenter.restoreState behind the same privacy
                                // gate.
                                presenter.restoreState();
                            }
                        };
                        if (host.privacyCheckBox.isShown()) {
                            runnable.run();
                        } else {
                            host.runAfterPrivacyAgreed(runnable);
                        }
                    }

                    @Override
                    public void onOtherLogin() {
                        if (presenter.isActive()) {
                            return;
                        }
                        host.showResolvedDefaultLogin();
                    }
                };
                subView = new DouyinMiniLoginView(host.activity, loginConfig, callback);
                break;
            }
            // Fallback for every unlisted type: the first-page entrances of loginResponse with the
            // same click rules as the second page.
            default:
                LoginEntrance.PresentPages firstPages = data.loginResponse;
                ArrayList<LoginEntrance> entrancesFirst = null;
                if (firstPages != null) {
                    // Null when loginResponse is null; the view then gets a null entrance list.
                    entrancesFirst = firstPages.getFirstPageEntrances();
                }
                MoreChannelSubview.EntranceData entranceFirstData = new MoreChannelSubview.EntranceData(MoreChannelSubview.EntranceMode.LOGIN, entrancesFirst);
                MoreChannelSubview.MoreChannelCallback callbackFirst = new MoreChannelSubview.MoreChannelCallback() {
                    @Override
                    public void onItemBind(View itemView, TextView tvCount, LoginEntrance entrance) {
                        presenter.bindAccountView(itemView, tvCount, entrance);
                    }

                    @Override
                    public void onItemClick(final int index) {
                        // 10001 bypasses the privacy gate, as on the second page.
                        if (10001 == index) {
                            presenter.setPageIndex(index);
                        } else if (host.privacyCheckBox.isShown()) {
                            presenter.setPageIndex(index);
                        } else {
                            host.runAfterPrivacyAgreed(() -> presenter.setPageIndex(index));
                        }
                    }
                };
                subView = new MoreChannelSubview(host.activity, entranceFirstData, callbackFirst);
                break;
        }
        return subView;
    }
}
