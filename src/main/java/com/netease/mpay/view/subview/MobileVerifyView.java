/*
 * Builds a phone-verification step with an optional formatted-phone title, a code field with its
 * own get-code control, a verify button, and assist and skip links. initView ends by requesting a
 * code through VerifyCallback.sendCode, and each tap on the get-code control requests another.
 * Only a successful send starts the field's countdown. The verify button and the field share one
 * handler that passes the field text to onCodeEntered without checking it.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.GetSmsCodeView;
import com.netease.mpay.widget.DebouncedClickListener;

public class MobileVerifyView extends SubView {

    private GetSmsCodeView verifyEditor;

    public MobileVerifyView(Activity activity, VerifyArgs data, VerifyCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_verify), data, callback);
    }

    /**
     * Only success reaches the field; a failed send is ignored here.
     */
    private void requestCode() {
        ((VerifyCallback) listener).sendCode(new MobileSmsLoginView.SendCodeResultCallback() {
            @Override
            public void onSuccess() {
                verifyEditor.startCountdown(activity);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    void initView() {
        TextView title = rootView.findViewById(R.id.netease_mpay__title);
        // The title is shown only for a non-empty phone; TextUtils.isEmpty treats null as empty
        // too.
        if (!TextUtils.isEmpty(((VerifyArgs) data).phone)) {
            title.setText(PluginFacade.getFormattedText(activity, R.string.netease_mpay__verify_sms_title,
                    AccountUtils.formatPhoneDisplay(((VerifyArgs) data).phone)));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        DebouncedClickListener verifyClick = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((VerifyCallback) listener).onCodeEntered(verifyEditor.getText());
            }
        }.build();

        // The first listener requests a code and the second verifies. verifyClick reads
        // verifyEditor only when clicked, after this assignment.
        verifyEditor = new GetSmsCodeView(activity, rootView.findViewById(R.id.netease_mpay__sms_editor),
                new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        requestCode();
                    }
                }.build(),
                verifyClick);

        verifyEditor.setHint(PluginFacade.getText(activity, R.string.netease_mpay__urs_login_sms_hint));
        rootView.findViewById(R.id.netease_mpay__verify).setOnClickListener(verifyClick);

        View assist = rootView.findViewById(R.id.netease_mpay__assist);
        View divider = rootView.findViewById(R.id.netease_mpay__divider);
        View skip = rootView.findViewById(R.id.netease_mpay__skip);
        assist.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((VerifyCallback) listener).onAssistClicked();
            }
        });
        // When skippable is true, the skip link and its divider are hidden; when false, both are
        // shown and skip calls onSkip.
        if (((VerifyArgs) data).skippable) {
            divider.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((VerifyCallback) listener).onSkip();
                }
            }.build());
        }

        // Runs last, after verifyEditor exists, because a successful send calls
        // verifyEditor.startCountdown.
        requestCode();
    }

    public interface VerifyCallback extends MessageListener {
        void sendCode(MobileSmsLoginView.SendCodeResultCallback resultCallback);
        void onCodeEntered(String code);

        void onAssistClicked();
        void onSkip();
    }

    /**
     * Abstract, so callers supply a subclass; phone feeds the title and skippable drives the skip
     * link.
     */
    public static abstract class VerifyArgs {
        String phone;
        boolean skippable;

        public VerifyArgs(String phone, boolean skippable) {
            this.phone = phone;
            this.skippable = skippable;
        }
    }
}
