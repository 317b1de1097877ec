/*
 * Shows a loading screen while the result of a sign or payment is queried, with an animation in a
 * WebView and a line of text that depends on the query state. release tears the WebView down fully
 * and nulls the field, so a second release does nothing. showQueryState does nothing until
 * bindViews has found the text view.
 */
package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.widget.ViewUtils;

public class SignQueryContent extends BaseContent {
    public enum QueryState {
        /**
         * The two sign states share one message; the two pay states each have their own.
         */
        QUERY_SIGN_ONLY, // 只签约
        QUERY_SIGN_THEN_PAY, // 签约后支付
        QUERY_PAY_ONLY, // 直接支付
        QUERY_PAY_AFTER_SIGN, // 签约再支付
    }
    public SignQueryContent(Activity activity, ContentListener listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_result_loading);
    }

    @Override
    public void release() {
        super.release();
        // The WebView is detached from its parent and cleared before destroy is called, and the
        // field is nulled so a repeat release skips this block.
        if (loadingAnimation != null) {
            ViewParent parent = loadingAnimation.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(loadingAnimation);
            }
            loadingAnimation.removeAllViews();
            loadingAnimation.destroy();
            loadingAnimation = null;
        }
    }

    @Override
    protected void bindViews() {
        setBackVisible(false);

        loadingAnimation = activity.findViewById(R.id.netease_mpay__loading_animation);
        // The WebView is configured through ViewUtils as soon as it is found.
        ViewUtils.configureWebView(loadingAnimation);
        loadingDescription = activity.findViewById(R.id.netease_mpay__loading_description);
    }

    public void showQueryState(QueryState state) {
        // The call is ignored if it comes before bindViews or passes a null state.
        if (loadingDescription == null || state == null) {
            return;
        }
        switch (state) {
            case QUERY_SIGN_ONLY:
            case QUERY_SIGN_THEN_PAY:
                loadingDescription.setText(R.string.netease_mpay__query_sign_result_processing);
                break;
            case QUERY_PAY_ONLY:
                loadingDescription.setText(R.string.netease_mpay__query_pay_result_only_processing);
                break;
            case QUERY_PAY_AFTER_SIGN:
                loadingDescription.setText(R.string.netease_mpay__query_pay_result_after_sign_processing);
                break;
        }
    }

    private WebView loadingAnimation;
    private TextView loadingDescription;
}
