/*
 * Shows the final result of a sign or sign-and-pay flow, in one of three panels: success, failure
 * or unknown. bindViews hides the back and close buttons and wires the buttons inside each panel,
 * so closing goes through onClose and the unknown panel can also call onRefresh. showResult makes
 * one panel visible, hides the other two and sets the title. Failures show the given message, or a
 * default tip when the message is empty.
 */
package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.widget.DebouncedClickListener;

public class SignResultContent extends BaseContent {
    /**
     * Each outcome comes in a sign-only form and a sign-and-pay form, and the two forms differ
     * only in the text shown.
     */
    public enum SignResultState {
        SIGN_ONLY_SUCCESS,
        SIGN_ONLY_FAILURE,
        SIGN_ONLY_UNKNOWN,
        SIGN_PAY_SUCCESS,
        SIGN_PAY_FAILURE,
        SIGN_PAY_UNKNOWN
    }

    public interface SignResultCallback extends ContentListener {
        void onRefresh();
    }

    public SignResultContent(Activity activity, SignResultCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_result);
    }

    @Override
    protected void bindViews() {
        // Both header buttons are hidden, so the buttons inside the panels are the only way to
        // leave this screen.
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        signSuccessView = activity.findViewById(R.id.netease_mpay__sign_success);
        // The success and failure panels each have an OK button, and both call onClose.
        signSuccessView.findViewById(R.id.netease_mpay__ok).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    ((SignResultCallback) listener).onClose();
                }
            }
        }.build());
        signFailureView = activity.findViewById(R.id.netease_mpay__sign_failure);
        signFailureView.findViewById(R.id.netease_mpay__ok).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    ((SignResultCallback) listener).onClose();
                }
            }
        }.build());
        signUnknownView = activity.findViewById(R.id.netease_mpay__sign_unknown);
        // The unknown panel has a close button and a refresh button, since the outcome may still
        // change.
        signUnknownView.findViewById(R.id.netease_mpay__close).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    ((SignResultCallback) listener).onClose();
                }
            }
        }.build());
        // onRefresh lets the host query the result again; showResult can then be called with the
        // new state.
        signUnknownView.findViewById(R.id.netease_mpay__refresh).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    ((SignResultCallback) listener).onRefresh();
                }
            }
        }.build());
    }

    /**
     * Each case makes one panel visible and hides the other two, so calling again with a new state
     * replaces the old one cleanly.
     */
    public void showResult(SignResultState state, String message) {
        switch (state) {
            case SIGN_ONLY_SUCCESS:
                signSuccessView.setVisibility(View.VISIBLE);
                // titleView and descView are declared in this first case and reused by the later
                // cases, since all cases share one switch scope.
                TextView titleView = signSuccessView.findViewById(R.id.netease_mpay__result_text);
                titleView.setText(R.string.netease_mpay__sign_success);
                TextView descView = signSuccessView.findViewById(R.id.netease_mpay__description_text);
                descView.setText(R.string.netease_mpay__sign_success_tips);
                signFailureView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            case SIGN_PAY_SUCCESS:
                signSuccessView.setVisibility(View.VISIBLE);
                titleView = signSuccessView.findViewById(R.id.netease_mpay__result_text);
                titleView.setText(R.string.netease_mpay__sign_pay_success);
                descView = signSuccessView.findViewById(R.id.netease_mpay__description_text);
                descView.setText(R.string.netease_mpay__sign_pay_success_tips);
                signFailureView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            case SIGN_ONLY_FAILURE:
                signFailureView.setVisibility(View.VISIBLE);
                titleView = signFailureView.findViewById(R.id.netease_mpay__result_text);
                titleView.setText(R.string.netease_mpay__sign_defeat);
                // An empty or null message falls back to the default failure tip; any other
                // message is shown as given.
                String msg = TextUtils.isEmpty(message) ? PluginFacade.getText(activity, R.string.netease_mpay__sign_defeat_tips) : message;
                descView = signFailureView.findViewById(R.id.netease_mpay__description_text);
                descView.setText(msg);
                signSuccessView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            case SIGN_PAY_FAILURE:
                signFailureView.setVisibility(View.VISIBLE);
                titleView = signFailureView.findViewById(R.id.netease_mpay__result_text);
                titleView.setText(R.string.netease_mpay__sign_pay_defeat);
                msg = TextUtils.isEmpty(message) ? PluginFacade.getText(activity, R.string.netease_mpay__sign_pay_defeat_tips) : message;
                descView = signFailureView.findViewById(R.id.netease_mpay__description_text);
                descView.setText(msg);
                signSuccessView.setVisibility(View.GONE);
                signUnknownView.setVisibility(View.GONE);
                break;
            // The unknown cases set only the title, so the panel keeps its description text from
            // the layout.
            case SIGN_ONLY_UNKNOWN:
                signUnknownView.setVisibility(View.VISIBLE);
                titleView = signUnknownView.findViewById(R.id.netease_mpay__result_text);
                titleView.setText(R.string.netease_mpay__sign_unknown);
                signFailureView.setVisibility(View.GONE);
                signSuccessView.setVisibility(View.GONE);
                break;
            case SIGN_PAY_UNKNOWN:
                signUnknownView.setVisibility(View.VISIBLE);
                titleView = signUnknownView.findViewById(R.id.netease_mpay__result_text);
                titleView.setText(R.string.netease_mpay__sign_pay_unknown);
                signFailureView.setVisibility(View.GONE);
                signSuccessView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * These panels are set in bindViews, which must run before showResult.
     */
    private ViewGroup signSuccessView;
    private ViewGroup signFailureView;
    private ViewGroup signUnknownView;
}
