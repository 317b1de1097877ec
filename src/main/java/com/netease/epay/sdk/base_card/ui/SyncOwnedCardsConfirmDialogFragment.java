/*
 * Builds the confirmation view for one card of the user's identity entirely from its presenter.
 * The presenter supplies the card, coupon, agreements, SMS tip and button text, and it decides
 * whether the SMS row shows, whether a code is sent on opening and whether the coupon is rechecked
 * before confirming. The presenter comes from SyncOwnedCardsHelper's provider when one is set and
 * also listens to the SMS button. It then works the view through the methods at the bottom:
 * reading and clearing the code, resetting the cooldown and updating the tip.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.dhxy.R;

import java.util.List;

/**
 * Shows the chosen card of the user's identity with its discount and agreements, takes the SMS code and binds it.
 */
public class SyncOwnedCardsConfirmDialogFragment extends SdkFragment {
    private SyncOwnedCardsConfirmPresenter presenter;
    private EditText smsInput;
    private SendSmsButton sendSmsButton;
    private TextView smsTip;

    /**
     * Only stores the four values in the arguments bundle; nothing in this class reads them back.
     */
    public static SyncOwnedCardsConfirmDialogFragment newInstance(boolean firstEnter, String currentQuickPayId,
                                                                  String authInfoJson, String banksJson) {
        SyncOwnedCardsConfirmDialogFragment fragment = new SyncOwnedCardsConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("first_enter", firstEnter);
        args.putString("current_quick_pay_id", currentQuickPayId);
        args.putString("auth_info_json", authInfoJson);
        args.putString("banks_json", banksJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SyncOwnedCardsHelper.IPresenterProvider provider = SyncOwnedCardsHelper.getPresenterProvider();
        // Created first, as every part of the view below is taken from it.
        presenter = provider == null ? new SyncOwnedCardsConfirmPresenter(this) : provider.getPresenter(this);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        SupportAddBank card = presenter.getCurrentBankCard();
        addText(root, card == null ? "" : card.getTitle());
        addText(root, presenter.getTitleCouponText());
        TextView agreements = addText(root, null);
        List<SignAgreementInfo> infos = presenter.getAgreementInfoList();
        // getAgreementInfoList must not return null, since its result is read without a check.
        if (!infos.isEmpty()) {
            agreements.setText(SignAgreementInfo.toLinkableText(root.getContext(), getString(R.string.epaysdk_read_and_agree),
                    infos, R.color.epaysdk_v3_Text_Secondary));
            // Lets the links in the agreement text respond to taps.
            agreements.setMovementMethod(LinkMovementMethod.getInstance());
        }
        smsTip = addText(root, presenter.getSmsTipText());
        smsInput = new EditText(root.getContext());
        // The input and the button are created even when not added, so the null checks below only
        // guard calls made before the view exists.
        sendSmsButton = new SendSmsButton(root.getContext(), presenter);
        if (presenter.shouldSendSms()) {
            root.addView(smsInput);
            root.addView(sendSmsButton);
        }
        Button confirm = new Button(root.getContext());
        confirm.setText(presenter.getBtnText());
        confirm.setOnClickListener(v -> {
            // With a recheck, confirmation waits and runs as the recheck's callback; otherwise it
            // runs at once.
            if (presenter.shouldRecheckCoupon()) {
                presenter.recheckCoupon(presenter::onConfirmClick);
            } else {
                presenter.onConfirmClick();
            }
        });
        root.addView(confirm);
        Button reSign = new Button(root.getContext());
        reSign.setText("重新签约此卡");
        reSign.setOnClickListener(v -> presenter.onReSignCardClick());
        root.addView(reSign);
        // Runs only after the SMS button has been created, as the send goes through it.
        if (presenter.shouldAutoSendSms()) {
            performSendSmsAction();
        }
        return root;
    }

    private static TextView addText(LinearLayout root, CharSequence text) {
        TextView view = new TextView(root.getContext());
        view.setText(text);
        // Empty or null text hides the view, so a missing coupon or tip takes no space; a later
        // setText does not show it again, which is why updateSmsTipTxt sets it visible.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        root.addView(view);
        return view;
    }

    public void performSendSmsAction() {
        // Goes through the click listener, so an automatic send starts the same 60 s cooldown as a
        // tap and calls the presenter's sendSms.
        sendSmsButton.performClick();
    }

    public String getInputSmsCode() {
        // Null only before the view exists; an input left out of the layout still returns its
        // empty text.
        return smsInput == null ? null : smsInput.getText().toString();
    }

    public void clearSmsInput() {
        if (smsInput != null) {
            smsInput.setText("");
        }
    }

    /** Unless the code sent is still good (keep), the user may ask for another at once. */
    public void resetSmsBtnColdTime(Boolean keep) {
        // A null keep counts as false: resetSmsBtnColdTime(null) ends the countdown, while only
        // resetSmsBtnColdTime(true) leaves it running.
        if (sendSmsButton != null && !Boolean.TRUE.equals(keep)) {
            sendSmsButton.resetColdTime();
        }
    }

    public void updateSmsTipTxt(String text) {
        if (smsTip != null) {
            // Also shows a tip that was hidden because it started empty.
            smsTip.setText(text);
            smsTip.setVisibility(View.VISIBLE);
        }
    }
}
