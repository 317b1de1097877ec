/*
 * Drives a login panel that shows one stored account and lets the user confirm login with it,
 * switch to another channel, or open the agreement texts. initView runs on the first show: it
 * fills the account row, wires the buttons and builds the agreement line, and every later show
 * unticks the agreement box again. The confirm button logs in at once only when the box is ticked.
 * Otherwise requireAgreement shows a toast or, when the login type asks for the privacy flow, a
 * dialog whose agree action ticks the box and then logs in. All user actions go out through the
 * OnePassCallback passed as listener.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.WebLinksHandler;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.task.LoginPrivacyDialog;
import com.netease.mpay.view.widget.AgreementCheckBox;
import com.netease.mpay.view.widget.PrivacyTipPopup;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.TextSpanUtils;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OnePassLoginView extends SubView {
    /**
     * Created only when showPrivacy is true. The layout listener in renderPrivacy shows and
     * dismisses it.
     */
    private PrivacyTipPopup privacyTip;
    private View privacyCheckboxContent;
    private AgreementCheckBox ruleCheckBox;
    /**
     * Set from the account's login type in each initView. It decides whether the tip popup is set
     * up and whether requireAgreement opens a dialog or only shows a toast.
     */
    private boolean showPrivacy;

    public OnePassLoginView(Activity activity, AccountInfo accountInfo, OnePassCallback listener) {
        // The panel stub is looked up in the activity and SubView inflates it. If the inflated
        // root is null, show does nothing.
        super(activity, activity.findViewById(R.id.netease_mpay__login_one_pass), accountInfo, listener);
    }

    @Override
    void initView() {
        // Without account data nothing is built and ruleCheckBox stays null. SubView runs initView
        // only on the first show, so a later setData does not build the panel either.
        if (data == null) {
            return;
        }

        showPrivacy = LoginTypeUtil.Privacy.shouldShow(((AccountInfo)data).loginType);

        View rlAccount = rootView.findViewById(R.id.netease_mpay__rl_account);
        View rlAccount2 = rootView.findViewById(R.id.netease_mpay__rl_account2);
        // There are two alternative account rows and only one is made visible. With token login
        // off, the row with an icon is used and the callback fills the icon; otherwise the plain
        // row is used.
        if (!LoginContext.getInstance().isTokenLoginEnabled()) {
            rlAccount.setVisibility(View.VISIBLE);
            rlAccount2.setVisibility(View.GONE);
            ImageView accountIcon = rlAccount.findViewById(R.id.netease_mpay__account_icon);
            ((OnePassCallback)listener).showAccountIcon(accountIcon);
            TextView account = rlAccount.findViewById(R.id.netease_mpay__account);
            account.setText(((AccountInfo)data).accountName);
        } else {
            rlAccount.setVisibility(View.GONE);
            rlAccount2.setVisibility(View.VISIBLE);
            TextView account = rlAccount2.findViewById(R.id.netease_mpay__account2);
            account.setText(((AccountInfo)data).accountName);
        }

        Button confirmButton = rootView.findViewById(R.id.netease_mpay__login);
        // Role-bind logins only change the label. The click still ends in onLogin with the account
        // name.
        confirmButton.setText(SdkContext.getInstance().isRoleBindLogin() ? R.string.netease_mpay__confirm_bind : R.string.netease_mpay__confirm_login);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Uses the box state as toggled through setShown. If it is ticked, login runs
                // directly; if not, requireAgreement gets the same login call as its follow-up.
                if (ruleCheckBox.isShown()) {
                    ((OnePassCallback)listener).onLogin(((AccountInfo)data).accountName);
                } else {
                    requireAgreement(() -> ((OnePassCallback)listener).onLogin(((AccountInfo)data).accountName));
                }
            }
        });

        TextView loginWithOtherChannel = rootView.findViewById(R.id.netease_mpay__login_with_other);
        loginWithOtherChannel.setText(SdkContext.getInstance().isRoleBindLogin() ? R.string.netease_mpay__bind_other_channel : R.string.netease_mpay__login_with_other_accounts);
        loginWithOtherChannel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((OnePassCallback)listener).onOtherChannel();
            }
        });

        renderPrivacy();
    }

    @Override
    public void show() {
        // super.show builds the view on the first call. The box is then unticked on every show, so
        // agreement must be given again each time the panel appears. The null check covers a panel
        // whose initView returned early.
        super.show();
        if (ruleCheckBox != null) {
            ruleCheckBox.setShown(false);
        }
    }

    private void renderPrivacy() {
        privacyCheckboxContent = rootView.findViewById(R.id.netease_mpay__privacy_checkbox_content);
        // One listener serves both the row and the label text. It flips the box and reports the
        // new state to the callback.
        DebouncedClickListener checkboxClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ruleCheckBox.setShown(!ruleCheckBox.isShown());
                onRuleSelected(ruleCheckBox.isShown());
            }
        };
        privacyCheckboxContent.setOnClickListener(checkboxClickListener);
        TextView ruleText = rootView.findViewById(R.id.netease_mpay__agree_rule);
        ruleText.setOnClickListener(checkboxClickListener);
        ruleText.setHighlightColor(Color.TRANSPARENT);
        // The inline label uses the normal link colour. The dialog version of the same text passes
        // highlight true.
        renderAgreement(ruleText, false);
        // Built after the click listeners, which read ruleCheckBox only when clicked. It starts
        // unticked, and toggles made directly on the box are reported through onRuleSelected as
        // well.
        ruleCheckBox = new AgreementCheckBox(rootView.findViewById(R.id.netease_mpay__rule_selected),
                rootView.findViewById(R.id.netease_mpay__rule_unselected), false)
                .setToggleListener(new AgreementCheckBox.OnToggleListener() {
                    @Override
                    public void onToggle(boolean newValue) {
                        onRuleSelected(newValue);
                    }
                });
        if (showPrivacy) {
            privacyTip = new PrivacyTipPopup(activity, ruleText);
            // Runs on every layout pass of the row, so the tip follows the panel's state. It shows
            // while the panel is visible and the box is unticked, and is dismissed otherwise, for
            // example after hide or once the box is ticked.
            privacyCheckboxContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rootView == null || ruleCheckBox == null || privacyTip == null) {
                        return;
                    }

                    if (rootView.getVisibility() == View.VISIBLE && !ruleCheckBox.isShown()) {
                        Logger2.d("OnePassLoginView renderLayout mLoginPrivacyTip.show();");
                        privacyTip.showPopup();
                    } else {
                        Logger2.d("OnePassLoginView renderLayout mLoginPrivacyTip.dismiss();");
                        privacyTip.dismissPopup();
                    }
                }
            });
        }
    }

    private void onRuleSelected(boolean isSelect) {
        ((OnePassCallback)listener).onRuleChanged(isSelect);
    }

    /**
     * Builds the agreement sentence piece by piece. Each link's start offset is taken before its
     * text is appended and its end offset after. For instance, if the opening text were 5
     * characters and channelName 3, the channel link would span offsets 5 to 8. The channel link
     * and its joining word appear only when channelName is non-empty; the two fixed links are
     * always added. highlight picks one colour for every link.
     */
    private void renderAgreement(TextView ruleDesc, boolean highlight) {
        int highLightColor = ViewUtils.resolveColor(activity, highlight ? R.color.netease_mpay__font_h5 : R.color.netease_mpay__font_h13, true);
        List<TextSpanUtils.ClickSpanItem> clickSpanItems = new ArrayList<>();
        StringBuilder ruleDescBuilder = new StringBuilder();
        ruleDescBuilder.append(PluginFacade.getText(activity, R.string.netease_mpay__privacy_agreed));

        if (!TextUtils.isEmpty(((AccountInfo)data).channelName)) {
            int beginPos = ruleDescBuilder.length();
            ruleDescBuilder.append(((AccountInfo)data).channelName);
            clickSpanItems.add(new TextSpanUtils.ClickSpanItem(beginPos, ruleDescBuilder.length(), highLightColor, new AgreementClickListener(AgreementClickListener.AGREEMENT_1)));
            ruleDescBuilder.append(PluginFacade.getText(activity, R.string.netease_mpay__ji));
        }

        int beginPos = ruleDescBuilder.length();
        ruleDescBuilder.append(PluginFacade.getText(activity, R.string.netease_mpay__privacy_rule_text));
        clickSpanItems.add(new TextSpanUtils.ClickSpanItem(beginPos, ruleDescBuilder.length(), highLightColor, new AgreementClickListener(AgreementClickListener.AGREEMENT_3)));

        ruleDescBuilder.append(PluginFacade.getText(activity, R.string.netease_mpay__ji));

        beginPos = ruleDescBuilder.length();
        ruleDescBuilder.append(PluginFacade.getText(activity, R.string.netease_mpay__service_rule_text));
        clickSpanItems.add(new TextSpanUtils.ClickSpanItem(beginPos, ruleDescBuilder.length(), highLightColor, new AgreementClickListener(AgreementClickListener.AGREEMENT_2)));
        TextSpanUtils.setSpannableText(ruleDesc, ruleDescBuilder.toString(), clickSpanItems);
    }

    /**
     * When the login type shows no privacy flow, only a toast appears and run is never called, so
     * the user must tick the box and press again. Otherwise a dialog shows the same agreement text
     * with highlighted links. Agreeing ticks the box, reports it and then runs the follow-up;
     * refusing does nothing.
     */
    private void requireAgreement(Runnable run) {
        if (!showPrivacy) {
            ((OnePassCallback)listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__agree_rule_to_login));
        } else {
            LoginPrivacyDialog loginPrivacyDialog = new LoginPrivacyDialog(activity, new LoginPrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onMessageViewReady(TextView messageView) {
                    renderAgreement(messageView, true);
                }

                @Override
                public void onAgree() {
                    ruleCheckBox.setShown(true);
                    onRuleSelected(true);
                    run.run();
                }

                @Override
                public void onRefuse() {
                }
            });
            loginPrivacyDialog.show();
        }
    }

    /**
     * Overrides the SubView default of true.
     */
    @Override
    protected boolean isAgreementRequired() {
        return false;
    }

    /**
     * Each link span gets one of these, carrying a type. A click forwards to the callback chosen
     * by that type and is ignored when there is no listener.
     */
    private class AgreementClickListener extends DebouncedClickListener {
        private static final int AGREEMENT_1 = 1;
        private static final int AGREEMENT_2 = 2;
        private static final int AGREEMENT_3 = 3;

        private final int ruleType;

        private AgreementClickListener(int ruleType) {
            this.ruleType = ruleType;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (listener == null) {
                return;
            }

            if (AGREEMENT_1 == ruleType) {
                // The channel link registers its URL with WebLinksHandler.DirectLoadRegistry
                // before handing it to onBindChannel.
                WebLinksHandler.DirectLoadRegistry.markDirectLoad(((AccountInfo)data).ruleUrl);
                ((OnePassCallback)listener).onBindChannel(((AccountInfo)data).ruleUrl);
            } else if (AGREEMENT_2 == ruleType) {
                ((OnePassCallback)listener).onPrivacyClick();
            } else if (AGREEMENT_3 == ruleType) {
                ((OnePassCallback)listener).onServiceClick();
            }
        }
    }

    /**
     * The fields have no setters and the enclosing view reads them directly. An empty channelName
     * drops the channel link, and loginType decides showPrivacy.
     */
    public static class AccountInfo {
        private String accountName;
        private String channelName;
        private String ruleUrl;
        private int loginType;

        public AccountInfo(String accountName, String channelName, String ruleUrl, int loginType) {
            this.accountName = accountName;
            this.channelName = channelName;
            this.ruleUrl = ruleUrl;
            this.loginType = loginType;
        }
    }

    /**
     * Receives every user action from the panel. showToast comes from MessageListener, where the
     * default does nothing.
     */
    public interface OnePassCallback extends MessageListener {
        void onOtherChannel();

        void showAccountIcon(ImageView accountIcon);

        void onRuleChanged(boolean isSelected);

        void onBindChannel(String url);

        void onPrivacyClick();

        void onServiceClick();

        void onLogin(String userId);
    }
}
