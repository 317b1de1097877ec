/*
 * Hosts the login screen. It picks which login page to show from server flags, the saved account
 * list and a one-key token, shows that page through a page factory, and records it on a page stack
 * that drives back navigation. A privacy-agreement row sits under the pages and is hidden or shown
 * per page type. When the server flag is set, a tip popup follows the row's on-screen state on
 * every layout pass. Actions that need agreement go through checkPrivacyThen, which may run them
 * at once or only after a confirm dialog is agreed. Call release when the screen goes away.
 */
package com.netease.mpay.view.content.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.task.LoginPrivacyDialog;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.UserLoginSubview;
import com.netease.mpay.view.widget.AgreementCheckBox;
import com.netease.mpay.view.widget.PrivacyTipPopup;
import com.netease.mpay.widget.AgeTips;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.TextSpanUtils;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class LoginContentView extends BaseContent {

    /**
     * Creates and shows page views by LoginType index; its getCurrentPage is what the back and
     * blocking checks query.
     */
    private final LoginPageFactory subViewManager = new LoginPageFactory(this);
    /**
     * History of shown login types; whether it is at its root decides back-button visibility when
     * popping and what isLoginPending returns.
     */
    private final PageStack loginState = new PageStack();

    AgreementCheckBox privacyCheckBox;
    /**
     * Set from the server flag in bindViews before initPrivacyView runs, since initPrivacyView
     * only builds the tip popup when this is true.
     */
    private boolean privacyRequired;
    private View privacyContainer;
    private PrivacyTipPopup privacyTip;
    /**
     * Kept so release can unregister it from the privacy row's view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Phone number and callback stored by showMobile2Verify just before it switches to the verify
     * page.
     */
    String account;
    VerifyListener accountCallback;
    /**
     * Stored by both migrate entry points before their page is shown.
     */
    TokenListener migrateInfo;

    public LoginContentView(Activity ctx, LoginParams params, LoginCallback listener, AgeTips.AgeTipsConfig ageTipsConfig) {
        super(ctx, params, listener, R.layout.netease_mpay__login, ageTipsConfig);
    }

    /**
     * Server "first" flags win in a fixed order: douyinFirst, then douyinCloudFirst,
     * douyinMiniFirst and qrCodeFirst. The first true one decides; with none set, the choice falls
     * to resolveDefaultLoginType. Example: douyinCloudFirst and qrCodeFirst both true gives
     * LOGIN_DOUYIN_CLOUD.
     */
    private LoginType resolveLoginType() {
        LoginParams params = ((LoginParams) data);
        if (params.loginResponse.special.douyinFirst) {
            return LoginType.LOGIN_DOUYIN;
        }
        if (params.loginResponse.special.douyinCloudFirst) {
            return LoginType.LOGIN_DOUYIN_CLOUD;
        }
        if (params.loginResponse.special.douyinMiniFirst) {
            return LoginType.LOGIN_DOUYIN_MINI;
        }

        if (params.loginResponse.special.qrCodeFirst) {
            return LoginType.LOGIN_QRCODE_LOGIN;
        }

        return resolveDefaultLoginType();
    }

    private LoginType resolveDefaultLoginType() {
        LoginParams params = ((LoginParams) data);
        // A single-page response always uses the combined channel page, regardless of its
        // entrances.
        if (params.loginResponse.singlePage) {
            return LoginType.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }

        ArrayList<LoginEntrance> firstPageEntrances = params.loginResponse.getFirstPageEntrances();
        LoginEntrance singleFirstEntrance = null;
        // A single entrance counts only when there is exactly one page and the first page holds
        // exactly one entrance. Otherwise singleFirstEntrance stays null and all five type checks
        // below are skipped.
        if (1 == ((LoginParams) data).loginResponse.pages.size() && null != firstPageEntrances && 1 == firstPageEntrances.size()) {
            singleFirstEntrance = firstPageEntrances.get(0);
        }

        // Example: one page whose only entrance has type 7 gives LOGIN_MOBILE_ONE_PASS when a
        // one-key token is held, else LOGIN_MOBILE_CHANNEL.
        if (null != singleFirstEntrance && 7 == singleFirstEntrance.type) {
            return ((LoginParams) data).oneKeyToken != null ? LoginType.LOGIN_MOBILE_ONE_PASS : LoginType.LOGIN_MOBILE_CHANNEL;
        }
        if (null != singleFirstEntrance && 14 == singleFirstEntrance.type) {
            return LoginType.LOGIN_MOBILE2_CHANNEL;
        }
        if (null != singleFirstEntrance && 1 == singleFirstEntrance.type) {
            return LoginType.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }
        if (null != singleFirstEntrance && 30 == singleFirstEntrance.type) {
            return LoginType.LOGIN_DOUYIN_CLOUD;
        }
        if (null != singleFirstEntrance && 31 == singleFirstEntrance.type) {
            return LoginType.LOGIN_DOUYIN_MINI;
        }

        // With no matching single entrance, a shown type-7 entrance picks the mobile-first page.
        // The one-pass variant is chosen only while the page stack has no current entry and a
        // token exists.
        if (((LoginParams) data).loginResponse.isEntranceShown(this.activity, 7)) {
            return (null == loginState.current && ((LoginParams) data).oneKeyToken != null) ?
                    LoginType.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE :
                    LoginType.LOGIN_PREFER_MOBILE_FIRST_PAGE;
        }

        if (((LoginParams) data).loginResponse.isEntranceShown(this.activity, 14)) {
            return LoginType.LOGIN_PREFER_MOBILE2_FIRST_PAGE;
        }
        // Fallback when no rule above matches, including a single entrance whose type is none of
        // the five listed.
        return LoginType.LOGIN_MORE_CHANNEL_FIRST_PAGE;
    }

    /**
     * Built from the current field values on each call, so it reflects any later setUserInfo call.
     */
    UserLoginSubview.UserLoginData createSubViewParams() {
        return new UserLoginSubview.UserLoginData(
                ((LoginParams) data).defaultAccount,
                ((LoginParams) data).accountList,
                !((LoginParams) data).loginResponse.isEmptyPresent());
    }


    private void initPrivacyView() {
        privacyContainer = this.activity.findViewById(R.id.netease_mpay__privacy_checkbox_content);

        // Tapping the row or its text flips the checkbox and reports the new state to the
        // listener.
        DebouncedClickListener checkboxListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                privacyCheckBox.setShown(!privacyCheckBox.isShown());
                notifyPrivacyChecked(privacyCheckBox.isShown());
            }
        };

        privacyContainer.setOnClickListener(checkboxListener);

        TextView privacyRuleView = privacyContainer.findViewById(R.id.netease_mpay__privacy_rule);
        privacyRuleView.setOnClickListener(checkboxListener);
        // A highlight color of 0 is transparent, so tapping the clickable rule span leaves no
        // colored flash.
        privacyRuleView.setHighlightColor(0);

        // Plain mode: no service-rule link and no trailing period, using the non-check link color.
        setPrivacyText(privacyRuleView, false, false, null);
        adjustTextViewWidth(privacyRuleView);

        View selectedView = privacyContainer.findViewById(R.id.netease_mpay__rule_selected);
        View unselectedView = privacyContainer.findViewById(R.id.netease_mpay__rule_unselected);

        // Starts in the server-given default state; toggles made on the checkbox views themselves
        // are reported the same way as row taps.
        privacyCheckBox = new AgreementCheckBox(selectedView, unselectedView, ((LoginParams) data).ruleSelectedDefault)
                .setToggleListener(new AgreementCheckBox.OnToggleListener() {
                    @Override
                    public void onToggle(boolean shown) {
                        notifyPrivacyChecked(shown);
                    }
                });

        if (privacyRequired) {
            privacyTip = new PrivacyTipPopup(activity, privacyRuleView);

            // Runs on every layout pass. The tip shows only while the row is on screen and still
            // unchecked, and is dismissed otherwise, for example when a page hides the row or the
            // box gets checked.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Guards against callbacks arriving after release has nulled privacyTip.
                    if (privacyContainer == null || privacyCheckBox == null || privacyTip == null) return;
                    if (ViewUtils.isViewVisibleOnScreen(privacyContainer) && !privacyCheckBox.isShown()) {
                        Logger2.d("LoginLayout renderLayout mLoginPrivacyTip.show();");
                        privacyTip.showPopup();
                    } else {
                        Logger2.d("LoginLayout renderLayout mLoginPrivacyTip.dismiss();");
                        privacyTip.dismissPopup();
                    }
                }
            };

            privacyContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        }
    }

    @Override
    protected void bindViews() {
        // Back starts hidden. The privacy flag must be read before initPrivacyView, because that
        // method checks privacyRequired to decide whether to create the tip popup.
        setBackVisible(false);
        privacyRequired = LoginTypeUtil.ServerFlagChecker.isOpen(((LoginParams) data).appId);
        initPrivacyView();
        // In this mode a mock entry is pushed before the first real page, so backing out of the
        // first page makes it current and onBackPressed sends a cancel result instead of showing a
        // page.
        if (((LoginParams) data).outAuthMock) {
            loginState.push(LoginType.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK, true);
            switchLoginType(resolveLoginType(), true, true);
        } else {
            // With no saved accounts the resolved page is used. With accounts, the QR page is
            // chosen only when online, mode 17 is enabled and the only saved account has login
            // type 17; otherwise the saved-account page is used. Back stays hidden for this first
            // page.
            switchLoginType(
                    ((LoginParams) data).isAccountListEmpty() ?
                            resolveLoginType() :
                            ConnectionChecker.isConnected() &&
                                    LoginContext.getInstance().isModeEnabled(17) &&
                                    ((LoginParams) data).hasSingleQrcodeAccount() ? LoginType.LOGIN_QRCODE_LOGIN :
                                    LoginType.LOGIN_WITH_USER,
                    false, true);
        }
    }

    public boolean isLoginPending() {
        return !loginState.isRoot();
    }

    /**
     * Back is ignored while isCurrentSubViewBlocking is true. Otherwise the top entry is popped
     * and the new current type is shown, with back visible unless the stack is at its root.
     */
    public void onBackPressed() {
        if (isCurrentSubViewBlocking()) {
            return;
        }

        loginState.pop();
        if (loginState.current == LoginType.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK) {
            ((LoginCallback) listener).startActivityIntent(new CancelActivityResult());
        } else {
            showLoginType(loginState.current, !loginState.isRoot());
        }
    }

    public boolean isPrivacyChecked() {
        return privacyCheckBox.isShown();
    }

    public boolean isWithUserLogin() {
        return loginState.current == LoginType.LOGIN_WITH_USER;
    }

    public boolean isQrcodeLogin() {
        return loginState.current == LoginType.LOGIN_QRCODE_LOGIN;
    }

    /**
     * Returns the current page's isDismissible value, or false when no page is current;
     * onBackPressed drops the back press while this is true.
     */
    public boolean isCurrentSubViewBlocking() {
        SubView v = subViewManager.getCurrentPage();
        if (null != v) {
            return v.isDismissible();
        }
        return false;
    }

    /**
     * Returns the current page's isBlocking value, or false when no page is current.
     */
    public boolean isCurrentSubViewVisible() {
        SubView v = subViewManager.getCurrentPage();
        if (null != v) {
            return v.isBlocking();
        }
        return false;
    }

    /**
     * Acts only when the saved-account page is a UserLoginSubview. If the account list has become
     * empty, it resets to the resolved first page; otherwise it reloads the page with fresh
     * account data.
     */
    public void showUserLoginPage() {
        SubView v = subViewManager.getPage(LoginType.LOGIN_WITH_USER.getIndex());
        if (v instanceof UserLoginSubview) {
            if (((LoginParams) data).isAccountListEmpty()) {
                resetLoginState();
            } else {
                UserLoginSubview login = (UserLoginSubview) v;
                login.setData(createSubViewParams());
                login.refresh();
            }
        }
    }

    public void hideSubView() {
        subViewManager.hidePages();
    }

    /**
     * The back state is captured before the pop so the replacement keeps it. A popped QR or
     * one-pass first page becomes the plain mobile-first page, and a popped one-pass page becomes
     * the mobile channel page.
     */
    public void switchMobileLogin() {
        boolean pushed = !loginState.isRoot();
        LoginType current = loginState.pop();
        if (LoginType.LOGIN_QRCODE_LOGIN == current || LoginType.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE == current) {
            switchLoginType(LoginType.LOGIN_PREFER_MOBILE_FIRST_PAGE, pushed, true);
        } else if (LoginType.LOGIN_MOBILE_ONE_PASS == current) {
            switchLoginType(LoginType.LOGIN_MOBILE_CHANNEL, pushed, true);
        }
    }

    public void showMoreChannelSecondPage() {
        switchLoginType(LoginType.LOGIN_MORE_CHANNEL_SECOND_PAGE, true, true);
    }

    public void refreshLoginType() {
        switchLoginType(resolveLoginType(), true, true);
    }

    /**
     * Clears the history so the resolved page becomes the first entry, shown without a back
     * button.
     */
    public void resetLoginState() {
        loginState.clear();
        switchLoginType(resolveLoginType(), false, true);
    }

    /**
     * Of the special flags, only douyinCloudFirst is honored here; the other "first" flags that
     * resolveLoginType checks are ignored.
     */
    public void showDefaultLoginPage() {
        if (((LoginParams) data).loginResponse.special.douyinCloudFirst) {
            switchLoginType(LoginType.LOGIN_DOUYIN_CLOUD, true, true);
        } else {
            switchLoginType(resolveDefaultLoginType(), true, true);
        }
    }

    public void showResolvedDefaultLogin() {
        switchLoginType(resolveDefaultLoginType(), true, true);
    }

    /**
     * A null type is ignored. Otherwise the page is shown by its ordinal index, then back, close
     * and privacy-row visibility are set for that type.
     */
    private void showLoginType(LoginType type, boolean backVisible) {
        if (null != type) {
            subViewManager.showPage(type.getIndex());
            updateViewsForType(type, backVisible);
        }
    }

    /**
     * Builds the agreement sentence: a register or normal prefix, then the server rule text or a
     * default text, made clickable to open the privacy rule. Check mode switches the link color
     * and ends the sentence with a period; check plus register mode also adds a service-rule link.
     */
    private void setPrivacyText(TextView textView, boolean checkMode, boolean registerMode, RetryListener retryListener) {
        int color = ViewUtils.resolveColor(activity, checkMode ? R.color.netease_mpay__font_h5 : R.color.netease_mpay__font_h13, true);
        ArrayList<TextSpanUtils.ClickSpanItem> spanItems = new ArrayList<>();
        StringBuilder rules = new StringBuilder(registerMode ? PluginFacade.getText(activity, R.string.netease_mpay__mobile_register_privacy_agreed) : PluginFacade.getText(activity, R.string.netease_mpay__privacy_agreed));
        // Span offsets are taken from the builder length. For example, a 6-character prefix
        // followed by 8 characters of rule text gives a rule span from 6 to 14.
        int ruleStart = rules.length();
        String openRuleText = ((LoginParams) data).ruleText;
        rules.append(TextUtils.isEmpty(openRuleText) ? PluginFacade.getText(activity, R.string.netease_mpay__privacy_rule_text) : openRuleText);
        spanItems.add(new TextSpanUtils.ClickSpanItem(ruleStart, rules.length(), color, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((LoginCallback) listener).showPrivacyRule();
            }
        }));
        // The service link asks the listener to open registration, or calls the retry listener
        // instead when one was given.
        if (checkMode && registerMode) {
            rules.append(PluginFacade.getText(activity, R.string.netease_mpay__and2));
            int serviceStart = rules.length();
            rules.append(PluginFacade.getText(activity, R.string.netease_mpay__service_rule_text));
            spanItems.add(new TextSpanUtils.ClickSpanItem(serviceStart, rules.length(), color, new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (null == retryListener) {
                        ((LoginCallback) listener).navigateToRegister();
                    } else {
                        retryListener.onRetry();
                    }
                }
            }));
        }

        if (checkMode) {
            rules.append(PluginFacade.getText(activity, R.string.netease_mpay__period));
        }
        TextSpanUtils.setSpannableText(textView, rules.toString(), spanItems);
    }

    /**
     * The callback is stored before switching. updateViewsForType hides both the close button and
     * the privacy row for this page, and back is hidden too.
     */
    public void showDouyinMigrate(TokenListener callback) {
        migrateInfo = callback;
        switchLoginType(LoginType.LOGIN_DOUYIN_MIGRATE, false, false);
    }

    private void notifyPrivacyChecked(boolean isPrivacyChecked) {
        ((LoginCallback) this.listener).setPrivacyChecked(isPrivacyChecked);
    }

    /**
     * After the base release it dismisses and drops the tip, unregisters the layout listener from
     * the privacy row, and hides the current page.
     */
    @Override
    public void release() {
        super.release();
        if (null != privacyTip) {
            privacyTip.dismissPopup();
            privacyTip = null;
        }

        if (null != layoutListener && null != privacyContainer) {
            privacyContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }

        SubView v = subViewManager.getCurrentPage();
        if (null != v) {
            v.hide();
        }

    }

    /**
     * Waits for the first layout that gives the view a positive width, then removes itself so it
     * runs once. If the measured text is wider than the view, the view is widened to that width.
     * Example: width 300 with text measuring 340.7 sets the width to 340, since the cast drops the
     * fraction.
     */
    private static void adjustTextViewWidth(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int w = textView.getWidth();
                        if (w <= 0) return;
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        float textWidth = textView.getPaint().measureText(textView.getText().toString());
                        Logger2.d("textViewOverFlowed origin: " + w + " " + textWidth);
                        if (w < textWidth) {
                            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                            layoutParams.width = (int) textWidth;
                            Logger2.d("textViewOverFlowed new: " + layoutParams.width);
                            textView.setLayoutParams(layoutParams);
                        }
                    }
                }
        );
    }

    /**
     * The privacy row shows only for types outside the listed cases. LOGIN_DOUYIN_MIGRATE also
     * hides the close button.
     */
    private void updateViewsForType(LoginType type, boolean backVisible) {
        setBackVisible(backVisible);
        switch (type) {
            case LOGIN_WITH_USER:
            case LOGIN_URS_CHANNEL:
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
            case LOGIN_QRCODE_LOGIN:
            case LOGIN_DOUYIN_CLOUD_MIGRATE:
            case LOGIN_MOBILE2_VERIFY:
                setCloseVisible(true);
                privacyContainer.setVisibility(View.GONE);
                break;
            case LOGIN_DOUYIN_MIGRATE:
                setCloseVisible(false);
                privacyContainer.setVisibility(View.GONE);
                break;
            default:
                setCloseVisible(true);
                privacyContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the page first, then records the type on the page stack, passing reset through to
     * push.
     */
    void switchLoginType(LoginType type, boolean backVisible, boolean reset) {
        showLoginType(type, backVisible);
        loginState.push(type, reset);
    }

    /**
     * Same flow as showDouyinMigrate, but this page keeps its close button.
     */
    public void showDouyinCloudMigrate(TokenListener callback) {
        migrateInfo = callback;
        switchLoginType(LoginType.LOGIN_DOUYIN_CLOUD_MIGRATE, false, false);
    }

    public void showMobile2Verify(String phone, VerifyListener callback) {
        account = phone;
        accountCallback = callback;
        switchLoginType(LoginType.LOGIN_MOBILE2_VERIFY, true, true);
    }

    /**
     * Saves the token, then swaps the popped top page for its one-pass variant, keeping the back
     * state captured before the pop. The mobile-first page becomes the one-pass first page, and
     * the mobile channel page becomes the one-pass page.
     */
    public void onMobileCredentials(String token, String from, String vendor) {
        ((LoginParams) data).setOneKeyToken(token, from, vendor);

        boolean pushed = !loginState.isRoot();
        LoginType current = loginState.pop();
        if (LoginType.LOGIN_PREFER_MOBILE_FIRST_PAGE == current) {
            switchLoginType(LoginType.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE, pushed, true);
        } else if (LoginType.LOGIN_MOBILE_CHANNEL == current) {
            switchLoginType(LoginType.LOGIN_MOBILE_ONE_PASS, pushed, true);
        }
    }

    public void runAfterPrivacyAgreed(Runnable runnable) {
        checkPrivacyThen(runnable, false, false, null);
    }

    /**
     * With skipConfirm true and the privacy flag set, the action runs without a dialog.
     */
    void runAfterPrivacyAgreed(Runnable runnable, boolean skipConfirm) {
        checkPrivacyThen(runnable, skipConfirm, false, null);
    }

    /**
     * When the privacy flag is set and skipConfirm is false, a dialog is shown whose text
     * setPrivacyText builds in check mode. Agreeing checks the box, reports it and then runs the
     * action; refusing does nothing, so the action does not run.
     */
    public void checkPrivacyThen(Runnable runnable, boolean skipConfirm, boolean mobileRegisterMode, RetryListener retryListener) {
        if (!privacyRequired) {
            ((LoginCallback) this.listener).showToast(PluginFacade.getText(this.activity, R.string.netease_mpay__agree_rule_to_login));
            return;
        }
        if (skipConfirm) {
            runnable.run();
            return;
        }

        LoginPrivacyDialog dialog = new LoginPrivacyDialog(this.activity, new LoginPrivacyDialog.PrivacyDialogListener() {

            @Override
            public void onRefuse() {
            }

            @Override
            public void onAgree() {
                privacyCheckBox.setShown(true);
                notifyPrivacyChecked(true);
                runnable.run();
            }

            @Override
            public void onMessageViewReady(TextView textView) {
                setPrivacyText(textView, true, mobileRegisterMode, retryListener);
            }
        });
        dialog.show();
    }
}
