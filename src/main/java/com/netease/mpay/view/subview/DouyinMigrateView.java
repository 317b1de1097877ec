/*
 * Shows a single-account migration prompt. The tip names the first account, and an agreement line
 * is built from a protocol title and URL read from GlobalConfigStore. initView stops early if data
 * is null or either protocol string is empty. Otherwise it wires a login button that must pass
 * requireAgreement before an Alerter2 warning dialog, whose OK calls onMigrateConfirm. It also
 * shows the other-channel link. onRepresent reruns this setup each time the view is shown again.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.WebLinksHandler;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.LoginPrivacyDialog;
import com.netease.mpay.view.widget.AgreementCheckBox;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.TextSpanUtils;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class DouyinMigrateView extends SubView {
    public interface DouyinMigrateLoginListener extends MessageListener {
        void onPrivacyClick(String url);

        void onOtherLogin();
        void onMigrateConfirm();
    }
    public static class AccountList {
        ServerException.ChannelMigrateInfo.ChannelLoginItem[] accounts;

        public AccountList(ServerException.ChannelMigrateInfo.ChannelLoginItem[] accounts) {
            this.accounts = accounts;
        }
    }

    private boolean agreed;

    private String privacyText;
    private String privacyUrl;
    private AgreementCheckBox ruleCheckbox;
    private View ruleView;

    public DouyinMigrateView(Activity activity, AccountList accountList, DouyinMigrateLoginListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_migrate), accountList, listener);
    }

    /**
     * Returns the nickname of the first account, or an empty string when the array has no items,
     * so the tip can still be formatted.
     */
    private String getFirstAccountName() {
        AccountList accountList = (AccountList) data;
        if (accountList.accounts.length == 0) {
            return "";
        } else {
            return accountList.accounts[0].nickname;
        }
    }

    /**
     * The rule container and its agree_rule text both flip the check box; the text also carries
     * the clickable protocol span.
     */
    private void initRuleCheckbox() {
        this.ruleView = rootView.findViewById(R.id.netease_mpay__rule_checkbox_content);
        DebouncedClickListener onRuleClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ruleCheckbox.setShown(!ruleCheckbox.isShown());
            }
        };
        this.ruleView.setOnClickListener(onRuleClickListener);

        TextView privacyRuleView = rootView.findViewById(R.id.netease_mpay__agree_rule);
        privacyRuleView.setOnClickListener(onRuleClickListener);
        // A transparent highlight keeps a tap on the link span from flashing a colored selection
        // background.
        privacyRuleView.setHighlightColor(0);

        // Needs privacyText already set, since the span's end comes from its length.
        setupPrivacyText(privacyRuleView);
        ruleCheckbox = new AgreementCheckBox(rootView.findViewById(R.id.netease_mpay__rule_selected),
                rootView.findViewById(R.id.netease_mpay__rule_unselected), false)
                .setToggleListener(new AgreementCheckBox.OnToggleListener() {
                    @Override
                    public void onToggle(boolean shown) {
                        ruleCheckbox.setShown(shown);
                    }
                });
    }

    @Override
    void initView() {
        if (data == null) {
            return;
        }

        // Both protocol strings are required, because the agreement line and its link are built
        // from them.
        CommonConfig commonConfig = new GlobalConfigStore(activity).getCommonConfig();
        privacyText = commonConfig.getDouyinMigrateProtocolTitle();
        privacyUrl = commonConfig.getDouyinMigrateProtocolUrl();
        if (TextUtils.isEmpty(privacyText) || TextUtils.isEmpty(privacyUrl)) {
            return;
        }

        // The result of LoginTypeUtil.Helper.check(2) decides what requireAgreement does when the
        // box is unchecked: show a toast, or offer the privacy dialog.
        agreed = LoginTypeUtil.Helper.check(2);
        TextView loginTipText = rootView.findViewById(R.id.netease_mpay__login_tip);
        String formatText = PluginFacade.getFormattedText(activity, R.string.netease_mpay__douyin_migrate_login_tip2, getFirstAccountName());
        loginTipText.setText(formatText);

        // Runs before the login button is wired, so ruleCheckbox exists by the time
        // requireAgreement reads it.
        initRuleCheckbox();

        Button loginButton = rootView.findViewById(R.id.netease_mpay__login);

        DebouncedClickListener loginClick = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                requireAgreement(new Runnable() {
                    @Override
                    public void run() {
                        // OK calls onMigrateConfirm with no account argument; Cancel only closes
                        // the dialog.
                        new Alerter2(activity)
                                .setStatsKeys("douyin_transfer_alert", "confirm", "cancel")
                                .createDialog(PluginFacade.getText(activity, R.string.netease_mpay__douyin_migrate_login_warn),
                                PluginFacade.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((DouyinMigrateLoginListener) listener).onMigrateConfirm();
                                    }
                                },
                                PluginFacade.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, false);
                    }
                });
            }
        };
        loginButton.setOnClickListener(loginClick.build());

        // 默认展开其他渠道
        View otherChannelView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The link is shown and wired only when the layout actually contains it.
        if (otherChannelView != null) {
            otherChannelView.setVisibility(View.VISIBLE);
            otherChannelView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((DouyinMigrateLoginListener) listener).onOtherLogin();
                }
            });
        }
    }

    @Override
    protected void onRepresent() {
        initView();
    }


    /**
     * Builds the agreed prefix followed by privacyText and makes only the title clickable. With a
     * 6-character prefix and a 4-character title, the span runs from 6 to 10. A click marks the
     * URL for direct loading and passes it to onPrivacyClick; the same method fills the privacy
     * dialog's message.
     */
    private void setupPrivacyText(final TextView view) {
        int color = ViewUtils.resolveColor(activity, R.color.netease_mpay__font_h13, true);
        ArrayList spanItems = new ArrayList<>();
        StringBuilder builder = new StringBuilder(PluginFacade.getText(activity, R.string.netease_mpay__privacy_agreed));
        int len = builder.length();
        builder.append(privacyText);
        spanItems.add(new TextSpanUtils.ClickSpanItem(len, builder.length(), color, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                WebLinksHandler.DirectLoadRegistry.markDirectLoad(privacyUrl);
                ((DouyinMigrateLoginListener) listener).onPrivacyClick(privacyUrl);
            }
        }));
        TextSpanUtils.setSpannableText(view, builder.toString(), spanItems);
    }

    /**
     * If the box is checked, the action runs. If it is unchecked and agreed is false, a toast is
     * shown and nothing runs. Otherwise a LoginPrivacyDialog appears, whose agree button checks
     * the box and then runs the action.
     */
    private void requireAgreement(final Runnable action) {
        if (this.ruleCheckbox.isShown()) {
            action.run();
        } else if (!this.agreed) {
            ((DouyinMigrateLoginListener) this.listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__agree_rule_to_login));
        } else {
            new LoginPrivacyDialog(this.activity, false, false, new LoginPrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onAgree() {
                    ruleCheckbox.setShown(true);
                    action.run();
                }

                @Override
                public void onRefuse() {
                }

                @Override
                public void onMessageViewReady(TextView messageView) {
                    setupPrivacyText(messageView);
                }
            }).setButtonLabels("douyin_transfer_agree_rule_alert", "agree", "refuse")
                    .show();
        }
    }

    @Override
    protected boolean isAgreementRequired() {
        return false;
    }
}
