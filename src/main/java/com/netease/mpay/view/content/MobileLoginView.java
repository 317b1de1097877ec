/*
 * Builds the mobile-number login page on a BaseContent. The Builder carries the options' title, a
 * number to prefill, a reason line and an optional one-pass number with its carrier agreement, and
 * bindViews turns these into views and wires every button to the Callback. Both submitting the
 * typed number and using the one-pass number require the agreement box to be checked; otherwise
 * showError gets the agree-to-login text. The one-pass panel shows only while the builder holds a
 * number, and showOnePass and resetOnePass change the builder and update the panel once bindViews
 * has run.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.widget.AgeTips;

/**
 * The mobile-number entry of a login: the user types a number, or takes the number the carrier
 * knows (one-pass) when one was found; the agreement and the rules are beside it.
 */
public class MobileLoginView extends BaseContent {

    /**
     * Only onMobileSubmit, showError and goBack must be implemented. With the defaults
     * isPrefetchAvailable is false, so a one-pass tap calls onPrefetchRetry, which does nothing.
     */
    public interface Callback extends ContentListener {
        void onMobileSubmit(String phone);

        void showError(String message);

        void goBack();

        default boolean isPrefetchAvailable() {
            return false;
        }

        default void onPrefetchRetry() {
        }

        default void onOnePassRequest(String token) {
        }

        default void onServiceRuleClick() {
        }

        default void onPrivacyRuleClick() {
        }

        default void onOtherRuleClick(String key) {
        }

        default void loadAvatar(ImageView view) {
        }

        default void onAgreementChanged(boolean agree) {
        }
    }

    /** What the page shows: the login options' texts, the preferred number, a reason, a one-pass number. */
    public static class Builder {
        final LoginOptions options;
        String preferAccount;
        String reason;
        /**
         * Package-private so resetOnePass can clear it in place; a null or empty value hides the
         * one-pass panel.
         */
        String onePassNumber;
        String onePassTitle;
        String onePassUrl;

        public Builder(LoginOptions options) {
            this.options = options;
        }

        public Builder setPreferAccount(String preferAccount) {
            this.preferAccount = preferAccount;
            return this;
        }

        public Builder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        /** The carrier's masked number, and the title and link of the carrier's agreement. */
        public Builder setOnePass(String number, String protocolTitle, String protocolUrl, int setting) {
            this.onePassNumber = number;
            this.onePassTitle = protocolTitle;
            this.onePassUrl = protocolUrl;
            return this;
        }
    }

    /**
     * Kept here as the Builder type; the same object is also handed to the base class as the
     * page's data.
     */
    private final Builder builder;
    /**
     * Null until bindViews has run; showOnePass and resetOnePass use this to touch the panel only
     * once it exists.
     */
    private View onePassPanel;

    public MobileLoginView(Activity activity, Builder builder, Callback callback, AgeTips.AgeTipsConfig ageTipsConfig) {
        super(activity, builder, callback, R.layout.netease_mpay__enter_mobile, ageTipsConfig);
        this.builder = builder;
    }

    private Callback callback() {
        return (Callback) listener;
    }

    @Override
    protected void bindViews() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback().goBack();
                }
            });
        }
        TextView title = activity.findViewById(R.id.netease_mpay__login_title);
        // The layout's title stays unless the options carry a non-empty one.
        if (builder.options != null && !TextUtils.isEmpty(builder.options.title)) {
            title.setText(builder.options.title);
        }
        TextView reason = activity.findViewById(R.id.netease_mpay__login_mobile_info_text);
        reason.setText(builder.reason);
        // The reason line is hidden when the reason is null or empty.
        reason.setVisibility(TextUtils.isEmpty(builder.reason) ? View.GONE : View.VISIBLE);
        // The callback fills the avatar view; by default it leaves the view as the layout has it.
        callback().loadAvatar((ImageView) activity.findViewById(R.id.netease_mpay__login_user_avatar));

        final EditText mobile = activity.findViewById(R.id.netease_mpay__editor_mobile);
        if (!TextUtils.isEmpty(builder.preferAccount)) {
            mobile.setText(builder.preferAccount);
        }
        Button submit = activity.findViewById(R.id.netease_mpay__login_confirm);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping submit with the box unchecked shows the agree-to-login text and
                // never reaches onMobileSubmit.
                if (!isAgreed()) {
                    callback().showError(activity.getString(R.string.netease_mpay__check_agree_to_login));
                    return;
                }
                // The number is trimmed but not checked here.
                callback().onMobileSubmit(mobile.getText().toString().trim());
            }
        });

        CheckBox agree = activity.findViewById(R.id.netease_mpay__agree_rule);
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every change of the box is reported, including unchecking.
                callback().onAgreementChanged(checked);
            }
        });
        activity.findViewById(R.id.netease_mpay__service_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback().onServiceRuleClick();
            }
        });
        activity.findViewById(R.id.netease_mpay__privacy_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback().onPrivacyRuleClick();
            }
        });
        bindOnePass();
    }

    private void bindOnePass() {
        onePassPanel = activity.findViewById(R.id.netease_mpay__login_one_pass);
        // Example: after resetOnePass the number is null, so a later bind hides the panel and sets
        // no listeners.
        if (TextUtils.isEmpty(builder.onePassNumber)) {
            onePassPanel.setVisibility(View.GONE);
            return;
        }
        onePassPanel.setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.netease_mpay__echo_mobile)).setText(builder.onePassNumber);
        TextView protocol = activity.findViewById(R.id.netease_mpay__rule_checkbox_content);
        protocol.setText(builder.onePassTitle);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement link passes its URL as the key of onOtherRuleClick.
                callback().onOtherRuleClick(builder.onePassUrl);
            }
        });
        activity.findViewById(R.id.netease_mpay__one_pass_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, agreement first and then prefetch availability. The
                // shown number goes to onOnePassRequest only when both pass; otherwise
                // onPrefetchRetry is called.
                if (!isAgreed()) {
                    callback().showError(activity.getString(R.string.netease_mpay__check_agree_to_login));
                } else if (callback().isPrefetchAvailable()) {
                    callback().onOnePassRequest(builder.onePassNumber);
                } else {
                    callback().onPrefetchRetry();
                }
            }
        });
    }

    private boolean isAgreed() {
        CheckBox agree = activity.findViewById(R.id.netease_mpay__agree_rule);
        // A layout without the checkbox counts as agreed, so the agreement checks above pass.
        return agree == null || agree.isChecked();
    }

    /** A carrier number was found after the page was built (a second prefetch): it is offered now. */
    public void showOnePass(String number, String protocolTitle, String protocolUrl, int setting) {
        // The builder is updated first, so the number also shows if bindViews runs later; before
        // that, the panel is not touched.
        builder.setOnePass(number, protocolTitle, protocolUrl, setting);
        if (onePassPanel != null) {
            bindOnePass();
        }
    }

    /** The one-pass number no longer holds: only the typed number is offered. */
    public void resetOnePass() {
        // Only the number is cleared; the agreement title and URL stay in the builder.
        builder.onePassNumber = null;
        if (onePassPanel != null) {
            onePassPanel.setVisibility(View.GONE);
        }
    }
}
