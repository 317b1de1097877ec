/*
 * Lets the user pick one of exactly two migratable accounts, each shown in a holder row whose
 * check box marks the current choice, under an agreement line built from a protocol title and URL
 * read from GlobalConfigStore. initView does all the setup and stops early if data is null, the
 * account array is not two long, or either protocol string is empty; onRepresent reruns it. The
 * confirm button stays disabled through a three-second countdown. After that it must pass
 * requireAgreement before an Alerter2 dialog hands the selected account to onAccountSelected. hide
 * cancels the countdown.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class DouyinCloudMigrateView extends SubView {
    public interface DouyinMigrateListener extends MessageListener {
        void onPrivacyClick(String url);

        void onAccountSelected(ServerException.ChannelMigrateInfo.ChannelLoginItem selectedItem);

        void onOtherLogin();
    }

    /**
     * One account row: the avatar, nickname and check box are looked up by id inside the given
     * item view when the holder is made.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        // 头像
        private ImageView avatarView;

        // username
        private TextView usernameView;

        // 是否选择
        private CheckBox selectedBox;

        public AccountViewHolder(View itemView) {
            super(itemView);

            this.avatarView = itemView.findViewById(R.id.netease_mpay__login_user_avatar);
            this.usernameView = itemView.findViewById(R.id.netease_mpay__login_username);
            this.selectedBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
        }

        /**
         * The click listener goes on the whole row view, so tapping anywhere on the row selects
         * that account, not just tapping the box.
         */
        public void bind(int position, ServerException.ChannelMigrateInfo.ChannelLoginItem item, View.OnClickListener onClickListener) {
            avatarView.setImageResource(item.getIconRes());
            usernameView.setText(item.nickname);
            itemView.setOnClickListener(onClickListener);
        }

        public void setSelected(boolean isSelected) {
            selectedBox.setChecked(isSelected);
        }
    }

    /**
     * Holds the server's migrate candidates; initView only proceeds when this array has exactly
     * two items, one per fixed row.
     */
    public static class AccountList {
        ServerException.ChannelMigrateInfo.ChannelLoginItem[] accounts;

        public AccountList(ServerException.ChannelMigrateInfo.ChannelLoginItem[] accounts) {
            this.accounts = accounts;
        }
    }

    /**
     * Two fixed slots, filled in initView from the migrate1 and migrate2 rows; bindAccounts and
     * selectAccount index 0 and 1 directly, so both must run after the slots are set.
     */
    private final AccountViewHolder[] accountViewHolders = new AccountViewHolder[2];

    // 同意协议相关
    private boolean agreed;
    /**
     * Title and link of the migrate protocol, loaded from CommonConfig in initView before
     * setupPrivacyText uses them for the clickable span.
     */
    private String privacyText;
    private String privacyUrl;
    /**
     * Created unchecked by initRuleCheckbox; requireAgreement reads it, so it must exist before
     * the confirm button can be clicked.
     */
    private AgreementCheckBox ruleCheckbox;
    private View ruleView;

    // 当前选择
    private int selectedIndex;

    // 确定按钮
    private Button confirmButton;
    /**
     * Kept so cancelCountDown can stop a running timer before a new one starts or when the view
     * hides.
     */
    private CountDownTimer countDownTimer;


    public DouyinCloudMigrateView(Activity activity, AccountList accountList, DouyinMigrateListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud_migrate), accountList, listener);
    }

    private void bindAccounts() {
        for (int index = 0; index < 2; index++) {
            // A final copy of the loop index lets each anonymous listener capture its own row
            // number: row 0 selects 0, row 1 selects 1.
            final int i = index;
            accountViewHolders[i].bind(i, ((AccountList) data).accounts[i], new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    selectAccount(i);
                }
            });
        }
    }

    /**
     * Tapping either the rule container or its text flips the check box. The text also carries the
     * protocol link span.
     */
    private void initRuleCheckbox() {
        this.ruleView = rootView.findViewById(R.id.netease_mpay__rule_checkbox_content);
        DebouncedClickListener onRuleClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // ruleCheckbox is only assigned further down this method, but the listener runs on
                // a click, by which time it is set.
                ruleCheckbox.setShown(!ruleCheckbox.isShown());
            }
        };
        this.ruleView.setOnClickListener(onRuleClickListener);

        TextView privacyRuleView = (TextView) this.ruleView.findViewById(R.id.netease_mpay__privacy_rule);
        privacyRuleView.setOnClickListener(onRuleClickListener);
        // A transparent highlight keeps a tap on the link span from flashing a colored selection
        // background.
        privacyRuleView.setHighlightColor(0);

        // Needs privacyText already loaded, since the clickable span's end is computed from its
        // length.
        setupPrivacyText(privacyRuleView);
        View checkboxSelected = ruleView.findViewById(R.id.netease_mpay__rule_selected);
        View checkboxUnselected = ruleView.findViewById(R.id.netease_mpay__rule_unselected);
        ruleCheckbox = new AgreementCheckBox(checkboxSelected, checkboxUnselected, false)
                .setToggleListener(new AgreementCheckBox.OnToggleListener() {
                    @Override
                    public void onToggle(boolean shown) {
                    }
                });
    }


    /**
     * Counts down 3000 ms in 1000 ms ticks, writing the OK label plus the remaining seconds, then
     * restores the plain label and enables the button. It returns without a timer when
     * confirmButton has not been found yet.
     */
    private void startCountDown() {
        if (confirmButton == null) {
            return;
        }
        // Cancelling first means a repeated initView, through onRepresent, never leaves two timers
        // both writing the label.
        cancelCountDown();
         countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onFinish() {
                confirmButton.setText(PluginFacade.getText(activity, R.string.netease_mpay__ok));
                confirmButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: with 2400 ms left, second is 2, so the label reads
                // the OK text followed by "(2s)".
                long second = millisUntilFinished / 1000;
                confirmButton.setText(PluginFacade.getText(activity, R.string.netease_mpay__ok) + String.format("(%ss)", second));
            }
        };
        countDownTimer.start();
    }

    /**
     * Does nothing when no timer has been created yet.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Every call forwards to onOtherLogin and then reports blocking.
     */
    @Override
    public boolean isBlocking() {
        ((DouyinMigrateListener) listener).onOtherLogin();
        return true;
    }

    @Override
    protected void onRepresent() {
        initView();
    }


    @Override
    void initView() {
        if (data == null) {
            return;
        }
        // The layout has exactly two account rows, so any other count leaves the view unbound.
        if (((AccountList) data).accounts.length != 2) {
            return;
        }

        CommonConfig commonConfig = new GlobalConfigStore(activity).getCommonConfig();
        privacyText = commonConfig.getDouyinMigrateProtocolTitle();
        privacyUrl = commonConfig.getDouyinMigrateProtocolUrl();
        // Without both a title and a URL the agreement line cannot be built, so setup stops before
        // any button is wired.
        if (TextUtils.isEmpty(privacyText) || TextUtils.isEmpty(privacyUrl)) {
            return;
        }

        // The result of LoginTypeUtil.Helper.check(2) decides what requireAgreement does when the
        // box is unchecked: show a toast, or offer the privacy dialog.
        agreed = LoginTypeUtil.Helper.check(2);

        // 设置提示文本
        TextView loginTipView = rootView.findViewById(R.id.netease_mpay__login_tip);
        ViewUtils.setTextWithReplacement(activity, loginTipView, PluginFacade.getText(activity, R.string.netease_mpay__douyin_cloud_migrate_tip));

        // 绑定两个账号元素
        accountViewHolders[0] = new AccountViewHolder(rootView.findViewById(R.id.netease_mpay__migrate1));
        // Both holders must exist before bindAccounts and selectAccount, which index them
        // directly.
        accountViewHolders[1] = new AccountViewHolder(rootView.findViewById(R.id.netease_mpay__migrate2));
        bindAccounts();

        // 默认选中第一个
        selectAccount(0);

        // 初始化隐私协议
        initRuleCheckbox();

        // 提交按钮
        confirmButton = rootView.findViewById(R.id.netease_mpay__login_confirm);
        DebouncedClickListener confirmClick = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                requireAgreement(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog's OK reads selectedIndex at click time, so whichever row was
                        // chosen last before confirming is the account that gets sent. Cancel only
                        // closes the dialog.
                        new Alerter2(activity)
                                .setStatsKeys("douyin_transfer_choose_alert", "confirm", "cancel")
                                .createDialog(PluginFacade.getText(activity, R.string.netease_mpay__douyin_migrate_login_warn),
                                        PluginFacade.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((DouyinMigrateListener) listener).onAccountSelected(((AccountList) data).accounts[selectedIndex]);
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
        // The other clickable elements in this panel also pass their debounced listener through
        // build().
        confirmButton.setOnClickListener(confirmClick.build());

        // 倒计时结束前禁用确定按钮
        confirmButton.setEnabled(false);
        // The button stays disabled until the timer's onFinish enables it, three seconds later.
        startCountDown();

        View otherView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        otherView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((DouyinMigrateListener) listener).onOtherLogin();
            }
        }.build());

        // Scrolls the content back to the top so a re-presented view starts at its first item.
        rootView.findViewById(R.id.netease_mpay__sv_content).scrollTo(0, 0);
    }

    /**
     * Stopping the countdown here keeps its callbacks from rewriting the button label while the
     * view is hidden.
     */
    @Override
    public void hide() {
        super.hide();
        cancelCountDown();
    }

    /**
     * Ignores any index outside 0..1. Otherwise it records selectedIndex and checks only the
     * matching row; for example, index 1 unchecks row 0 and checks row 1.
     */
    private void selectAccount(int index) {
        if (index < 0 || index >= 2) {
            return;
        }

        this.selectedIndex = index;
        for (int i = 0; i < 2; i++) {
            accountViewHolders[i].setSelected(index == i);
        }
    }

    /**
     * Builds the text as the agreed prefix followed by privacyText and makes only the appended
     * title clickable. With a 6-character prefix and a 4-character title, the span runs from 6 to
     * 10. A click marks the URL for direct loading in WebLinksHandler and passes it to
     * onPrivacyClick. The same method fills the privacy dialog's message view.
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
                ((DouyinMigrateListener) listener).onPrivacyClick(privacyUrl);
            }
        }));
        TextSpanUtils.setSpannableText(view, builder.toString(), spanItems);
    }


    /**
     * If the box is checked, the action runs at once. If the box is unchecked and agreed is false,
     * a toast asks the user to agree and nothing runs. If the box is unchecked and agreed is true,
     * a LoginPrivacyDialog appears: agreeing checks the box and then runs the action, while
     * refusing does nothing.
     */
    public void requireAgreement(final Runnable action) {
        if (this.ruleCheckbox.isShown()) {
            action.run();
        } else if (!this.agreed) {
            ((DouyinMigrateListener) this.listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__agree_rule_to_login));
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
